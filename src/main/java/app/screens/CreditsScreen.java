/*
 * Runs a scrolling credits screen. The constructor builds a nested tree of text groups and loads a
 * background and a privacy button, and updateScreen shifts the tree each update by subtracting
 * scrollSpeed from its offset and adding any drag offset gathered from touches. A touch begins in
 * onTouchDragged, feeds vertical movement in onTouchDown, and ends in onTouchMoved, which starts
 * resetTimer. Once that timer fires, or once onStart2 has set scrollStopped, updateScreen switches
 * to another view instead of scrolling. Keys change the scroll speed or leave directly, and key
 * 118, routed through the overlay, can replay the overlay's touch target as a touch.
 */
package app.screens;

import app.collections.PlatformService2;
import app.entities.ScreenOverlay;
import privacy.PrivacySettings;
import privacy.CountryFilter;
import device.DeviceUtils;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.ExtensionsConfig;

public class CreditsScreen extends BaseGameView {

    /**
     * Read by onResume, where a value of 506 also releases the current music; resetStatics puts it
     * back to 0.
     */
    public static int pendingScreen;

    public MenuElement creditsList;
    public float scrollOffset;
    public float scrollSpeed;
    public float dragDelta = 0;
    /**
     * Computed once when the class is initialised, from whatever GameManager.screenHeight holds
     * then, so later changes to the screen height do not move it; for a height of 1000 the list
     * starts at 700.
     */
    public final static float startOffset = GameManager.screenHeight * .7f;
    public static String savedKey;
    public Bitmap background;
    public int pointerId;
    public SpriteNode privacyButton;
    public Vector32 zone;
    public FrameTimer resetTimer;
    public boolean scrollStopped;
    public boolean disposed;
    public boolean showPrivacy;
    public float lastDragY;
    /**
     * Guards the privacy button: while it runs, onTouchDragged will not reopen the privacy
     * settings, and updateScreen stops it once update() reports true.
     */
    public FrameTimer pauseTimer = new FrameTimer(2f);
    /**
     * Pointer that began the current touch; onTouchMoved starts resetTimer only when the lifted
     * pointer matches it.
     */
    public int activeTouch = -1 * 999;
    public ScreenOverlay overlay;

    public CreditsScreen() {
        super("ViewCredits");
        viewId = 502;
        scrollSpeed = 1.0f;
        disposed = false;
        showPrivacy = true;
        // scrollOffset must be set before buildCreditsList, which lays the tree out at this
        // offset.
        scrollOffset = startOffset;
        // Fonts for TextGroup and TextLabel are set here, before buildCreditsList creates any of
        // those elements.
        initSound();
        buildCreditsList();
        SoundManager.loadIapSounds();
        loadAssets();
        // resetTimer is only started by onTouchMoved, so the screen stays until a tracked touch
        // ends, key 101 is pressed, or onStart2 runs.
        resetTimer = new FrameTimer(0.05f);
        scrollStopped = false;
        // The privacy button is hidden only for a known country code that is not in
        // CountryFilter. A null, empty or "NA" code keeps it shown.
        if (ExtensionsConfig.countryCode != null && !ExtensionsConfig.countryCode.equals("") &&
                !ExtensionsConfig.countryCode.equals("NA") && !ExtensionsConfig.countryCode.isEmpty() && !CountryFilter.matches(ExtensionsConfig.countryCode)) {
            showPrivacy = false;
        } else {
            showPrivacy = true;
        }

        overlay = new ScreenOverlay();
    }

    public static void resetStatics() {
        pendingScreen = 0;
        savedKey = null;
    }

    public static void clearStatic() {

    }

    @Override
    public void updateScreen() {

        if (this.overlay != null) this.overlay.update();

        // Stopping the timer here is what lets the privacy button respond to a later touch.
        if (pauseTimer.update()) {
            pauseTimer.stop();
        }

        // Leaving returns at once, so the list is not moved or laid out on the update that
        // switches views.
        if (scrollStopped || resetTimer.update()) { //Stop
            resetTimer.stop();
            openNextScreen();
            return;
        }

        // dragDelta is cleared once it has been added, so each drag step moves the list only once.
        scrollOffset -= scrollSpeed;
        scrollOffset += dragDelta * 1.0f;
        dragDelta = 0;
        creditsList.layout(scrollOffset);
        // When the list has scrolled fully past either edge, the offset jumps to the screen height
        // so the credits loop; with a height of 1000 the next pass starts at 1000 rather than the
        // first pass's 700.
        if (creditsList.bottom < 0) {
            scrollOffset = GameManager.screenHeight;
        }
        if (creditsList.top > GameManager.screenHeight) {
            scrollOffset = GameManager.screenHeight;
        }
    }

