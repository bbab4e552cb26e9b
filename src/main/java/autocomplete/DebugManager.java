/*
 * Central registry and router for the debug tools. Named DebugWindow objects live in the static
 * debugs map, and each update, render and input call is forwarded in key-array order to the
 * windows whose active flag is set. initWindows must run first: it creates the instance, sets
 * initialized, registers the windows, restores each menu item's saved on/off state through
 * loadSetting and applySetting, and then forces topLevelDebug on. Nearly every entry point returns
 * early until initialized is set, and most also stop while topLevelDebug is off. Logging goes
 * through writeLog, which filters by the debugFlags bit mask and keeps a short history in
 * messages.
 */
package autocomplete;

import app.camera.CameraController;
import app.camera.CameraNode;
import app.camera.CameraState;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.decor.DecorationFactory;
import app.screens.EntityManager;
import app.screens.GameplayView;
import app.shop.DebugMenu;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;

public class DebugManager {
    /**
     * Menu labels whose saved states initWindows restores. Each string must match a branch in
     * applySetting and isSettingEnabled exactly, because both compare with equals. "Display All
     * Attributes" has no branch in applySetting, so restoring it changes nothing.
     */
    public static final String[] debugMenuItems = {"Free Scroller", "Gestures", "Logger", "Relation Viewer (P)", "Ruler", "Display All Attributes", "Display Performance Attributes", "Display Gameplay Attributes", "Screen Recorder", "Collisions And Paths (C)", "Show Grid (G)", "Speed Controller", "Top Level Debug (9)", "Decoration Transparent", "Infinite HP","Infinite Lives","Bitmap debug", "Entity names", "Infinite Jumps", "Hide GameObjects","Show Entity Properties", "FPS", "Food Names","Sounds","Spawn Points","High Damage", "Keyboard"};
    /**
     * Master switch: while false, updateWindows, renderWindows, the input handlers and writeLog do
     * nothing, and renderOverlay draws only the "Display All Attributes" window.
     */
    public static boolean topLevelDebug = false;
    /**
     * Set by initWindows. Methods that read debugs or debugKeys check it first, because debugKeys
     * stays null until the first addWindow.
     */
    public static boolean initialized = false;
    public static boolean decorationTransparent = false;
    public static boolean infiniteHp = false;
    public static boolean infiniteLives = false;
    public static boolean debugEnabled = true;
    public static boolean showGrid = false;
    public static boolean entityNames = false;
    public static boolean infiniteJumps = false;
    public static boolean showCollisionsAndPaths = false;
    public static boolean showExtra = false;
    // bit mask of the log levels that are passed to the logger
    public static short debugFlags;
    public static boolean hideGameObjects = false;
    public static boolean showEntityProperties = false;
    /**
     * Maps a window name to its DebugWindow. Values are cast to DebugWindow on every read, so only
     * windows belong here. getInstance replaces it with an empty map the first time it runs.
     */
    public static PropertyMap debugs = new PropertyMap();
    public static DebugManager instance = null;
    /**
     * Snapshot of debugs' keys taken by addWindow. The dispatch loops iterate this array, so a
     * window put into debugs some other way is not reached until the next addWindow.
     */
    public static Object[] debugKeys;
    /**
     * Flipped by key code 161 in onKeyDown; nothing in this class reads it.
     */
    public static boolean toggleState = false;
    public static boolean spawnPoints = false;
    public static boolean highDamage = false;
    public static boolean keyboard = false;
    public boolean is_running = false;

    /**
     * Stores the flag as the text "true" or "false" under "debug_" plus the label, which is the
     * same key loadSetting reads back.
     */
    public static void saveDebugSetting(String label, boolean enabled) {
        PreferencesStore.putString("debug_" + label, enabled + "");
    }

    public static void setTopLevelDebug(boolean enabled) {
        topLevelDebug = enabled;
    }

    public static void toggleCollisionsAndPaths() {
        showCollisionsAndPaths = !showCollisionsAndPaths;
    }

    public static void setCollisionsAndPaths(boolean enabled) {
        showCollisionsAndPaths = enabled;
    }

    public static void toggleShowGrid() {
        showGrid = !showGrid;
    }

