/*
 * Overlay debug menu that toggles named debug settings and shows their combined state as a hex
 * code. initItems builds the buttons and 30 toggle items. Each item is a SpriteNode whose
 * frameIndex mirrors the DebugManager setting named by its text: 1 means on, anything else off. A
 * touch down on the debug button opens the menu, and touch up handles every other button. After
 * each change, updateItemStates pushes all items to DebugManager and refreshCode rebuilds
 * codeString through buildCode, while applyCode turns an entered hex code back into frames.
 * menuOpen is static, so every instance and closeMenu share it.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import autocomplete.DebugConfig;
import autocomplete.DebugManager;
import autocomplete.DebugWindow;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.platform.Bitmap;

public class DebugMenu extends DebugWindow {

    public static boolean menuOpen;
    public SpriteNode debugButton;
    public SpriteNode closeButton;
    /**
     * Toggle items in bit order: item i is binary digit i+1 of the code, so inserting or
     * reordering items changes what existing codes mean.
     */
    public ObjectArrayList debugItems;
    /**
     * Y positions of the two horizontal lines drawn around the item area, set in initItems to 0.89
     * and 0.1 of screen height.
     */
    public float bottomY, topY;
    public boolean disposed = false;
    public SpriteNode clearAllButton;
    public SpriteNode selectAllButton;
    public SpriteNode runGcButton;
    public SpriteNode enterCodeButton;
    /**
     * Hex code shown while the menu is open; refreshCode rebuilds it after every state change.
     */
    public String codeString;

    public SpriteNode nextButton;
    public SpriteNode previousButton;

    public DebugMenu() {
        initItems();
    }

    public static void preload() {

    }

    public static void closeMenu() {
        menuOpen = false;
    }

    @Override
    public void onPointerMove(int x, int y) {

    }

    @Override
    public void onKeyDown(int x, int y) {

    }

    @Override
    public void onShutdown() {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float dt) {

    }

    @Override
    public void renderModels(ModelBatch modelBatch) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // On Android the menu draws whatever hideDebugMenu says; on other platforms it draws only
        // when that flag is false.
        if (PlatformService2.isAndroid() || !DebugConfig.hideDebugMenu) {
            // Closed, only the debug button is drawn. Open, it draws a full-screen fill with color
            // arguments 0, 0, 0, 100, two 2-high yellow lines at topY and bottomY, then the
            // buttons, items and code text.
            if (!menuOpen) {
                debugButton.drawWithDebug(polygonSpriteBatch);
            } else {
                Bitmap.drawPixelColored(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 100);
                Bitmap.drawPixel(polygonSpriteBatch, 0.0f, topY, GameManager.screenWidth, 2.0f, 255, 255, 0, 255);
                Bitmap.drawPixel(polygonSpriteBatch, 0.0f, bottomY, GameManager.screenWidth, 2.0f, 255, 255, 0, 255);
                closeButton.drawWithDebug(polygonSpriteBatch);
                runGcButton.drawWithDebug(polygonSpriteBatch);
                renderItems(polygonSpriteBatch);
                selectAllButton.drawWithDebug(polygonSpriteBatch);
                clearAllButton.drawWithDebug(polygonSpriteBatch);
                // Centers the code text on 20% of screen width and 5% of screen height by
                // subtracting half its measured width and half the line height.
                Bitmap.drawTextRed(polygonSpriteBatch, "Code: " + codeString, GameManager.screenWidth * 0.2f - Bitmap.bitmapFont.getStringWidth("Code: " + codeString) / 2, GameManager.screenHeight * 0.05f - Bitmap.bitmapFont.getLineHeight() / 2);
                enterCodeButton.drawWithDebug(polygonSpriteBatch);

            }
        }
    }

    @Override
    public void onResize() {

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // The menu opens on touch down, while all other buttons act on touch up, so the touch up
        // of the same press is handled with menuOpen already true. On opening, updateItemStates
        // pushes the stored frames to DebugManager.
        if (PlatformService2.isDesktop() && DebugConfig.hideDebugMenu) return;
        if (!menuOpen) {
            if (debugButton.containsPoint(x, y)) {
                menuOpen = true;
                updateItemStates();
            }
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

        if (!menuOpen) return;
        // Close is tested first and returns, so nothing else under the same point reacts.
        if (closeButton.containsPoint(x, y)) {
            menuOpen = false;
            return;
        }
        // This runs before the hideDebugMenu check below, so it still works on desktop when the
        // rest of the menu is ignored.
        if (runGcButton.containsPoint(x, y)) {
            System.gc();
        }

        if (PlatformService2.isDesktop() && DebugConfig.hideDebugMenu) return;

        // Each hit item advances its frame. updateItemStates then reapplies and saves every item,
        // not only the hit one, and codeString is rebuilt.
        for (int i = 0; i < debugItems.size(); i++) {
            if (((SpriteNode) debugItems.get(i)).containsPoint(x, y)) {
                ((SpriteNode) debugItems.get(i)).nextFrame();
                updateItemStates();
                refreshCode();
            }
        }

        if (selectAllButton.containsPoint(x, y)) {
            selectAllItems();
            updateItemStates();
            refreshCode();
        } else if (clearAllButton.containsPoint(x, y)) {
            clearAllItems();
            updateItemStates();
            refreshCode();
        }

        // onCharacter treats input arriving under this same id, 123, as a hex code.
        if (enterCodeButton.containsPoint(x, y)) {
            PlatformService2.storeValue(123, "Enter Code");
        }

    }

    @Override
    public void update() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onCharacter(int num, String value) {
        // parseInt in applyCode runs before any item is touched, so a NumberFormatException leaves
        // every frame and setting as it was.
        if (num == 123) {
            // Null, blank or non-hex input is ignored.
            if (value == null || value.trim().equals("")) return;
            value = value.trim();
            try {
                applyCode(value);
            } catch (NumberFormatException e) {
                return;
            }
        }
    }

    @Override
    public void onPointerDown(int code, int result, String[] data) {

    }

    @Override
    public void deallocate() {
        // A second call returns at once. Each node is disposed only if non-null and is then set to
        // null.
        if (disposed) return;
        disposed = true;
        if (debugButton != null) {
            debugButton.dispose();
        }
        debugButton = null;

        if (closeButton != null) {
            closeButton.dispose();
        }
        closeButton = null;

        // Items are disposed one by one, skipping null entries, before the list is cleared and
        // dropped.
        if (debugItems != null) {
            for (int i = 0; i < debugItems.size(); i++) {
                if (debugItems.get(i) != null)
                    ((SpriteNode) debugItems.get(i)).dispose();
            }
            debugItems.clear();
        }
        debugItems = null;

        if (clearAllButton != null) {
            clearAllButton.dispose();
        }
        clearAllButton = null;

        if (selectAllButton != null) {
            selectAllButton.dispose();
        }
        selectAllButton = null;

        if (runGcButton != null) {
            runGcButton.dispose();
        }
        runGcButton = null;

        if (enterCodeButton != null) {
            enterCodeButton.dispose();
        }
        enterCodeButton = null;

        if (nextButton != null) {
            nextButton.dispose();
        }
        nextButton = null;

        if (previousButton != null) {
            previousButton.dispose();
        }
        previousButton = null;

        // The superclass is released only after the menu's own nodes.
        super.deallocate();

        disposed = false;
    }

    @Override
    public void onOpen(String path) {

    }

    @Override
    public void onClose(String path) {

    }

    /**
     * Apply entered hex code to the debug items
     */
    public final void applyCode(String code) {
        // The code is the hex form of buildCode's bit string. The first binary digit is the
        // leading 1 and is skipped, and each later digit sets one item in list order. For example,
        // "b" is 1011, which sets items 0, 1 and 2 to 0, 1 and 1 and leaves the rest unchanged.
        // Integer.parseInt takes at most 31 binary digits: the leading 1 plus the current 30
        // items. With one more item, codes reaching a 32nd digit no longer parse. Digits beyond
        // the number of items are ignored.
        int decimalCode = Integer.parseInt(code, 16);
        String binaryCode = Integer.toBinaryString(decimalCode);

        // Stops at whichever ends first, the digits after the leading 1 or the items. With 30
        // items, "40000000" is 1 followed by 30 zeros and turns every item off, and "7fffffff"
        // turns every item on.
        for (int i = 1; i < binaryCode.length() && i <= debugItems.size(); i++) {
            char s = binaryCode.charAt(i);
            // Each binary digit becomes frame 0 or 1.
            int value = Integer.parseInt("" + s);
            ((SpriteNode) debugItems.get(i - 1)).frameIndex = value;
        }
        // Pushes the new frames to DebugManager and rewrites codeString from all items, so a short
        // input like "b" is shown as the full-length code.
        updateItemStates();
        refreshCode();
    }

    @Override
    public void onUpdate() {

    }

    /**
     * Apply debug item states according to sprite node frames
     */
    public void updateItemStates() {
        // Frame 1 means enabled and any other frame disabled. The item text is the setting name
        // for both applying and saving, the same name isSettingEnabled reads in initItems.
        for (int i = 0; i < debugItems.size(); i++) {
            SpriteNode sp = (SpriteNode) debugItems.get(i);
            boolean value = (sp.frameIndex == 1);
            DebugManager.applySetting(sp.text, value);
            DebugManager.saveDebugSetting(sp.text, value);
        }
    }

    /**
     * Set all items except the top level one to false
     */
    public final void clearAllItems() {
        for (int i = 0; i < debugItems.size(); i++) {
            SpriteNode sp = (SpriteNode) debugItems.get(i);
            // The item is matched by its exact label, so the top-level item keeps its state. If
            // its label in initItems changed without this string, Clear All would switch it off
            // too.
            if (!sp.text.equals("Top Level Debug (9)")) {
                sp.frameIndex = 0;
            }
        }
    }

    /**
     * Create new generic button
     */
    public final SpriteNode createButton(String text, float x, float y) {
        // Position is a fraction of screen size; for example, x 0.8 on a 1280-wide screen gives
        // 1024. The node is 10 larger than the text in both width and height.
        int textWidth = Bitmap.bitmapFont.getStringWidth(text) + 10;
        return SpriteNode.createScaledText(parentView, text, (int) (x * GameManager.screenWidth), (int) (y * GameManager.screenHeight), textWidth, Bitmap.bitmapFont.getLineHeight() + 10, 1.0f);
    }

    /**
     * Create new generic item
     */
    public final SpriteNode createItem(String text, float x, float y) {
        // Uses the same sizing and placement rule as createButton.
        int textWidth = Bitmap.bitmapFont.getStringWidth(text) + 10;
        return SpriteNode.createScaledText(parentView, text, (int) (x * GameManager.screenWidth), (int) (y * GameManager.screenHeight), textWidth, Bitmap.bitmapFont.getLineHeight() + 10, 1.0f);
    }

    /**
     * Build hex code from all items
     */
    public final String buildCode() {
        // One slot per item plus a leading 1, so codes keep their full length and zero items at
        // the front are not lost. With 30 items all off, the value is 2^30, "40000000".
        int[] bitArray = new int[debugItems.size() + 1];
        bitArray[0] = 1; //Every code starts with 1

        //Append all booleans
        for (int i = 0; i < debugItems.size(); i++) {
            SpriteNode sp = (SpriteNode) debugItems.get(i);
            bitArray[i + 1] = sp.frameIndex;
        }

        long v = 0;
        // Slot i weighs 2^(length-1-i), so the leading 1 is the highest bit and the last item is
        // bit 0. With three items 0, 1, 1 the sum is 8+0+2+1 = 11, giving "b".
        for (int i = bitArray.length - 1, n = 0; i >= 0; i--, n++) {
            double m = Math.pow(2, n);
            v += m * bitArray[i];
        }

        return Long.toHexString(v);
    }

    /**
     * Initialize all items in the menu
     */
    public void initItems() {
        // The debug button's width is measured on its label with one extra character, plus 10.
        debugButton = SpriteNode.createText(parentView, "Debug (9)", (int) (0.5f * GameManager.screenWidth), (int) (0.1f * GameManager.screenHeight), Bitmap.bitmapFont.getStringWidth("Debug (9)0") + 10, Bitmap.bitmapFont.getLineHeight() + 10);
        // topY and bottomY sit at 10% and 89% of screen height, bracketing the item rows from 0.14
        // to 0.84.
        bottomY = GameManager.screenHeight * 0.89f;
        topY = GameManager.screenHeight * 0.1f;
        //Create buttons
        closeButton = createButton("Close", 0.8f, 0.94f);
        runGcButton = createButton("Run GC", 0.1f, 0.94f);
        clearAllButton = createButton("Clear All", 0.4f, 0.05f);
        selectAllButton = createButton("Select All", 0.6f, 0.05f);
        enterCodeButton = createButton("Enter Code", 0.8f, 0.05f);

        nextButton = createButton("Next", 0.9f, 0.80f);
        previousButton = createButton("Previous", 0.2f, 0.80f);

        //Initialize items
        debugItems = new ObjectArrayList();
        // Items sit in three columns at x 0.2, 0.5 and 0.8, with rows 0.07 of screen height apart.
        // The order of these calls fixes each item's bit in the code.
        debugItems.add(createItem("Top Level Debug (9)", 0.2f, 0.14f));
        debugItems.add(createItem("Free Scroller", 0.2f, 0.21000001f));
        debugItems.add(createItem("Gestures", 0.2f, 0.28f));
        debugItems.add(createItem("Logger", 0.2f, 0.35f));
        debugItems.add(createItem("Relation Viewer (P)", 0.2f, 0.42f));
        debugItems.add(createItem("Ruler", 0.2f, 0.48999998f));
        debugItems.add(createItem("Infinite HP", 0.2f, 0.56f));
        debugItems.add(createItem("Entity names", 0.2f, 0.63f)); //Entity names Debug
        debugItems.add(createItem("FPS", 0.2f, 0.70f));
        debugItems.add(createItem("Entity Selector", 0.2f, 0.77f));
        debugItems.add(createItem("Spawn Points", 0.2f, 0.84f));

        debugItems.add(createItem("Display Gameplay Attributes", 0.5f, 0.14f));
        debugItems.add(createItem("Display Performance Attributes", 0.5f, 0.21000001f));
        debugItems.add(createItem("Screen Recorder", 0.5f, 0.28f));
        debugItems.add(createItem("Collisions And Paths (C)", 0.5f, 0.35f));
        debugItems.add(createItem("Speed Controller", 0.5f, 0.42f)); //Speed controller debug
        debugItems.add(createItem("Show Grid (G)", 0.5f, 0.48999998f)); //Show collison grid debug
        debugItems.add(createItem("Decoration Transparent", 0.5f, 0.56f));
        debugItems.add(createItem("Bitmap debug", 0.5f, 0.63f));
        debugItems.add(createItem("Infinite Jumps", 0.5f, 0.70f));
        debugItems.add(createItem("Food Names", 0.5f, 0.77f));
        debugItems.add(createItem("Sounds", 0.5f, 0.84f));


        debugItems.add(createItem("Infinite Lives", 0.8f, 0.14f));
        debugItems.add(createItem("High Damage", 0.8f, 0.21000001f));
        debugItems.add(createItem("Entity Editor", 0.8f, 0.28f));
        debugItems.add(createItem("Hide GameObjects", 0.8f, 0.35f));
        debugItems.add(createItem("Show Entity Properties", 0.8f, 0.42f));
        debugItems.add(createItem("Display Cinematic Attributes", 0.8f, 0.48999998f));
        debugItems.add(createItem("Display Customer Attributes", 0.8f, 0.56f));
        debugItems.add(createItem("Unlock All Packs", 0.8f, 0.63f));

        // Frames start from DebugManager's stored state for each label, so the first code shown
        // reflects saved settings.
        for (int i = 0; i < debugItems.size(); i++) {
            ((SpriteNode) debugItems.get(i)).frameIndex = DebugManager.isSettingEnabled(((SpriteNode) debugItems.get(i)).text) ? 1 : 0;
        }

        refreshCode();
    }

    public final void renderItems(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < debugItems.size(); i++) {
            ((SpriteNode) debugItems.get(i)).drawWithDebug(polygonSpriteBatch);
        }
    }

    /**
     * Rebuild the code string from the current item states
     */
    public final void refreshCode() {
        codeString = buildCode();
    }

    @Override
    public void onKeyUp(int x, int y) {

    }

    /**
     * Set all items to true
     */
    public final void selectAllItems() {
        // Unlike clearAllItems, this also sets the top-level item.
        for (int i = 0; i < debugItems.size(); i++) {
            SpriteNode sp = (SpriteNode) debugItems.get(i);
            sp.frameIndex = 1;
        }
    }

    /** Id given to the menu's buttons; their clicks reach the view under this id. */
    public int parentView;
}