    @Override
    public void drawFrame(PolygonSpriteBatch ex, float gameTime) {

    }

    /**
     * Called from updateScreen when a tracked touch ends or scrolling is stopped, and from key
     * 101.
     */
    public final void openNextScreen() {
        GameSettings.changeViewInternal(505);
    }

    @Override
    public void onStringEvent(int eventId, String stringParam) {

    }

    @Override
    public void onAdLoaded(String s) {

    }

    @Override
    public void onAdFailed(String s) {

    }

    /**
     * The disposed flag turns away a nested call made while the release is in progress, and each
     * field is disposed only if present and then nulled. The flag is cleared again at the end, so
     * a later call runs the release once more.
     */
    @Override
    public void clearListeners() {
        if (this.disposed)
            return;

        this.disposed = true;
        if (creditsList != null)
            creditsList.dispose();
        creditsList = null;

        if (background != null)
            background.dispose();
        background = null;

        if (privacyButton != null)
            privacyButton.dispose();
        privacyButton = null;

        if (zone != null)
            zone.dispose();
        zone = null;

        if (pauseTimer != null) {
            pauseTimer.release();
        }

        pauseTimer = null;

        disposed = false;

    }

    @Override
    public void onKeyEvent(final int keyEvent, final int detailA) {

    }

    @Override
    public void onKeyPressed(int keyCode, int type) {
        // Pressing key 118 replays a press at the overlay's touch target through onTouchDragged,
        // so it can hit the privacy button and starts tracking pointer 0.
        if (overlay != null) {
            overlay.keyDown(keyCode);
            if (keyCode == 118 && overlay.getTouchTarget() != null) {
                onTouchDragged(0, (int) overlay.getTouchTarget().getScreenX(), (int) overlay.getTouchTarget().getScreenY());
            }
        }

        // 114 speeds scrolling up, 115 reverses it, 101 leaves the credits
        if (keyCode == 114) {
            // Speeds compound while keys are pressed: 1 becomes 2 after a 114, and a 115 from 1
            // gives -2, which makes scrollOffset grow and the list move the other way; a second
            // 115 then gives 4. Releasing either key sets the speed back to 1.
            scrollSpeed *= 2;
        } else if (keyCode == 115) {
            scrollSpeed *= -2;
        } else if (keyCode == 101) {
            openNextScreen();
        }
    }

    @Override
    public void onKeyReleased(int keyCode, int type) {

        if (overlay != null) {
            overlay.keyUp(keyCode);
            // Releasing key 118 ends that emulated touch through onTouchMoved with pointer 0,
            // which starts resetTimer only if pointer 0 is the tracked one.
            if (keyCode == 118 && overlay.getTouchTarget() != null) {
                onTouchMoved(0, (int) overlay.getTouchTarget().getScreenX(), (int) overlay.getTouchTarget().getScreenY());
            }
        }

        if (keyCode == 114 || keyCode == 115) {
            scrollSpeed = 1.0f;
        }
    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {
        // Starts tracking this pointer; lastDragY gives onTouchDown its base, and clearing
        // dragDelta keeps a stale offset from being applied.
        activeTouch = pointerId;
        this.pointerId = pointerId;
        lastDragY = y;
        dragDelta = 0;
        // A hit on the shown button is ignored while pauseTimer runs; otherwise it starts the
        // timer, shows a promo screen and then opens the privacy settings.
        if(showPrivacy && privacyButton.containsPoint(x, y) && !pauseTimer.isRunning()) {
            pauseTimer.start();
            GameSettings.showFirstPromoScreen();
            PrivacySettings.open(true);
        }
    }

    @Override
    public void onTouchDown(final int pointerId, final int x, final int y) {

        // After onTouchMoved resets the tracked id to -99, events are dropped until onTouchDragged
        // records a pointer again.
        if (this.pointerId != pointerId) return;
        // For example, a last y of 300 and a new y of 310 gives a dragDelta of 10, which moves the
        // list down by 10 on the next update.
        dragDelta = y - lastDragY;
        lastDragY = y;

        // Reaching the outer band ends the touch as if the pointer were lifted; since the tracked
        // pointer matches activeTouch, this starts resetTimer and leads to leaving the screen.
        if (isNearEdge(x, y)) { //Release the touch near the screen edge
            onTouchMoved(pointerId, x, y);
        }
    }

    /**
     * True inside the outer 5% band on any side; with a 1000 by 800 screen, x below 50 or above
     * 950, or y below 40 or above 760, counts as near.
     */
    public final boolean isNearEdge(int x, int y) {
        if (y < GameManager.screenHeight * 0.05f || y > GameManager.screenHeight * 0.95f || x < GameManager.screenWidth * 0.05f || x > GameManager.screenWidth * 0.95f) {
            return true;
        }
        return false;
    }

    @Override
    public void onTouchMoved(int pointerId, int x, int y) {
        // Only the tracked pointer starts resetTimer; in every case dragging stops and both ids
        // are cleared, so onTouchDown ignores moves until a new touch begins.
        if (pointerId == activeTouch) {
            resetTimer.start();
        }
        dragDelta = 0;
        activeTouch = -99;
        this.pointerId = -99;
    }

    @Override
    public void onDataEvent(int dataId, int intParam, String[] stringParam) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch ex) {

        // Centres the background: with a 1280 by 720 screen and a 1024 by 512 bitmap it is drawn
        // at 128, 104.
        Bitmap.drawBitmap(ex, background, GameManager.screenWidth/2 - background.getWidth()/2, GameManager.screenHeight/2 - background.getHeight()/2);

        creditsList.draw(ex);
        if (showPrivacy) {
            privacyButton.drawWithDebug(ex);
        }

        if (overlay != null)
            overlay.draw(ex);
    }