    /**
     * Window labels open the window when enabled is true and close it when false. All other labels set
     * a flag, and unknown labels are ignored. "Entity Editor" is only touched off Android.
     */
    public static void applySetting(String str, boolean enabled) {
        if (str.equals("Collisions And Paths (C)")) {
            setCollisionsAndPaths(enabled);
            return;
        }
        if (str.equals("Show Grid (G)")) {
            showGrid = enabled;
            return;
        }
        if (str.equals("Relation Viewer (P)")) {
            if (!enabled) {
                closeWindow("Relation Viewer (P)", "");
            } else {
                openWindow("Relation Viewer (P)", "");
            }
        } else if (str.equals("Free Scroller")) {
            if (!enabled) {
                closeWindow("Free Scroller", "");
            } else {
                openWindow("Free Scroller", "");
            }
        } else if (str.equals("Logger")) {
            if (!enabled) {
                closeWindow("Logger", "");
            } else {
                openWindow("Logger", "");
            }
        } else if (str.equals("Entity Selector")) {
            if (!enabled) {
                closeWindow("Entity Selector", "");
            } else {
                openWindow("Entity Selector", "");
            }
        } else if (str.equals("Entity Editor")) {
            if (!PlatformService2.isAndroid()) {
                if (!enabled) {
                    closeWindow("Entity Editor", "");
                } else {
                    openWindow("Entity Editor", "");
                }
            }
        } else if (str.equals("Gestures")) {
            if (!enabled) {
                closeWindow("Gestures", "");
            } else {
                openWindow("Gestures", "");
            }
        } else if (str.equals("Ruler")) {
            if (!enabled) {
                closeWindow("Ruler", "");
            } else {
                openWindow("Ruler", "");
            }
        } else if (str.equals("Screen Recorder")) {
            if (!enabled) {
                closeWindow("Screen Recorder", "");
            } else {
                openWindow("Screen Recorder", "");
            }
        } else if (str.equals("Speed Controller")) {
            if (!enabled) {
                closeWindow("Speed Controller", "");
            } else {
                openWindow("Speed Controller", "");
            }
        } else if (str.equals("Display Performance Attributes")) {
            StatsWindow.showPerformanceAttributes = enabled;
        } else if (str.equals("Display Gameplay Attributes")) {
            StatsWindow.showGameplayAttributes = enabled;
        } else if (str.equals("Display Cinematic Attributes")) {
            StatsWindow.showCinematicAttributes = enabled;
        } else if (str.equals("Display Customer Attributes")) {
            StatsWindow.showCustomerAttributes = enabled;
        } else if (str.equals("Unlock All Packs")) {
            // Despite the label, this sets GameSettings.forceDebugOverlay, and isSettingEnabled
            // reads the same field back.
            GameSettings.forceDebugOverlay = enabled;
        } else if (str.equals("Top Level Debug (9)")) {
            topLevelDebug = enabled;
        } else if (str.equals("Decoration Transparent")) {
            decorationTransparent = enabled;
        } else if (str.equals("Infinite HP")) {
            infiniteHp = enabled;
        } else if(str.equals ("Infinite Lives")){
            infiniteLives= enabled;
        } else if(str.equals ("Food Names")){
            GameSettings.showFoodNames = enabled;
        } else if(str.equals ("Bitmap debug")){
            // This is the same outline switch that key code 173 flips in onKeyDown.
            Bitmap.setDebugOutline(enabled);
        } else if (str.equals("Entity names")) {
            entityNames = enabled;
        } else if (str.equals("FPS")) {
            StatsWindow.showFps = enabled;
        } else if (str.equals("Infinite Jumps")) {
            infiniteJumps = enabled;
        } else if (str.equals("Hide GameObjects")) {
            DebugManager.hideGameObjects = enabled;
        } else if (str.equals("Show Entity Properties")) {
            DebugManager.showEntityProperties = enabled;
        } else if (str.equals("Sounds")) {
            StatsWindow.showSounds = enabled;
        } else if (str.equals("Spawn Points")) {
            spawnPoints = enabled;
        } else if (str.equals("High Damage")) {
            highDamage = enabled;
        } else if (str.equals("Keyboard")) {
            keyboard = enabled;
            // Besides storing the flag, this shows or hides the on-screen keyboard at once through
            // libGDX input.
            Gdx.input.setOnscreenKeyboardVisible(enabled);
        }
    }

