/*
 * Runs the kitchen upgrade shop as a host for a stack of sub-screens: input goes to the top entry
 * of viewStack, updateScreen advances that entry and the tap effects, and drawFrame and
 * drawSprites draw every entry from bottom to top. When built with canLoadVFX it also owns a
 * door-transition skeleton. resetLayout registers the static instance, clears ready and plays
 * "enter", during which isBusy blocks input; an animation event on track 679 sets ready and calls
 * onUpgradeReady, which reloads the effects and queues the upgrade list, and the end of "enter"
 * switches the skeleton to "blank". initScreens must run before input arrives, because key and
 * release handling use upgradeScreen, and onResume tears everything down and clears the static
 * instance.
 */
package app.screens;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.Currency;
import app.levelselect.LevelSelectScreen;
import app.restaurant.RestaurantConfig;
import app.shop.KitchenUpgradeScreen;
import app.shop.KitchenUpgradeListScreen;
import app.shop.NotificationPermissionPopup;
import app.shop.PackScreen;
import app.shop.UpgradeItemView;
import app.shop.WatchAdPopup;
import app.task.TaskRunner;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import food.IapPack;
import food.PackManager;
import food.TutorialManager;
import food.UpgradeInfo;
import vallebex.NotEnoughStarsScreen;
import com.taltavik.gamemanager.GameScreen;