    @Override
    public void onResume() {
        // Resuming disposes this screen's own resources through clearListeners before
        // ResourceReleaser.releaseAll runs.
        clearListeners();
        ResourceReleaser.releaseAll();
        if(pendingScreen == 506) {
            MusicManager.releaseCurrent();
        }
    }

    @Override
    public void onPause() {

    }

    public final void initSound() {
        // A failure while setting fonts is printed and construction carries on.
        try {
            TextGroup.setFont(GameSettings.whiteFont, 30);
            TextLabel.setFont(GameSettings.brownFont, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadAssets() {
        background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");
        Vector32 pos = new Vector32();
        pos.x = (int) (GameManager.screenWidth * 0.1f);
        pos.y = (int) (GameManager.screenHeight * 0.9f);
        this.zone = new Vector32();
        // The privacy button is placed at 9% of the width and 10% of the height, so a 1000 by 800
        // screen gives 90, 80; zone keeps that position and is disposed in clearListeners.
        this.zone.x = (int) (GameManager.screenWidth * 0.09f);
        this.zone.y = (int) (GameManager.screenHeight * 0.10f);
        privacyButton = SpriteNode.createSingleFrame(13, (int) this.zone.x, (int) this.zone.y, new Bitmap("Images/privacyPolicy.png"), 100f, 100f);
    }

    @Override
    public void onStart2() {
        // The next updateScreen call then opens the next screen instead of scrolling.
        scrollStopped = true;
    }

    public final void buildCreditsList() {


        TextGroup header = new TextGroup("Cooking Chef");
        // Only Android and iOS builds add a blank line and the app version under the header.
        if (PlatformService2.isAndroid() || PlatformService2.isIOS()) {
            header.addChild(new TextLabel(" "));
            header.addChild(new TextLabel("Version " + DeviceUtils.getAppVersion()));
        }

        MenuElement copyright = buildCopyright();
        MenuElement credits = buildCredits();

        String emptyStr = "";

        // Empty-titled groups act as spacers between sections; the tree is laid out once here,
        // before the first update, at the offset cast to int, so 700.5 becomes 700.
        this.creditsList = new TextGroup(emptyStr);
        this.creditsList.addChild(header);
        this.creditsList.addChild(new TextGroup(emptyStr));
        this.creditsList.addChild(copyright);
        this.creditsList.addChild(new TextGroup(emptyStr));
        this.creditsList.addChild(credits);
        this.creditsList.addChild(new TextGroup(emptyStr));
        this.creditsList.addChild(new TextGroup(emptyStr));
        this.creditsList.addChild(new TextGroup("THANKS FOR PLAYING!!"));
        this.creditsList.layout((int) scrollOffset);
    }

    public final MenuElement buildCopyright() {

        // Empty TextLabels add blank lines inside a block, while the empty TextGroups added to
        // result separate whole blocks.
        MenuElement copyright = new TextGroup("Copyright 2020");
        copyright.addChild(new TextLabel("Bluefield Studio Co."));
        copyright.addChild(new TextLabel(""));
        copyright.addChild(new TextLabel("Game characters, Bluefield Studio"));
        copyright.addChild(new TextLabel("and logo are copyrights of Bluefield Studio"));
        copyright.addChild(new TextLabel(" Co. and are protected by"));
        copyright.addChild(new TextLabel("copyrights and trademark laws."));
        copyright.addChild(new TextLabel(""));
        copyright.addChild(new TextLabel("All rights reserved"));

        MenuElement studioName = new TextGroup("Bluefield Studio");

        MenuElement info = new TextGroup("Info and Support");
        info.addChild(new TextLabel("www.bluefield.example"));
        info.addChild(new TextLabel("support@bluefield.example"));

        MenuElement privacy = buildPrivacyPolicy();
        MenuElement disclaimer = buildDisclaimer();

        MenuElement result = new TextGroup("");
        result.addChild(copyright);
        result.addChild(new TextGroup(""));
        result.addChild(studioName);
        result.addChild(new TextGroup(""));
        result.addChild(info);
        result.addChild(new TextGroup(""));
        result.addChild(privacy);
        result.addChild(new TextGroup(""));
        result.addChild(disclaimer);

        return result;
    }

    public final MenuElement buildCredits() {

        // Each role group ends with an empty label that leaves a gap before the next role.
        MenuElement design = new TextGroup("Design");
        design.addChild(new TextLabel("Alex Morgan"));
        design.addChild(new TextLabel(""));

        MenuElement programming = new TextGroup("Programming");
        programming.addChild(new TextLabel("Sam Carter"));
        programming.addChild(new TextLabel("Jordan Reyes"));
        programming.addChild(new TextLabel("Taylor Quinn"));
        programming.addChild(new TextLabel(""));

        MenuElement art = new TextGroup("Art");
        art.addChild(new TextLabel("Robin Hale"));
        art.addChild(new TextLabel("Casey Lowe"));
        art.addChild(new TextLabel("Morgan Price"));
        art.addChild(new TextLabel("Jamie Ellis"));
        art.addChild(new TextLabel(""));

        MenuElement animation = new TextGroup("Animation");
        animation.addChild(new TextLabel("Avery Stone"));
        animation.addChild(new TextLabel(""));

        TextGroup testing = new TextGroup("Testing");
        testing.addChild(new TextLabel("Drew Parker"));
        testing.addChild(new TextLabel("Riley Brooks"));
        testing.addChild(new TextLabel("Quinn Foster"));
        testing.addChild(new TextLabel(""));

        TextGroup music = new TextGroup("Music & Sounds");
        music.addChild(new TextLabel("www.zapsplat.com"));
        music.addChild(new TextLabel("www.soundscrate.com"));
        music.addChild(new TextLabel("www.opengameart.org"));
        music.addChild(new TextLabel(""));

        TextGroup qa = new TextGroup("Quality Assurance");
        qa.addChild(new TextLabel("Parker Lane"));
        qa.addChild(new TextLabel("Skyler Reed"));
        qa.addChild(new TextLabel(""));


        TextGroup thanks = new TextGroup("Special Thanks to");
        thanks.addChild(new TextLabel("Artwork By Pixelwren"));
        thanks.addChild(new TextLabel("https://opengameart.org/users/pixelwren"));
        thanks.addChild(new TextLabel(""));
        thanks.addChild(new TextLabel("libGDX"));
        thanks.addChild(new TextLabel("Blender"));
        thanks.addChild(new TextLabel("Audacity"));
        thanks.addChild(new TextLabel(""));


        // A leading empty group separates the CREDITS title from the first role, and the roles
        // follow in the order added.
        MenuElement credits = new TextGroup("CREDITS");
        credits.addChild(new TextGroup(""));
        credits.addChild(design);
        credits.addChild(programming);
        credits.addChild(art);
        credits.addChild(animation);
        credits.addChild(testing);
        credits.addChild(music);
        credits.addChild(qa);
        credits.addChild(thanks);

        return credits;
    }

    public final MenuElement buildPrivacyPolicy() {

        // Placed by buildCopyright after the contact block.
        MenuElement privacy = new TextGroup("Privacy Policy");
        privacy.addChild(new TextLabel("www.bluefield.example/privacy"));

        return privacy;
    }

    public final MenuElement buildDisclaimer() {

        // Placed last in the section that buildCopyright assembles.
        MenuElement disclaimer = new TextGroup("Disclaimer");
        disclaimer.addChild(new TextLabel("This software is provided without"));
        disclaimer.addChild(new TextLabel("warranty of any kind. Developer"));
        disclaimer.addChild(new TextLabel("will not be liable to any damages"));
        disclaimer.addChild(new TextLabel("or loss relating to your use"));
        disclaimer.addChild(new TextLabel("of this software"));
        disclaimer.addChild(new TextLabel("Visit www.bluefield.example"));
        disclaimer.addChild(new TextLabel("for more details"));

        return disclaimer;
    }

}