    /**
     * Gives each active window its onUpdate call, in debugKeys order.
     */
    public static void updateWindows() {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugKeys.length; ++i) {
            // Each key is turned into a string with "" + key before the lookup, so names stored as
            // strings round-trip unchanged.
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                debugWindow.onUpdate();
            }
        }
    }

    /**
     * Same as openWindow with empty text; initWindows uses it to reopen the logger.
     */
    public static void enableWindow(String name) {
        if (!initialized) {
            return;
        }
        openWindow(name, "");
    }

    /**
     * An unknown name is ignored. Otherwise text is forwarded to the window's activate call.
     */
    public static void openWindow(String name, String text) {
        if (!initialized) {
            return;
        }
        DebugWindow debugWindow = (DebugWindow) debugs.get(name);
        if (debugWindow != null) {
            debugWindow.activate(text);
        }
    }

    /**
     * Registers the window, then activates it with empty text, so windows added this way start
     * open. initWindows later closes those that have a menu entry and a saved false.
     */
    public static void addWindowWithReset(String name, DebugWindow debugWindow) {
        if (!initialized) {
            return;
        }
        addWindow(name, debugWindow);
        debugWindow.activate("");
    }

    public static void addWindow(String name, DebugWindow debugWindow) {
        if (!initialized) {
            return;
        }
        // A duplicate name is only logged. The put below then replaces the earlier window, so the
        // key count does not grow.
        if (debugs.containsKey(name)) {
            logInfo("Debug With Name " + name + " already exists");
        }
        debugs.put(name, debugWindow);
        // Each add rebuilds debugKeys and views from the map, so after the call both hold one
        // entry per registered window.
        debugKeys = debugs.keyArray();
        views = new String[debugKeys.length];
        for (int i = 0; i < debugKeys.length; i++) {
            views[i] = "" + debugKeys[i];
        }
    }

    /**
     * name must already be registered, because the lookup result is used directly.
     */
    public static void closeWindow(String name, String text) {
        if (!initialized) {
            return;
        }
        DebugWindow debugWindow = (DebugWindow) debugs.get(name);
        debugWindow.deactivate(text);
    }

    /**
     * Maps a single log-level bit to its tag; the eight levels are the powers of two from 1 to
     * 128. Any other value, such as the combined mask 3, returns null.
     */
    public static String getLogPrefix(short level) {
        switch (level) {
            case 1:
                return "[INFO] ";
            case 16:
                return "[FILE SIZE WARNING] ";
            case 64:
                return "[ENGINE] ";
            case 4:
                return "[ERROR] ";
            case 2:
                return "[WARNING] ";
            case 32:
                return "[SOUND] ";
            case 8:
                return "[CAMERA] ";
            case 128:
                return "[AD_MANAGER] ";
            default:
                return null;
        }
    }

    /**
     * Lazily creates the singleton. On that first call it also swaps in a fresh, empty debugs map,
     * so it has to run before any window is added, as initWindows does.
     */
    public static DebugManager getInstance() {
        if (instance == null) {
            instance = new DebugManager();
            DebugManager.debugs = new PropertyMap();
        }
        return instance;
    }

    public static float toWorldX(float lp) {
        // Converts a screen offset to world X by dividing it by the screen scale and adding the
        // camera's left edge. For example, left 100, scale 2 and lp 50 give 100 + 25 = 125.
        return CameraController.getLeft() + lp * 1.0f / GameManager.screenManager.getScale();
    }

    public static float toWorldY(float lp) {
        // Same conversion for Y, but based on CameraController.getMaxY(). With maxY 300, scale 2
        // and lp 40 the result is 320.
        return CameraController.getMaxY() + lp * 1.0f / GameManager.screenManager.getScale();
    }

    public static void enableAllLogFlags() {
        getInstance();
        // 255 sets all eight level bits (1 + 2 + 4 + ... + 128), so every level passes the filter
        // in writeLog.
        debugFlags = 255;
    }

    /**
     * Accepts a message and discards it.
     */
    public static void noOpLog(String message) {
    }

    public static void initWindows() {
        getInstance();
        // Must be set before the add calls below, because addWindow and addWindowWithReset return
        // at once while initialized is false.
        initialized = true;
        DebugManager.addWindowWithReset("Speed Controller", SpeedControllerWindow.getInstance());
        DebugManager.addWindowWithReset("Display All Attributes", StatsWindow.getInstance());
        DebugManager.addWindow("Gestures", GesturesWindow.getInstance());
        DebugManager.addWindowWithReset("Logger", LoggerWindow.getInstance());
        DebugManager.addWindowWithReset("Ruler", RulerWindow.getInstance());
        DebugManager.addWindow("Relation Viewer (P)", RelationViewer.getInstance());
        DebugManager.addWindowWithReset("Free Scroller", FreeScroller.getInstance());
        DebugManager.addWindowWithReset("Screen Recorder", ScreenRecorder.getInstance());
        DebugManager.addWindow("Entity Selector", EntitySelector.getInstance());
        // The entity editor is registered only for the desktop application type, and
        // isSettingEnabled applies the same test.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            DebugManager.addWindow("Entity Editor", EntityEditorWindow.getInstance());
        }
        DebugManager.addWindow("Decorator", DecorationFactory.getInstance());
        LoggerWindow.setLoggingEnabled(true);
        // Restores each menu item from its saved "debug_" preference, opening or closing windows
        // and setting flags to match. Labels never saved load as false.
        for (int i = 0; i < debugMenuItems.length; ++i) {
            boolean enabled = DebugManager.loadSetting(debugMenuItems[i]);
            DebugManager.applySetting(debugMenuItems[i], enabled);
        }
        // Runs after the restore loop, so a saved false for "Top Level Debug (9)" is overridden
        // here.
        DebugManager.setTopLevelDebug(true);
        // Added after the restore loop, so this menu window starts open whatever the saved
        // settings are.
        DebugManager.addWindowWithReset("DebugConfigView", new DebugMenu());
        // Reopens the logger even if its saved setting closed it in the loop above.
        DebugManager.enableWindow("Logger");
    }

    /**
     * Reports the live state behind a label. Window labels return the window's active flag, read
     * through each class's getInstance rather than the debugs map. Flag labels return the same
     * field that applySetting writes.
     */
    public static boolean isSettingEnabled(String s) {
        if (s.equals("Collisions And Paths (C)")) {
            return showCollisionsAndPaths;
        }
        if (s.equals("Show Grid (G)")) {
            return showGrid;
        }
        if (s.equals("Relation Viewer (P)")) {
            return RelationViewer.getInstance().active;
        }
        if (s.equals("Free Scroller")) {
            return FreeScroller.getInstance().active;
        }
        if (s.equals("Logger")) {
            return LoggerWindow.getInstance().active;
        }
        if (s.equals("Entity Selector")) {
            return EntitySelector.getInstance().active;
        }
        if (s.equals("Entity Editor")) {
            // Off desktop this returns false before EntityEditorWindow is consulted.
            if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                return false;
            }
            return EntityEditorWindow.getInstance().active;
        }
        if (s.equals("Gestures")) {
            return GesturesWindow.getInstance().active;
        }
        if (s.equals("Ruler")) {
            return RulerWindow.getInstance().active;
        }
        if (s.equals("Screen Recorder")) {
            return ScreenRecorder.getInstance().active;
        }
        if (s.equals("Speed Controller")) {
            return SpeedControllerWindow.getInstance().active;
        }
        if (s.equals("Display Performance Attributes")) {
            return StatsWindow.showPerformanceAttributes;
        }
        if (s.equals("Display Gameplay Attributes")) {
            return StatsWindow.showGameplayAttributes;
        }
        if (s.equals("Display Cinematic Attributes")) {
            return StatsWindow.showCinematicAttributes;
        }
        if (s.equals("Display Customer Attributes")) {
            return StatsWindow.showCustomerAttributes;
        }
        if (s.equals("Unlock All Packs")) {
            return GameSettings.forceDebugOverlay;
        }
        if (s.equals("Top Level Debug (9)")) {
            return topLevelDebug;
        }
        if (s.equals("Decoration Transparent")) {
            return decorationTransparent;
        }
        if (s.equals("Infinite HP")) {
            return infiniteHp;
        }
        if (s.equals("Infinite Lives")) {
            return infiniteLives;
        }
        if(s.equals ("Food Names")){
            return GameSettings.showFoodNames;
        }
        if(s.equals ("Bitmap debug")){
            return Bitmap.debugOutline;
        }
        if (s.equals("Entity names")) {
            return entityNames;
        } else if (s.equals("Show Entity Properties")) {
            return DebugManager.showEntityProperties;
        } else if (s.equals("Infinite Jumps")) {
            return infiniteJumps;
        } else if (s.equals("Hide GameObjects")) {
            return DebugManager.hideGameObjects;
        } else if (s.equals("FPS")) {
            return StatsWindow.showFps;
        } else if (s.equals("Sounds")) {
            return StatsWindow.showSounds;
        } else if (s.equals("Spawn Points")) {
            return spawnPoints;
        } else if (s.equals("High Damage")) {
            return highDamage;
        } else if (s.equals("Keyboard")) {
            return keyboard;
        }
        // An unmatched label is logged at level 2, the warning tag, and reported as disabled.
        logMessage("Debug.isDebugActivated - str not found: " + s, (short)2);
        return false;
    }

    /**
     * Draws every active window at alpha 1.0 in debugKeys order, then draws the camera overlay
     * when a map instance exists.
     */
    public static void renderWindows(PolygonSpriteBatch polygonSpriteBatch) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get(debugKeys[i] + "");
            if (debugWindow.active) {
                debugWindow.render(polygonSpriteBatch, 1.0f);
            }
        }
        if (topLevelDebug && GameMap.getInstance() != null) {
            CameraController.render(polygonSpriteBatch, GameMap.cameraOffset);
        }
    }

    public static void logMessage(Object object, short level) {
        // Any object is turned into text by string concatenation, so a null object logs as "null".
        String strLog = object + "";
        writeLog(strLog, level, "", "");
    }

    public static void logInfo(String message) {
        // Level 1 carries the [INFO] tag; the line appears only when debugFlags has bit 1 set.
        logMessage(message, (short)1);
    }

    /**
     * A line is dropped while topLevelDebug is off or when its level bit is missing from
     * debugFlags. colorStart and colorEnd go to the logger window unchanged.
     */
    public static void writeLog(String message, short level, String colorStart, String colorEnd) {
        if (!topLevelDebug) {
            return;
        }
        if ((debugFlags & level) != 0) {
            LoggerWindow.getInstance().addLog(DebugManager.getLogPrefix(level) + message, colorStart, colorEnd);
            // Shifts the ten-slot history left by one and drops the oldest entry, so the newest
            // line sits in the last slot. After eleven writes, the first line is gone.
            System.arraycopy(messages, 1, messages, 0, messages.length - 1);
            messages[messages.length - 1] = DebugManager.getLogPrefix(level) + message;
        }
    }

    /**
     * Writes a framed block at level 4, the [ERROR] tag: a banner, the tag, the exception text,
     * each stack frame on its own line, and a closing banner. None of it appears unless
     * topLevelDebug is on and debugFlags has bit 4 set.
     */
    public static void logException(String tag, Exception exception) {
        DebugManager.writeLog("=========================Exception==============================", (short)4, "\u001b[32m", "\u001b[41m");
        DebugManager.writeLog("TAG:\t" + tag, (short)4, "\u001b[32m", "\u001b[0m");
        DebugManager.writeLog("EXCEPTION:\t" + exception, (short)4, "\u001b[32m", "\u001b[0m");
        DebugManager.writeLog("STACK_TRACE:\t", (short)4, "\u001b[32m", "\u001b[0m");
        StackTraceElement[] stackTraceElementArray = exception.getStackTrace();
        for (int i = 0; i < stackTraceElementArray.length; ++i) {
            DebugManager.writeLog(stackTraceElementArray[i] + "", (short)4, "\u001b[32m", "\u001b[0m");
        }
        DebugManager.writeLog("====================================================================", (short)4, "\u001b[32m", "\u001b[41m");
    }

    public static boolean loadSetting(String label) {
        // A missing key defaults to "false". Boolean.parseBoolean returns true only for "true",
        // ignoring case, so any other stored text reads as off.
        return Boolean.parseBoolean(PreferencesStore.getString("debug_" + label, "false"));
    }

    /**
     * This and the other input handlers are instance methods, so callers reach them through
     * getInstance(). Each forwards the event to every active window.
     */
    public void onCharacter(int c, String character) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                debugWindow.onCharacter(c, character);
            }
        }
    }

    public void onPointerDown(int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                // Windows receive null as the third argument here.
                debugWindow.onPointerDown(x, y, null);
            }
        }
    }

    public void onPointerMove(int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                debugWindow.onPointerMove(x, y);
            }
        }
    }

    public void onKeyDown(int keyCode, int type) {
        if (!initialized) {
            return;
        }
        // Checked before the topLevelDebug gate so that this key code can turn debug mode back on.
        // When the result is on, the same key also reaches the switch, the camera and the windows
        // below.
        if (keyCode == 112) {
            topLevelDebug = !topLevelDebug;
        }
        if (!topLevelDebug) {
            return;
        }
        switch (keyCode) {
            case 161: {
                DebugManager.toggleState = !DebugManager.toggleState;
                break;
            }
            case 156: {
                DebugManager.toggleShowGrid();
                break;
            }
            case 152: {
                DebugManager.toggleCollisionsAndPaths();
                break;
            }
            case 172: 
            {
                // Stops gameplay and shows the editor panel only when the current canvas id is 500
                // and the editor is not already open.
                if (GameManager.currentCanvas.id == 500 && !EntityEditorWindow.opened) {
                    GameplayView.setRunning(false);
                    EntityEditorWindow.editorPanel.show();
                }
                break;
            }
            case 169: {
                // negates both axes of the current camera state's two nodes
                CameraNode cameraState = CameraController.getCurrentNode();
                CameraState scrollRule = cameraState.scrollRule;
                // The cast back to byte keeps the value in range: 1 becomes -1 and -1 becomes 1,
                // while -128 stays -128 because 128 does not fit in a byte.
                scrollRule.directionX = (byte)(-scrollRule.directionX);
                CameraState camRect = cameraState.camRect;
                camRect.directionX = (byte)(-camRect.directionX);
                scrollRule.directionY = (byte)(-scrollRule.directionY);
                camRect.directionY = (byte)(-camRect.directionY);
                EntityManager entityManager = GameplayView.entityManager;
                if (entityManager != null) {
                    // Every entity is refreshed after the directions change, but only when an
                    // entity manager exists.
                    entityManager.refreshAll();
                }
                break;
            }
            case 173: 
            {
                Bitmap.setDebugOutline(!Bitmap.debugOutline);
                break;
            }
            case 157: 
            {
                hideGameObjects = !hideGameObjects;
                break;
            }
        }
        // Every key press that gets past the gate reaches the camera controller and then each
        // active window, including keys already handled in the switch above.
        CameraController.onKeyPressed(keyCode);
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                debugWindow.onKeyDown(keyCode, type);
            }
        }
    }

    public void onKeyUp(int keyCode, int type) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        // There is no toggle key on release, so nothing passes through while topLevelDebug is off.
        CameraController.onKeyReleased(keyCode);
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                debugWindow.onKeyUp(keyCode, type);
            }
        }
    }

    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            // With debug mode off, only this stats window can draw an overlay, and only if it is
            // registered and open.
            DebugWindow debugWindow = (DebugWindow) debugs.get("Display All Attributes");
            if (debugWindow != null && debugWindow.active) {
                debugWindow.renderOverlay(polygonSpriteBatch);
            }
            return;
        }
        // the screen recorder is drawn last so it captures the other overlays
        for (int i = 0; i < debugKeys.length; ++i) {
            if ("Screen Recorder".equals(debugKeys[i])) continue;
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (!debugWindow.active) continue;
            debugWindow.renderOverlay(polygonSpriteBatch);
        }
        // The result is looked up by name and used directly, so "Screen Recorder" must be
        // registered, as initWindows does.
        DebugWindow debugWindow = (DebugWindow) debugs.get("Screen Recorder");
        if (debugWindow.active) {
            debugWindow.renderOverlay(polygonSpriteBatch);
        }
    }

    public void onTouchDown(int pointer, int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        // Same gate and order as the other dispatchers: each active window, in debugKeys order,
        // gets pointer, x and y.
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                debugWindow.onTouchDown(pointer, x, y);
            }
        }
    }

    public void onTouchDragged(int pointer, int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                debugWindow.onTouchDragged(pointer, x, y);
            }
        }
    }

    public void onTouchUp(int pointer, int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                debugWindow.onTouchUp(pointer, x, y);
            }
        }
    }

    /**
     * Names of the registered windows, in key-array order.
     */
    public static String[] views = new String[0];
    /**
     * The last lines written to the logger, oldest first.
     */
    public static String[] messages = new String[10];

    public static void log(String message) {
        logInfo(message);
    }

    /**
     * Passes level straight through. A level with several bits set passes writeLog's filter when
     * any one of those bits is enabled in debugFlags.
     */
    public static void log(String message, short level) {
        logMessage(message, level);
    }

    /**
     * A request's result goes to every open window as (requestCode, resultCode, no data).
     */
    public void onActivityResult(int requestCode, int resultCode) {
        // Unlike the input handlers, this one does not check topLevelDebug.
        if (!initialized) {
            return;
        }
        for (int i = 0; i < debugKeys.length; ++i) {
            DebugWindow debugWindow = (DebugWindow) debugs.get("" + debugKeys[i]);
            if (debugWindow.active) {
                debugWindow.onPointerDown(requestCode, resultCode, null);
            }
        }
    }
}
