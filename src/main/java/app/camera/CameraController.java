/*
 * Holds the whole camera as static, shared state. While a map loads, addNode, addTeleportNode,
 * addExitNode and addGroup fill the nodes list, the by-name lookup and the zone groups. start then
 * gives the groups' rects to their nodes, picks the current node and turns the camera on. Each
 * frame, update copies the offset into the map's camera target, handles debug zoom keys and checks
 * which node zones the target overlaps. It then lets the current node move camRect, and turns
 * camRect into the map's camera offset and the screen zoom. If start fails, update instead follows
 * the target directly with a screen-sized rect. dispose tears down and disposes everything it
 * holds, while clearAll only drops the references.
 */
package app.camera;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.levelselect.LevelSelectScreen;
import app.levelselect.TaskSlider;
import app.screens.GameplayView;
import autocomplete.StatsWindow;
import autocomplete.EntityEditorWindow;
import autocomplete.DebugManager;
import autocomplete.FreeScroller;
import autocomplete.GameLogger;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public abstract class CameraController {
    /**
     * The debug key now held down, or -1 when none is held; only one key is tracked at a time.
     */
    public static int pendingKey = -1;
    public static boolean active;
    public static boolean paused;
    public static boolean followSpecial;
    public static boolean locked;
    public static boolean inNodeZone;
    public static float pixelScale;
    public static boolean debugEnabled, drawDebugRect;
    public static boolean snapMode, loading;
    public static boolean initialized;
    public static CameraNode currentNode;
    public static ObjectArrayList listeners;
    /**
     * The live camera view in world units. update derives the map offset and the zoom from it.
     */
    public static Bounds camRect;
    /**
     * Snapshot of camRect, refreshed by update and setViewport; start creates it.
     */
    public static Bounds savedCamRect;
    /**
     * Copy of the view taken when locking; scaleRect measures against it.
     */
    public static Bounds viewRect;
    /**
     * Holds camRect as it was before the current node's update, compared at the end of update.
     */
    public static Bounds smoothRect;
    public static PropertyMap nodesByName;

    public static CameraState levelNodes;
    public static CameraState minimapView;
    public static GameEntity target;
    public static ObjectArrayList nodes;
    public static GameMap cameraOwner;

    public static void setTarget(GameEntity camTarget) {
        target = camTarget;
    }



    public static boolean isActive() {
        return active && camRect != null;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void onKeyPressed(int eventType) {
        if (!DebugManager.topLevelDebug) return;
        // 104 toggles the debug overlay, 105 toggles the camera rect outline
        switch (eventType) {
            case 104:
                debugEnabled = !debugEnabled;
                break;
            case 105:
                drawDebugRect = !drawDebugRect;
                debugEnabled = true;
                break;
            // Any other key is remembered until released, so updateZoom acts on it every frame
            // while it is held.
            default: pendingKey = eventType; break;
        }
    }

    public static void onKeyReleased(int eventType) {
        // A release clears the held key only if it is the same key.
        if (eventType == pendingKey) pendingKey = -1;
    }

    public static void initGroups() {
        // nodeGroups is created only by addGroup, so this, and therefore start, needs at least one
        // group registered first.
        // After a restart nodesByName is gone and the group rects were already assigned.
        if (nodesByName == null) return;
        CursorIterator<String> keys = nodeGroups.iterator2();
        CameraZone zone;
        while(keys.advance()) {
            // Entries are stored by addGroup, so each value is a CameraZone.
            zone = (CameraZone) nodeGroups.get(keys.current());
            assignGroupRects(zone);
        }
    }

    /**
     * For each node name in the zone's belongsTo list, gives that node the zone's top-left corner
     * and a scale of screen width over zone width. A name with no node is logged and skipped. A
     * node that already has a rect is logged but still overwritten.
     */
    public static void assignGroupRects(CameraZone cameraGroup) {
        String[] nodeNames = cameraGroup.nodeGroups;
        CameraNode node;
        int left, top, right;
        String groupName = cameraGroup.name;
        for(String nodeName : nodeNames) {
            node = (CameraNode) nodesByName.get(nodeName);
            if (node == null) {
                GameLogger.logError("Unable to find parentNode for " + groupName);
                continue;
            }
            left = (int) (cameraGroup.left);
            top = (int) (cameraGroup.top);
            right = (int) (cameraGroup.right);
            // The width is cast to float first, so the division is floating point: screen width
            // 800 and a 400-wide zone give 2. A zone with right equal to left gives Infinity
            // rather than throwing.
            node.camRect.scale = (float) GameManager.screenWidth / (right - left);
            if (node.camRect.position != null) GameLogger.logError(node.name + " already has it's Rect assigned. Cannot assign " + groupName);
            DebugManager.logInfo(groupName + "Assigned to " + node.name);
            node.camRect.position = new Vector32(left, top, cameraGroup.position.z);
        }
    }


    /**
     * Does nothing unless locked. The factor is the locked view width over this rect's width: 800
     * over 400 calls scale(2).
     */
    public static void scaleRect(Bounds rect) {
        if (!isLocked()) return;
        float f = viewRect.width() / rect.width();
        rect.scale(f);
    }

    public static void restart(boolean findActive) {
        locked = false;
        GameMap gameMap = GameMap.getInstance();
        // start runs before nodesByName is dropped, because assigning the group rects inside start
        // still needs the name lookup.
        start(gameMap, findActive);
        if (nodesByName != null) {
            nodesByName.clear();
            nodesByName = null;
        }

    }

    public static void notifyListeners() {
        // The target goes back to the player before listeners run, so a listener can pick a
        // different target.
        CameraController.setTarget(GameplayView.getPlayer());
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            Tickable tickable = (Tickable) listeners.get(i);
            tickable.tick();
        }
    }

    public static void render(PolygonSpriteBatch spriteBatch, Vector32 camera) {
        if (!active) {
            // Drawn from camRect, which the inactive branch of update rebuilds every frame.
            if (drawDebugRect) {
                Bitmap.drawRectOutlineFloat(spriteBatch, camRect.getX() - camera.x, camRect.getY() - camera.y, camRect.width(), camRect.height(), 0, 0, 255, 255, (int) pixelScale);
            }
        } else {
            if (debugEnabled) {
                if (nodes != null) {
                    for (int i = 0; i < nodes.size(); i++) {
                        CameraNode camNode = (CameraNode) nodes.get(i);
                        camNode.drawNode(spriteBatch, camera);
                    }
                }
            }
            if(drawDebugRect) {
                if (camRect != null) {
                    Bitmap.drawRectOutlineFloat(spriteBatch, camRect.getX() - camera.x, camRect.getY() - camera.y, camRect.width(), camRect.height(), 0, 0, 255, 255, (int) pixelScale);
                }
            }
        }
    }



    public static void renderOverlay(PolygonSpriteBatch spriteBatch) {
        // A current node with id 9993 draws its anchor even with debugging off. With debugging on
        // it is drawn again below.
        if (currentNode != null && currentNode.id == 9993) currentNode.drawAnchor(spriteBatch);
        if (!debugEnabled) return;

        // Shows the inverse of the zoom: a zoom of 0.5 reads as 2.0.
        Bitmap.drawTextInt(spriteBatch, "Current Scale:" + 1.0f / GameManager.screenManager.getCameraZoom(), 0, 450, 66,133,244,255);
        if (currentNode != null) currentNode.drawAnchor(spriteBatch);
        if (minimapView != null) {
            Bitmap.drawPixelColored(spriteBatch, 0, 0, 200, 150, 195, 195, 195, 200);
            minimapView.draw(spriteBatch, new Vector32(0, 0), new Vector32(0,0), 211, 0, 234, 200);
        }
    }


    public static void removeNode(CameraNode node) {
        DebugManager.logInfo("Removing CamNode : " + node.name);
        // Removes the node from the update list only; nodesByName keeps its entry.
        nodes.removeObject(node);
    }


    /**
     * Starts empty lists for a new map and clears snap mode and the current node.
     */
    public static void initMaps() {
        nodes = new ObjectArrayList();
        nodesByName = new PropertyMap();
        snapMode = false;
        currentNode = null;
    }

    public static void unpause() {
        paused = false;
    }

    /**
     * @param autoScroll true to start from the node containing the current touch position.
     */
    public static void start(GameMap map, boolean autoScroll) {
        // Nodes and groups must already be registered. Any exception in the selection below, such
        // as a null node list, leaves the camera inactive with a fixed 800 by 480 rect at the
        // map's offset.
        initGroups();
        CameraNode.snapPending = true;
        CameraController.cameraOwner = map;
        smoothRect = new Bounds();
        CameraController.snapMode = false;

        initialized = true;
        drawDebugRect = false;
        viewRect = new Bounds();

        try {
            // The first registered node is the default. When the flag is set, the first node
            // containing the touch point replaces it.
            currentNode = (CameraNode) nodes.get(0);
            if (autoScroll) {
                for (int i = 0; i < nodes.size(); i++) {
                    CameraNode node = (CameraNode) nodes.get(i);
                    if (node.contains2(GameplayView.touch.x, GameplayView.touch.y)) {
                        currentNode = node;
                        break;
                    }
                }
            }
            currentNode.attachTo(null);

            savedCamRect = copyOf(camRect);

            // Map type 101 follows the player. Type 100 follows the level-select screen and
            // renders the overlay into the current node's target view. Any other type keeps the
            // existing target.
            if (map.mapType == 101) target = GameplayView.getPlayer();
            else if (map.mapType == 100) {
                target = LevelSelectScreen.getGameScreen();
                TaskSlider s = LevelSelectScreen.activeOverlay;
                s.renderTo(s.drawer = currentNode.targetView);
            }

        } catch (Exception e) {
            DebugManager.logInfo("CAUGHT EXCEPTION");
            e.printStackTrace();
            active = false;
            camRect = new Bounds(map.cameraOffset.x, map.cameraOffset.y, 800, 480);
            return;
        }
        paused = false;
        active = true;
        // The offset is filled from the view's left and top only when no offset exists yet.
        if (GameMap.cameraOffset == null) GameMap.cameraOffset = new Vector32(getLeft(), getMaxY());
    }

    public static boolean isInNodeZone() {
        return inNodeZone;
    }

    public static void setScale(int event, float value, int keyCode) {
        applyScale(event, value, keyCode, false);
    }

    /**
     * Forwards the event to the screen manager; dry_run is not read.
     */
    public static void applyScale(int event, float value, int keyCode, boolean dry_run) {
        GameManager.screenManager.onEvent(event, value, keyCode);
    }


    public static void showText(int id, int duration, String text) {
        GameManager.screenManager.onMessage(id, duration, text);
    }

    public static void showTextDefault(int id, String text) {
        showText(id, 1, text);
    }

    public static void pause() {
        paused = true;
    }

    public static void setViewport(Bounds targetView) {
        // Same skip condition as in update: with EntityEditorWindow enabled on desktop, the viewport is left
        // alone.
        if (PlatformService2.isDesktop() && EntityEditorWindow.enabled) return;
        // Both rects take the new view, so the next update starts from it.
        camRect.copyFrom(targetView);
        savedCamRect.copyFrom(targetView);
        minimapView.scale =  GameManager.screenWidth / targetView.width();
        currentNode.targetZoom = minimapView.scale;
        // Centres the screen on the view, truncated to int: x 100 and width 400 on an 800-wide
        // screen give 100 + 200 - 400 = -100. The zoom applied is then 800 / 400 = 2.
        cameraOwner.cameraOffset.x = (int) (targetView.getX() + targetView.width() / 2 - GameManager.screenWidth / 2);
        cameraOwner.cameraOffset.y = (int) (targetView.getY() + targetView.height() / 2 - GameManager.screenHeight / 2);
        float scaleFactor = GameManager.screenWidth / targetView.width();
        GameManager.screenManager.applyZoom(scaleFactor);
    }

    public static void setCurrentNode(CameraNode node) {
        currentNode = node;
    }

    public static void setLocked(boolean lock) {
        locked = lock;
        // Locking records the current view in viewRect, which scaleRect measures against.
        if (locked) {
            copyViewTo(viewRect);
        }

    }

    public static void update() {
        if (cameraOwner == null) return;
        // Runs before the pause check, so the map's camera target keeps following the offset while
        // paused.
        cameraOwner.cameraTarget.x = cameraOwner.cameraOffset.x;
        cameraOwner.cameraTarget.y = cameraOwner.cameraOffset.y;
        if (DebugManager.topLevelDebug) {
            StatsWindow.logValue("cam scale", GameManager.screenManager.getCameraZoom());
        }
        if (paused) return;
        updateZoom();

        if (!snapMode) {
            if (target == null) followSpecial = false;
            else {
                int targetId = target.ID;
                // Only targets with ID 100 or 1010 set this, and never in snap mode.
                followSpecial = targetId == 100 || targetId == 1010;
            }
        } else followSpecial = false;

        // The node path runs only when start succeeded and no free-scroll drag is in progress;
        // otherwise the branch below follows the target directly.
        if (active && !FreeScroller.dragging) {
            if (initialized) {
                if (!snapMode) updateNodeZones();
                else updateNodeZonesLocked();
            }
            // Both copies are taken before the current node moves camRect.
            smoothRect.copyFrom(camRect);
            savedCamRect.copyFrom(camRect);
            currentNode.update2();
            if (!drawDebugRect) {
                if (!PlatformService2.isDesktop() || !EntityEditorWindow.enabled) {
                    // Centres the screen on camRect: x 1000 and width 400 on an 800-wide screen
                    // give an offset of 1000 + 200 - 400 = 800 and a zoom of 800 / 400 = 2. This
                    // is skipped on desktop while the entity editor is enabled.
                    cameraOwner.cameraOffset.x = camRect.getX() + camRect.width() / 2 - GameManager.screenWidth / 2;
                    cameraOwner.cameraOffset.y = camRect.getY() + camRect.height() / 2 - GameManager.screenHeight / 2;
                    float scaleFactor = GameManager.screenWidth / camRect.width ();
                    GameManager.screenManager.applyZoom(scaleFactor);
                }
            } else {

                // While the debug rect is shown, the offset centres on the target instead and the
                // zoom is left unchanged.
                cameraOwner.cameraOffset.x = target.position.x - GameManager.screenWidth / 2;
                cameraOwner.cameraOffset.y = target.position.y - GameManager.screenHeight / 2;
            }
        } else {
            // A missing target is filled in only for map types 100 and 101.
            if (target == null) {
                if (cameraOwner.mapType == 101) {
                    target = GameplayView.getPlayer();
                } else if (cameraOwner.mapType == 100) {
                    target = LevelSelectScreen.getGameScreen();
                }
            }
            GameMap.getInstance().cameraOffset.x = target.position.x - (GameManager.screenWidth * 0.5f);
            // Puts the target at the horizontal centre and 85% of the way down: a 480-high screen
            // gives target.y - 408.
            GameMap.getInstance().cameraOffset.y = target.position.y - (GameManager.screenHeight * 0.85f);
            camRect = new Bounds(GameMap.getInstance().cameraOffset.x, GameMap.getInstance().cameraOffset.y,GameManager.screenWidth,GameManager.screenHeight);
        }
        // Without a current node, as on the inactive path after a failed start, this is false.
        inNodeZone = smoothRect.intersects(camRect) && currentNode != null && !currentNode.scrolling;
    }

    public static void updateZoom() {
        // Whenever the debug overlay is off, the debug rect is turned off too.
        if (!debugEnabled) drawDebugRect = false;

        // Truncated to int: zoom 0.5 gives 4, zoom 1 gives 2, and any zoom above 2 gives 0.
        pixelScale = (int)(2 / GameManager.screenManager.getCameraZoom());
        if (pendingKey != -1) {
            switch (pendingKey) {
                // While held, each frame multiplies the zoom by 0.99 (107) or 1.01 (108), only in
                // top-level debug.
                case 107:
                    if (DebugManager.topLevelDebug) {
                        drawDebugRect = true;
                        GameManager.screenManager.applyZoom(GameManager.screenManager.getCameraZoom() * 0.99f);
                    }
                    break;
                case 108:
                    if (DebugManager.topLevelDebug) {
                        drawDebugRect = true;
                        GameManager.screenManager.applyZoom(GameManager.screenManager.getCameraZoom() * 1.01f);
                    }
                    break;
            }
        }
    }

    public static void dispose() {
        if (nodesByName != null) {
            CursorIterator<String> keys = nodesByName.iterator2();
            while(keys.advance()) {
                // Nodes in nodesByName are also in nodes, and currentNode is one of them, so
                // dispose may run more than once for the same node.
                if (nodesByName.get(keys.current()) != null) ((CameraNode)nodesByName.get(keys.current())).dispose();
            }
            nodesByName.clear();
        }
        nodesByName = null;

        if (cameraOwner != null) cameraOwner.unload();
        cameraOwner = null;

        if (levelNodes != null ) levelNodes.dispose();
        levelNodes = null;
        if (minimapView != null) minimapView.dispose();
        minimapView = null;
        if (currentNode != null) currentNode.dispose();
        currentNode = null;
        if (camRect != null) camRect.dispose();
        camRect = null;
        if (savedCamRect != null) savedCamRect.dispose();
        savedCamRect = null;
        // The target is deallocated as well, whichever entity it is.
        if (target != null) target._deallocateClass();
        target = null;
        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i) != null)  ((CameraNode) nodes.get(i)).dispose();
            }
            nodes.clear();
        }
        nodes = null;
        nodeGroups = null;

    }

    /**
     * The "attributes" string is split on ";" and each part on "=" into a key-value map, which is
     * passed to the node along with the raw attributes.
     */
    public static CameraNode addNode(float[] pos, PropertyMap attributes) {
        String[] attribsSplit;
        if (nodes == null) nodes = new ObjectArrayList();
        String name = (String) attributes.get("name");
        PropertyMap attributeMap;
        attribsSplit = GameUtils.splitByDelimiter((String) attributes.get("attributes"), ";");
        attributeMap = GameUtils.parseKeyValues(attribsSplit, "=");

        CameraNode newNode = new CameraNode(name, new Vector32(pos[0], pos[1], pos[2]), attributes, attributeMap);
        nodes.add(newNode);
        if (nodesByName == null) nodesByName = new PropertyMap();
        nodesByName.put(name, newNode);
        // A plain node carrying belongsTo is only logged; it is still registered and returned.
        if (attributeMap.containsKey("belongsTo")) {
            GameLogger.logError("Only teleport node can become exit node. " + newNode.name + " is not a teleportnode");
        }
        return newNode;
    }

    public static void addListener(Tickable tickable) {
        if (listeners == null) listeners = new ObjectArrayList();
        listeners.add(tickable);
    }

    public static PropertyMap nodeGroups;

    /**
     * A named rectangle read from map data. Its bounds are relative to its position, and belongsTo
     * lists the nodes it gives its rect to.
     */
    public static class CameraZone {

        public float left, top, right, bottom;
        public float pixelScale;
        public Vector32 position;
        public String[] nodeGroups;
        public String name;

        public CameraZone(float[] pos, PropertyMap attributes) {
            String[] attribsSplit;
            PropertyMap attributeMap;
            attribsSplit = GameUtils.splitByDelimiter((String) attributes.get("attributes"), ";");
            attributeMap = GameUtils.parseKeyValues(attribsSplit, "=");
            nodeGroups = GameUtils.splitString((String) attributeMap.get("belongsTo"), ",");
            name = (String) attributes.get("name");
            float[] bounds = GameUtils.parseFloatList((String) attributes.get("bounds"));

            // The bounds are offset by the position and truncated: bounds [0, 0, 400, 240] at
            // (100, 50) give left 100, top 50, right 500, bottom 290.
            left =  (int) (bounds[0] + pos[0]);
            top = (int) (bounds[1] + pos[1]);
            right = (int) (bounds[2] + pos[0]);
            bottom = (int) (bounds[3] + pos[1]);
            // right - left is a float, so this is floating-point division.
            pixelScale = GameManager.screenWidth / (right - left);
            position = new Vector32(pos[0], pos[1], pos[2]);
        }
    }

    public static void setExitNode(String targetNode, GesturesWindow exitNode) {
        // The named node must already be registered; an unknown name leaves teleportNode null and
        // the next line throws NullPointerException.
        CameraNode teleportNode = (CameraNode) nodesByName.get(targetNode);
        CameraNode postExit = teleportNode.camRect.exitNode;

        // An existing exit node is logged and then replaced.
        if (postExit != null) {
            GameLogger.logError(teleportNode.name + " already has exit node (" + postExit.name + ") assigned. Cannot assign " + exitNode.name);
        }
        teleportNode.camRect.exitNode = exitNode;
        DebugManager.logInfo(exitNode.name + " assigned to " + teleportNode.name + " as exit node");
    }

    public static CameraNode addTeleportNode(float[] pos, PropertyMap attributes) {
        String[] attribsSplit;
        if (nodes == null) nodes = new ObjectArrayList();
        String name = (String) attributes.get("name");
        PropertyMap attributeMap;
        attribsSplit = GameUtils.splitByDelimiter((String) attributes.get("attributes"), ";");
        attributeMap = GameUtils.parseKeyValues(attribsSplit, "=");
        // Unlike plain nodes, these carry an integer "area" attribute, which the constructor
        // parses.
        ZoneCameraNode newNode = new ZoneCameraNode(name, new Vector32(pos[0], pos[1], pos[2]), attributes, attributeMap);
        nodes.add(newNode);
        if (nodesByName == null) nodesByName = new PropertyMap();
        nodesByName.put(name, newNode);
        return newNode;
    }

    public static GesturesWindow addExitNode(float[] pos, PropertyMap attributes) {
        String[] attribsSplit;
        if (nodes == null) nodes = new ObjectArrayList();
        String name = (String) attributes.get("name");
        PropertyMap attributeMap;
        attribsSplit = GameUtils.splitByDelimiter((String) attributes.get("attributes"), ";");
        attributeMap = GameUtils.parseKeyValues(attribsSplit, "=");


        GesturesWindow newNode = new GesturesWindow(name, new Vector32(pos[0], pos[1], pos[2]), attributes, attributeMap);
        nodes.add(newNode);
        if (nodesByName == null) nodesByName = new PropertyMap();
        nodesByName.put(name, newNode);

        //this is exit node.
        if (attributeMap.containsKey("belongsTo")) {
            String targetNode = (String) attributeMap.get("belongsTo");
            setExitNode(targetNode, newNode);
        }
        return newNode;
    }

    public static void addGroup(float[] pos, PropertyMap attributes) {
        if (nodeGroups == null) {
            nodeGroups = new PropertyMap();
        }
        CameraZone cameraZone = new CameraZone(pos, attributes);

        // Zones are keyed by name; addGroup is what creates nodeGroups.
        nodeGroups.put(cameraZone.name, cameraZone);
    }

    /**
     * Only drops references; nothing is disposed except the target, which is deallocated.
     */
    public static void clearAll() {
        listeners = null;
        nodesByName = null;
        cameraOwner = null;
        levelNodes = null;
        minimapView = null;


        currentNode = null;
        if (target != null) target.deallocateEntity();
        target = null;
        nodes = null;
        nodeGroups = null;

    }

    public static void updateNodeZones() {
        if(nodes == null) {
            return;
        }

        // Needs currentNode and target to be set. If the current node no longer overlaps, each
        // node that does is told, with the current node passed in.
        if(currentNode.overlaps(camRect, target.position)) {
            currentNode.onEnter();
        } else {
            if (currentNode.following) currentNode.onExit();
            for (int i = 0; i < nodes.size(); i++) {
                CameraNode node = (CameraNode) nodes.get(i);
                if (node.overlaps(camRect, target.position)) {
                    node.onTouchEnter(currentNode);
                }
            }
        }
    }

    public static void updateNodeZonesLocked() {
        if(nodes == null) {
            return;
        }

        // In snap mode every step runs each frame, so the current node can get both onEnter and
        // onTouchEnter in one frame.
        if (currentNode.overlaps(camRect, target.position)) currentNode.onEnter();
        if (currentNode.following) {
            currentNode.onExit();
        }
        for (int i = 0; i < nodes.size(); i++) {
            CameraNode node = (CameraNode) nodes.get(i);
            if (node.overlaps(camRect, target.position)) {
                node.onTouchEnter(currentNode);
            }
        }
    }

    /**
     * Matches names ignoring case and returns the first match in registration order, or null.
     */
    public static CameraNode findNode(String nodeName) {
        for (int i = 0; i < nodes.size(); i++) {
            CameraNode node =  ((CameraNode)nodes.get(i));
            if (nodeName.equalsIgnoreCase(node.name)) {
                return (CameraNode) nodes.get(i);
            }
        }
        return null;
    }

    public static float getCenterX() {
        return (camRect.left+camRect.right) / 2f;
    }

    public static float getCenterY() {
        return (camRect.top+camRect.bottom) / 2f;
    }

    public static float getViewLeft() {
        return getLeft();
    }

    public static void copyViewTo(Bounds target) {
        target.copyFrom(camRect);
    }


    public static float getLeft() {
        return camRect.left;
    }

    public static float getRight() {
        return getLeft() + getWidth();
    }

    public static float getMaxY() {
        // Returns the top edge, which getTop also returns.
        return camRect.top;
    }

    public static float getWidth() {
        return camRect.width();
    }

    public static float getHeight() {
        return camRect.height();
    }

    public static float getTop() {
        return camRect.top;
    }

    public static float getBottom() {
        return camRect.bottom;
    }

    public static CameraNode getCurrentNode() {
        return currentNode;
    }

    /**
     * Returns the first node flagged as default-active, or null.
     */
    public static CameraNode findActiveNode() {
        CameraNode node;
        for(int i = 0; i < nodes.size(); i++) {
            node = (CameraNode) nodes.get(i);
            if (node.defaultActive) return node;
        }
        return null;
    }

    public static void start(GameMap map) {
        start(map, false);
    }

    /**
     * Left edge of the camera view, in world units.
     */
    public static float getX() {
        return getLeft();
    }

    /**
     * Top edge of the camera view, in world units.
     */
    public static float getY() {
        return getTop();
    }

    /**
     * Horizontal zoom: screen width over view width.
     */
    public static float getScaleX() {
        return GameManager.screenWidth / getWidth();
    }

    /**
     * Vertical zoom: screen height over view height.
     */
    public static float getScaleY() {
        return GameManager.screenHeight / getHeight();
    }

    /**
     * True while the current node is an exit node.
     */
    public static boolean canExit() {
        return currentNode instanceof GesturesWindow;
    }

    /**
     * Camera effect triggered by a skeleton event: the effect id (hashed name) goes to the screen
     * manager as an event, with the source's hash as its value.
     */
    public static void playEffect(int effectId, String source) {
        applyScale(effectId, 1.0f, PlatformService2.hashString(source), false);
    }

    /** A copy of the rect, scale and id included (Bounds has no public clone). */
    public static Bounds copyOf(Bounds rect) {
        Bounds copy = new Bounds();
        copy.set(rect);
        copy.id = rect.id;
        return copy;
    }
}