public class UpgradeShopScreen
        extends BaseGameView
        implements SkeletonListener {
    /**
     * Static screen ids, reset to -1 by the static block and by onResume.
     */
    public static int currentScreenId;
    public static int previousScreenId;
    public static NotificationPermissionPopup popupScreen;
    /**
     * The registered shop is set in the constructor when no door transition is used, and otherwise
     * by resetLayout; isActive compares against it.
     */
    public static UpgradeShopScreen instance;
    public static RestaurantConfig soundBank;
    public static boolean isLoading;
    public KitchenUpgradeListScreen upgradeScreen;
    public KitchenUpgradeScreen upgradePopup;
    public NotEnoughStarsScreen rewardScreen;
    public GameScreen rewardAdScreen;
    public SpriteNode addCoinsButton;

    public ObjectArrayList effectList;
    public SpineAnimationPlayer spineActor;
    /**
     * Starts true so a shop without the door skeleton draws at once; resetLayout clears it and the
     * track-679 animation event sets it again.
     */
    public boolean ready = true;
    /**
     * Set by initScreens once the sub-screens and effect list exist; spawnTapEffect and isActive
     * depend on it.
     */
    public boolean loaded;

    /**
     * Limits tap waves: it is started when a wave is created and stopped by updateScreen once it
     * ticks out after 0.35.
     */
    public FrameTimer idleTimer;

    /**
     * Hashed animation names, compared against spineActor.animationIndex and against the track
     * index reported on completion.
     */
    public final int enterId = PlatformService2.hashString("enter");
    public final int blankId = PlatformService2.hashString("blank");

    static {
        currentScreenId = -1;
    }

    public UpgradeShopScreen(boolean canLoadVFX) {
        super("ViewUpgradeFood");
        viewId = 510;
        UpgradeItemView.paused = false;
        SoundManager.loadIapSounds();
        GameAssets.noOpShop();
        LevelSelectScreen.loadUnlockData();
        GameAssets.loadLevelSelectButtons();

        SparkEmitter._initStatic();
        viewStack = new ObjectArrayList();


        // Without the door transition, the music switches to track 3 here unless that track is
        // already ready and playing; with it, onUpgradeReady changes the track later.
        if (!canLoadVFX) {
            if (!MusicManager.isMusicReady() || !MusicManager.isTrackPlaying(3)) {
                MusicManager.changeTrack(3);
            }
        }

        adManager = new TaskRunner(this);
        idleTimer = new FrameTimer(0.35F);
        loaded = false;
        // Only the plain variant registers itself now; the door variant waits for resetLayout, so
        // isActive stays false for it until then.
        if (!canLoadVFX) {
            instance = this;
        } else {


            GameAssets.loadKitchenDoorTransition();
            spineActor = new SpineAnimationPlayer(this, GameAssets.doorTransitionSkeleton);
            spineActor.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        }
    }

    public static UpgradeShopScreen getInstance() {
        return instance;
    }

    private void spawnTapEffect(int x, int y) {
        // No wave is made before initScreens or while the previous wave's interval runs; the timer
        // starts only when VFX.createVFX actually returned an effect.
        if (!this.loaded) return;
        if (this.idleTimer.isRunning()) return;

        GameEntity vfx = VFX.createVFX(VFX.WAVE, x, y, false, 1, null);
        if (vfx != null) {
            vfx.drawOnGUILayerOnTopOfScreens = true;
            this.idleTimer.start();
        }
    }

    @Override
    public void onKeyPressed(int keyCode, int type) {
        // Key presses go straight to the upgrade list rather than the stack top, so initScreens
        // must have run.
        this.upgradeScreen.onKeyDown(keyCode);
    }

    @Override
    public void onKeyReleased(int keyCode, int type) {
    }

    @Override
    public void onStart2() {
        // Each pass asks the current top view to go back; the loop bound re-reads the stack size,
        // so views that leave the stack shorten the loop.
        if (this.isBusy()) return;
        for (int ii = 0; ii < this.viewStack.size(); ++ii) {
            GameScreen gv = (GameScreen) this.viewStack.lastOrNull();
            gv.onBack();
        }

    }

    @Override
    public void drawFrame(PolygonSpriteBatch g, float frameDelta) {
        // Draws every stacked screen in order, so later entries paint over earlier ones.
        for (int q = 0; q < this.viewStack.size(); ++q) {
            GameScreen gv = (GameScreen) this.viewStack.get(q);

            gv.drawScreen(g);
        }
    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch spriteBatch) {
        // Until ready is set, the stacked views, debug button and effects are not drawn, and
        // drawsUnderlying reports true. Only the top view draws its backdrop, and only when its
        // canLeave returns true.
        if (ready) {
            for (int q = 0; q < this.viewStack.size(); ++q) {
                GameScreen gv = (GameScreen) this.viewStack.get(q);
                if (q == this.viewStack.size() - 1) {
                    if (gv.canLeave()) {
                        gv.drawBackdrop(spriteBatch);
                    }
                }
                gv.drawOverlay(spriteBatch);
            }


            if (this.addCoinsButton != null) {
                this.addCoinsButton.drawWithDebug(spriteBatch);
            }
            for (int i = 0; this.effectList != null && i < this.effectList.size(); ++i) {
                GameEntity entity = (GameEntity) this.effectList.get(i);
                if (entity != null) {
                    entity.paintEntity(spriteBatch, Vector32.ZERO);
                }
            }
        }

        // The door skeleton is drawn last, over everything, and only while the enter animation
        // plays.
        if (spineActor != null && spineActor.animationIndex == enterId) {
            SpineAnimationPlayer.draw(spriteBatch, spineActor.skeleton);
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        if (this.isBusy()) return;
        if (this.viewStack.size() > 0) {
            GameScreen gv = (GameScreen) this.viewStack.lastOrNull();
            gv.onPointerDown(pointer, x, y);
        }
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (this.isBusy()) return;
        // Dragging spawns tap waves, rate-limited by spawnTapEffect, before the drag is passed to
        // the top view.
        this.spawnTapEffect(x, y);
        if (this.viewStack.size() > 0) {
            GameScreen gv = (GameScreen) this.viewStack.lastOrNull();
            gv.onPointerDrag(pointer, x, y);
        }
    }

    @Override
    public void onTouchMoved(int pointer, int x, int y) {
        // Pointer release is ignored during the door animation or while the upgrade list's delay
        // is active. A hit on the debug button calls Currency.addAmount(500, 1), and the release
        // still reaches the top view.
        if (this.isBusy()) return;
        if (this.upgradeScreen.isDelayActive()) return;

        if (this.addCoinsButton != null && this.addCoinsButton.containsPoint(x, y)) {
            Currency.addAmount(500.0F, 1);
        }
        if (this.viewStack.size() > 0) {
            GameScreen gv = (GameScreen) this.viewStack.lastOrNull();
            gv.onPointerUp(pointer, x, y);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void setAdListener(IapPack pack) {
        super.setAdListener(pack);
        // For each offer in PackManager.packSetAll that is not purchased, not expired and has a
        // price, and is not a remove-ads pack while ads are already disabled, a placement named
        // after its index is set, for example "setScreen-iapPack2". The shop placement is set
        // last, whatever the loop did.
        if (PackManager.packSetAll != null && GameSettings.showComboPackIfGemsInsufficient) {
            for (int ii = 0; ii < PackManager.packSetAll.size(); ++ii) {
                IapPack packA = IapPack.findPackById(((IapPack) ((SkeletonSprite) PackManager.packSetAll.get(ii)).firstData).id);
                if (!packA.isPurchased() && !packA.isExpired()
                        && (!packA.isRemoveAdsPack() || !GameSettings.areAdsDisabled)
                        && packA.getPrice() != null) {
                    this.setAdPlacement("setScreen-iapPack" + ii);
                }
            }
        }
        this.setAdPlacement("setScreen-shop");
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float trackTime, String eventName) {
        // An event on track index 679 sets ready and runs onUpgradeReady; this is how the door
        // variant starts showing its views.
        if (trackIndex == 679) {
            this.ready = true;
            this.onUpgradeReady();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {


        if (this.spineActor != null) {
            // Once "enter" completes the skeleton moves to "blank", which ends isBusy and stops
            // the door drawing.
            if (trackIndex == enterId) {
                this.spineActor.setAnimation(blankId, -1);
            }
        }
    }

    @Override
    public void onPendingId(int id) {
        // The popup exists only when initScreens found the notification permission not granted. If
        // the native prompt is enabled and not blocked, only the showing is recorded and no game
        // popup is queued; otherwise the game popup gets variant id and is queued.
        if (popupScreen != null) {
            if (NotificationPermissionPopup.showNativeAndroidPopup && !NotificationPermissionPopup.isPermissionBlocked()) {
                NotificationPermissionPopup.recordPopupShown();
                return;
            }
            // Otherwise use game popup
            popupScreen.setVariant(id);
            this.setPendingView(popupScreen);
        }
    }

    @Override
    public void updateScreen() {
        this.adManager.updateTasks();
        // When tickOnce reports true the timer is stopped, which lets spawnTapEffect make the next
        // wave.
        if (this.idleTimer.tickOnce()) {
            this.idleTimer.stopTimer();
        }

        if (this.viewStack.size() > 0) {
            GameScreen gv = (GameScreen) this.viewStack.lastOrNull();
            gv.updateScreen();
        }
        // removeAt(i--) keeps the index on the element that slid into the removed slot; onDestroy
        // runs after the entity is out of the list.
        for (int i = 0; this.effectList != null && i < this.effectList.size(); ++i) {
            GameEntity entity = (GameEntity) this.effectList.get(i);
            entity.updateEntity();
            if (!entity.shouldRemove()) continue;
            this.effectList.removeAt(i--);
            entity.onDestroy();
        }


        if (spineActor != null) {
            spineActor.update();
        }

        getInstance();
    }

    @Override
    public void onStringEvent(int i, String s) {

    }

    @Override
    public void onDataEvent(int eventType, int packType, String[] data) {

    }

    @Override
    public void logViewEvent(String a, String b) {
        // This override does not log view events while the current canvas is a GameplayView.
        if (!(GameManager.currentCanvas instanceof GameplayView)) {
            super.logViewEvent(a, b);
        }
    }

    public void resetLayout() {
        // Only the door variant does anything here: it registers itself, hides its views and plays
        // "enter" once from the screen centre, with two update calls before the next draw.
        if (spineActor != null) {

            instance = this;
            ready = false;
            spineActor.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
            spineActor.setAnimation(enterId, 1);
            spineActor.update();
            spineActor.update();
        }
    }

    public void onUpgradeReady() {


        // Drops the current effect skeleton and loads the effects again with their pool, then logs
        // the view and queues the upgrade list with music track 3.
        if (GameAssets.vfxSkeleton != null) GameAssets.vfxSkeleton.dispose();
        GameAssets.vfxSkeleton = null;
        GameAssets.loadVfx(false);
        VFX.initVFXPool();


        super.logViewEvent(viewName, "NA");
        this.setPendingView(this.upgradeScreen);
        MusicManager.changeTrack(3);
    }

    public UpgradeItemView getUpgradeEntity(UpgradeInfo info) {
        return this.upgradeScreen.findItemByName(info.name);
    }

    public boolean hasInstance() {
        return instance != null;
    }

    public boolean isBusy() {
        // True only while the door skeleton exists and plays "enter"; input handlers and onStart2
        // return early then.
        return this.spineActor != null && this.spineActor.animationIndex == this.enterId;
    }

    @Override
    public GameScreen getActiveView() {
        return null;
    }

    @Override
    public GameScreen getDefaultView() {
        return null;
    }

    @Override
    public GameScreen getStackTop() {
        return null;
    }

    @Override
    public void onResume() {
        
        // Tears down everything the shop holds: caches and shared resources are released; each
        // stacked view, popup and sub-screen is paused and dropped; the door skeleton and effects
        // are freed; the static instance is cleared; and pack sprites lose their listener.
        Bitmap.disposePacker();
        Bitmap.noOpRender();

        PackScreen.clearSpriteCache();
        
        ResourceReleaser.releaseAll();
        TutorialManager.destroy();

        int i;
        if (this.viewStack != null) {
            // Null entries are skipped; every remaining view is paused before the stack is cleared
            // and dropped.
            for (i = 0; i < this.viewStack.size(); ++i) {
                GameScreen gv = (GameScreen) this.viewStack.get(i);
                if (gv == null) continue;
                gv.onPause();
            }
            this.viewStack.clear();
        }
        this.viewStack = null;

        soundBank = null;
        currentScreenId = -1;

        if (popupScreen != null) {
            popupScreen.onPause();
        }
        popupScreen = null;

        if (this.upgradeScreen != null) {
            this.upgradeScreen.onPause();
        }
        this.upgradeScreen = null;
        if (this.upgradePopup != null) {
            this.upgradePopup.onPause();
        }
        this.upgradePopup = null;

        if (rewardScreen != null) {
            this.rewardScreen.onPause();
        }
        this.rewardScreen = null;

        
        this.soundBank = null;
        this.currentScreenId = -1;
        this.previousScreenId = -1;

        if (this.addCoinsButton != null) {
            this.addCoinsButton.disposeSafely();
            this.addCoinsButton = null;
        }


        if (this.spineActor != null) {
            this.spineActor.release();
            this.spineActor = null;
        }

        for (i = 0; this.effectList != null && i < this.effectList.size(); ++i) {
            GameEntity entity = (GameEntity) this.effectList.get(i);
            if (entity == null) continue;
            entity.deallocate();
        }
        this.effectList = null;
        instance = null;


        // Pack sprites are held by PackManager rather than this screen, so only their listener is
        // cleared here.
        for (i = 0; PackManager.packSetAll != null && i < PackManager.packSetAll.size(); ++i) {
            SkeletonSprite packScreen = (SkeletonSprite) PackManager.packSetAll.get(i);
            if (packScreen == null) continue;
            packScreen.setListener(null);
        }
    }


    public void initScreens(boolean loadPage) {

        // With loadPage false the effects are loaded here; with true they are left to
        // onUpgradeReady after the door transition.
        GameAssets.loadUpgradePopup();

        if (!loadPage) {
            GameAssets.loadVfx(false);
            VFX.initVFXPool();
        }
        this.upgradeScreen = new KitchenUpgradeListScreen(10, this, "ScreenUpgrade");
        this.upgradePopup = new KitchenUpgradeScreen(429, this, "ScreenUpgradePopup");
        this.rewardScreen = new NotEnoughStarsScreen(this);
        this.rewardAdScreen = new WatchAdPopup(535, this, "ScreenRewardAd", true);


        // The notification popup is built only while the permission is missing, so onPendingId
        // does nothing once it is granted.
        if (!GameGDX.instance.platformHandler.isPermissionGranted())
            popupScreen = new NotificationPermissionPopup(4452, this, "screenNotificationPermission");

        // Non-release builds get an "ADD COINS" text button, which onTouchMoved acts on and
        // drawSprites shows.
        if (!GameSettings.isReleaseBuild) {
            this.addCoinsButton = SpriteNode.createText(1, "ADD COINS", 100, 200, 200, 50);
        }

        // Creating the effect list and setting loaded last enables tap waves and, through
        // isActive, the shop itself.
        this.effectList = new ObjectArrayList();
        this.loaded = true;
    }

    public void onPopupClosed(CrateEntry entry1) {
        // Queues the reward screen whatever entry is passed.
        this.setPendingView(this.rewardScreen);
    }

    @Override
    public void onKeyEvent(int keyCode,int keyAction){

    }

    public void onAction(String actionId) {

    }

    public void onButtonPressed(SpriteNode button) {

    }

    @Override
    public int getId2() {
        // Returns a number for the top view's screenId: 600 gives 3 and 532 gives 10, while any
        // other id or an empty stack gives -1.
        if (this.viewStack.size() == 0) {
            return -1;
        }
        GameScreen gv = (GameScreen) this.viewStack.lastOrNull();
        switch (gv.screenId) {

            case 600:
                return 3;
            case 532:
                return 10;
        }
        return -1;
    }

    /**
     * The level GameplayView.startLevel picked (its level and position) when it opened the kitchen
     * of a cleared level.
     */
    public static int selectedLevel;
    public static int selectedPosition;

    /**
     * Set when the level picked had been viewed before.
     */
    public static boolean levelViewed;

    public PackScreen iapPackScreen;

    /**
     * True once this shop is the registered instance and is showing (door transition or loaded
     * views); the gameplay view then passes it input, updates and drawing.
     */
    public boolean isActive() {
        return instance == this && (loaded || isBusy());
    }

    /**
     * While the door transition has not opened the views yet, what lies beneath still shows.
     */
    public boolean drawsUnderlying() {
        return !ready;
    }

    /** After a purchase the coin balance changed: the upgrade screen re-checks what is affordable. */
    @Override
    public void refreshView() {
        if (upgradeScreen != null) {
            upgradeScreen.updateUpgradeAvailability();
        }
    }

    /**
     * Opens the pack offer of a pack sprite (its first data is the pack).
     */
    public void openIapPack(SpriteNode pack) {
        IapPack iapPack = IapPack.findPackById(((IapPack) pack.firstData).id);
        // The pack screen is built on first use and reused, rebound to each new pack; the pack is
        // looked up by the id of the sprite's first data before being queued.
        if (iapPackScreen == null) iapPackScreen = new PackScreen(531, this, "ScreenIAPPack");
        iapPackScreen.bindPack(iapPack, iapPack);
        setPendingView(iapPackScreen);
    }
}
