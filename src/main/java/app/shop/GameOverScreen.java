/*
 * Runs the end-of-level result panel: onUnload, which the constructor calls, builds the Spine
 * panel, bones, fonts, booster effects and optional widgets, and onResume re-reads the level
 * session and restarts the animations each time the screen is shown. Drawing places score, target
 * and level text on named bones of the main skeleton, and updateScreen keeps child skeletons
 * following those bones every frame. Pointer drags only start click animations on hit boxes, and
 * onAnimationComplete performs the navigation once each click animation finishes. onPause disposes
 * and nulls most resources, including the booster button list, so onUnload must rebuild them
 * before onResume or drawing runs again.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.EntityFilter;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.entities.Lifecycle;
import app.entities.ScreenOverlay;
import app.levelselect.AttemptsIndicator;
import app.levelselect.LevelSelectScreen;
import app.levelselect.LevelStartScreen;
import app.levelselect2.BoosterListener;
import app.levelselect2.BoosterSelection;
import app.levelselect2.LevelSelectBoosterButton;
import app.selvotec.CustomerActor;
import app.selvotec.SelvoTec;
import app.liveevent.LiveEvent;
import app.liveevent.LiveEventManager;
import app.liveevent.LiveEventWidget;
import app.liveevent.EventPlacement;
import app.screens.GameplayView;
import app.screens.LevelLeaderboardScreen;
import app.shop2.PurchaseFlow;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.collections2.ObjectMap;
import autocomplete.DebugManager;
import food.DdaManager;
import food.IapPack;
import food.TaskHud;
import food.TaskInfo;
import game.hud.GameHud;
import analytics.Analytics;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.EventDispatcher;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.LevelObjective;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SaveMeScreen;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.inputmapping.InputMapping;

import java.util.Iterator;
import com.taltavik.platform.SpineCompat;
import autocomplete.SpeedControllerWindow;

public class GameOverScreen extends GameScreen implements EntityFilter, BoosterListener, Callback {

    /**
     * Rewarded-ad callback built in onUnload; its onTick credits the extra coins, and onPause
     * drops it.
     */
    public Lifecycle adListener;

    /**
     * Static flag set by updateCoinFont: true when the collected count is below rewardAmount, and
     * it selects the "cross" or "tick" mark attachment.
     */
    public static boolean crossMark;
    /**
     * Static list recreated in onUnload and cleared in createBoosterButtons; a completed next
     * click passes it to PlayerSettings.giveAllRewards.
     */
    public static ObjectArrayList rewardList;
    /**
     * Static actor built by loadTutorial only for non-normal levels with a reward prefix; onPause
     * disposes and clears it.
     */
    public static CustomerActor tutorial;
    /**
     * Created only when the subscription feature is unlocked, so every use checks it for null;
     * rejects() opens the current subscription when it is tapped.
     */
    public SkeletonSprite subscriptionButton;

    // --- Main Animation & Layout ---
    public SpineAnimationPlayer mainAnim;
    /**
     * Maps screen points to bounding-box names on the main skeleton; pointer handlers compare
     * those names to choose a click animation.
     */
    public AnimatorImpl hitTester;
    public Bitmap background;
    /**
     * Recreated on each onResume; updateScreen copies victoryBone's world position and x scale
     * onto it every frame.
     */
    public SpineAnimationPlayer victorySpine;
    /**
     * Both booster spines use the shared VFX skeleton and are updated and drawn only while
     * boosterActive is true.
     */
    public SpineAnimationPlayer boosterBoneSpine;
    public SpineAnimationPlayer boosterVfxAnim;
    public Bone victoryBone;
    public Bone tagBone;

    // --- Characters ---
    public SpineAnimationPlayer sadCharacter;
    /**
     * Entry animations for the sad character; onAnimationComplete switches each entry to its
     * matching idle loop.
     */
    public static final int sadEnterAnim = PlatformService2.hashString("sadEnter");
    public static final int sadIdleAnim = PlatformService2.hashString("sadIdle");
    public static final int sadEnterUpgradeAnim = PlatformService2.hashString("sadEnter_upgrade");
    public static final int sadIdleUpgradeAnim = PlatformService2.hashString("sadIdle_upgrade");
    public static final int sadEnterBoosterAnim = PlatformService2.hashString("sadEnter_useBooster");
    public static final int sadIdleBoosterAnim = PlatformService2.hashString("sadIdle_useBooster");

    // --- Bones/Positioning ---
    public Bone leaderboardBone, currentLevelBone, coinBone, rewardsBone, attemptBone, textBone;
    public SkeletonSprite leaderboardButton;
    public BitmapFont coinFont;

    // --- Animation Definitions (IDs) ---
    public int nextClickAnim = PlatformService2.hashString("nextClick");
    public int levelClearEnterAnim = PlatformService2.hashString("levelClearEnter");
    public int levelClearPrimaryEnterAnim = PlatformService2.hashString("levelClearPrimaryEnter");
    public int levelClearEnterNoUpgradeAnim = PlatformService2.hashString("levelClearEnter_NoUpgrade");
    public int levelClearPrimaryEnterNoUpgradeAnim = PlatformService2.hashString("levelClearPrimaryEnter_NoUpgrade");
    public int levelClearIdleAnim = PlatformService2.hashString("levelClearIdle");
    public int levelClearIdleNoUpgradeAnim = PlatformService2.hashString("levelClearIdle_NoUpgrade");
    public int levelClearIdleRetryAnim = PlatformService2.hashString("levelClearIdle_retry");
    public int levelClearIdleRetryNoUpgradeAnim = PlatformService2.hashString("levelClearIdle_retry_NoUpgrade");
    public int levelClearExitAnim = PlatformService2.hashString("levelClearExit");
    public int closePressAnim = PlatformService2.hashString("closePress");
    public int upgradeClickAnim = PlatformService2.hashString("upgradeClick");
    public int watchAdsClickAnim = PlatformService2.hashString("watchAdsClick");
    public int defeatStarIdleAnim = PlatformService2.hashString("defeatStarIdle");

    // --- Booster & Special UI ---
    public ObjectArrayList<LevelSelectBoosterButton> buttons;
    public Bone boosterButtonBone;
    public Bone boosterActivateBone;
    /**
     * Drawn, positioned and touched only while non-null; renderTimerPanel reads its IapPack from
     * firstData to show the remaining offer time.
     */
    public SkeletonSprite timerPanel;
    public TaskHud taskPanel;
    public Bone liveEventBone;
    public LiveEventWidget levelFailEvent;

    // --- Reward State ---
    public int rewardAmount;
    /**
     * Set in createBoosterButtons to the level's sub-level description; playBoosterActivation
     * builds bone and animation names from it.
     */
    public String activeBoosterId;
    /**
     * Chosen by updateClearAnims; when the enter animation completes, the idle animation takes
     * over.
     */
    public int clearEnterAnim, clearIdleAnim;
    /**
     * Read from LevelManager in onUnload. Type 4 swaps the next button to "quit" and sends a next
     * click to level select, and types 1 and 2 get the attempts indicator.
     */
    public int levelType = 0;

    // --- Single Booster Mode (the "activated" booster VFX) ---
    public boolean boosterActive;
    /**
     * Hashes of "booster_<id>_enter/_idle/_exit", filled by playBoosterActivation for the current
     * activeBoosterId.
     */
    public int boosterEnterAnim, boosterIdleAnim, boosterExitAnim;
    /**
     * Replaced by the tutorial scale on activation; updateScreen applies boosterScale times
     * baseScale to the marker, which with the defaults gives 1.5 × 1 = 1.5, and baseScale alone to
     * the VFX.
     */
    public float boosterScale = 1.5f;
    public float baseScale = 1f;

    // --- State Flags ---
    public boolean retryMode, adRewarded, reviveHandled;
    /**
     * Makes dispose return at once if it is re-entered while running; it is reset at the end, so a
     * later dispose call runs again.
     */
    public boolean disposing = false;
    /**
     * Attempts indicator for level types 1 and 2 only. Once it is exhausted, the next button reads
     * "quit" and a next click leaves for level select.
     */
    public AttemptsIndicator doubleRewardOffer;

    /**
     * Picks enter and idle animations from two facts: whether a tertiary goal exists for the
     * current stars, and whether the upgrade button is both unlocked and enabled for this level.
     * For example, a goal with upgrade enabled gives levelClearEnterAnim, and retryMode without
     * upgrade gives levelClearIdleRetryNoUpgradeAnim. It reads retryMode, so it must be called
     * again after that flag changes.
     */
    private void updateClearAnims() {
        LevelObjective objective = LevelManager.getCurrentLevel().findTertiaryGoal(LevelManager.getCurrentStars());
        boolean upgradeUnlocked = LevelSelectScreen.isFeatureUnlocked("upgradeButton") && GameSettings.isUpgradeButtonLevel(false);
        if (objective != null) {
            clearEnterAnim = upgradeUnlocked ? levelClearEnterAnim : levelClearEnterNoUpgradeAnim;
        } else {
            clearEnterAnim = upgradeUnlocked ? levelClearPrimaryEnterAnim : levelClearPrimaryEnterNoUpgradeAnim;
        }

        if (retryMode) {
            clearIdleAnim = upgradeUnlocked ? levelClearIdleRetryAnim : levelClearIdleRetryNoUpgradeAnim;
        } else {
            clearIdleAnim = upgradeUnlocked ? levelClearIdleAnim : levelClearIdleNoUpgradeAnim;
        }
    }

    public GameOverScreen(int viewId, BaseGameView owner, String screenName) {
        super(viewId, owner, screenName);
        // onUnload builds hitTester, so the overlay is set up only after it, with the hit tester
        // the overlay needs.
        SoundManager.loadGuiSounds();
        onUnload();
        overlay = new ScreenOverlay();
        overlay.setup(hitTester, true);
    }

    public static void reset() {
    }

    @Override
    public void drawScreen(PolygonSpriteBatch spriteBatch) {
        GameMap.getInstance().paint2(spriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        GameHud.paint(spriteBatch, true);
        SpineAnimationPlayer.draw(spriteBatch, mainAnim.skeleton);

        if (doubleRewardOffer != null) {
            doubleRewardOffer.draw(spriteBatch, textBone);
            if (doubleRewardOffer.hidden) mainAnim.skeleton.setAttachment("highLight2", null);
            if (doubleRewardOffer.isExhausted()) mainAnim.skeleton.setAttachment("nextLevel", "quit");
        }

        if (levelType == 4) mainAnim.skeleton.setAttachment("nextLevel", "quit");

        if (overlay != null) overlay.draw(spriteBatch);

        // Meta users see the level title; others see the title and star count joined by a dash,
        // for example title "12" with 2 stars gives "12-2".
        String levelLabel = GameSettings.isMetaUser ? LevelManager.getLevelTitle() :
                LevelManager.getCurrentLevel().getTitle() + "-" + LevelManager.getCurrentStars();

        // Extra jobs show a fixed label; ordinary levels use the brown font, and type 4, hard and
        // super-hard levels use the white font.
        if (LevelManager.isExtraJob) {
            GameSettings.brownFont.drawOnBone(spriteBatch, "Extra Job", currentLevelBone);
        } else if (levelType != 4 && !LevelManager.isHardLevel() && !LevelManager.isSuperHardLevel()) {
            GameSettings.brownFont.drawOnBone(spriteBatch, levelLabel, currentLevelBone);
        } else {
            GameSettings.whiteFont.drawOnBone(spriteBatch, levelLabel, currentLevelBone);
        }

        String scoreText = "" + LevelSession.getScore();
        GameSettings.whiteFont.drawOnBone(spriteBatch, scoreText, rewardsBone);

        // scoreText is drawn once as the plain score at rewardsBone and then reused for the coin
        // readout. With both missions set, the bonus-mission round count wins here, as in
        // updateCoinFont.
        if (LevelManager.hasBonusMission()) scoreText = LevelSession.getRoundCount() + "";
        else if (LevelManager.hasHardMission()) scoreText = LevelSession.getBonusScore() + "";

        if (subscriptionButton != null) subscriptionButton.drawWithDebug(spriteBatch);

        // Collected count right-aligned 25 px left of the coin bone, "/" on the bone, and the
        // target 25 px right, so a collected count of 30 against 50 reads "30 / 50" in the success
        // or fail font.
        coinFont.drawRightAligned(spriteBatch, scoreText, coinBone.getWorldX() - 25, coinBone.getWorldY(), coinBone.getScaleX());
        GameSettings.whiteFont.drawOnBone(spriteBatch, "/", coinBone);
        GameSettings.whiteFont.drawVerticallyCentered(spriteBatch, rewardAmount + "", coinBone.getWorldX() + 25, coinBone.getWorldY(), coinBone.getScaleX());

        // Victory stars and the sad character are drawn after the panel so they appear over it.
        SpineAnimationPlayer.draw(spriteBatch, victorySpine.skeleton);
        SpineAnimationPlayer.draw(spriteBatch, sadCharacter.skeleton);

        if (leaderboardButton != null) leaderboardButton.drawWithDebug(spriteBatch);
        renderButtons(spriteBatch);

        if (tutorial != null) tutorial.render(spriteBatch);
        if (taskPanel != null) taskPanel.draw(spriteBatch);
        if (levelFailEvent != null) levelFailEvent.render(spriteBatch);

        // The marker and VFX spines are drawn only while boosterActive; the marker's exit
        // animation completing clears that flag.
        if (boosterActive) {
            SpineAnimationPlayer.draw(spriteBatch, boosterBoneSpine.skeleton);
            SpineAnimationPlayer.draw(spriteBatch, boosterVfxAnim.skeleton);
        }

        renderTimerPanel(spriteBatch);
    }

    @Override
    public void onPointerDown(int pointerId, int screenX, int screenY) {
    }

    @Override
    public void onPointerDrag(int pointerId, int screenX, int screenY) {
        if (taskPanel != null && taskPanel.isDone()) {
            taskPanel.onResize(screenX, screenY);
            return;
        }

        if (isAnyButtonPressed()) {
            return;
        }

        if (leaderboardButton != null && leaderboardButton.containsPoint(screenX, screenY)) {
            return;
        }

        String hitBox = hitTester.getBoxAt(screenX, screenY);
        // These checks run one after another, so the click animation that ends up playing belongs
        // to the last box whose name matches.
        if (hitBox.equals("restart_box")) {
            mainAnim.setAnimation(nextClickAnim, 1);
        }
        if (hitBox.equals("exit_box")) {
            mainAnim.setAnimation(levelClearExitAnim, 1);
        }
        if (hitBox.equals("close_box")) {
            mainAnim.setAnimation(closePressAnim, 1);
        }
        if (hitBox.equals("upgrade_box")) {
            mainAnim.setAnimation(upgradeClickAnim, 1);
        }
        // The earned coins are doubled by one rewarded video per screen.
        if (hitBox.equals("watchAds_box") && !adRewarded) {
            mainAnim.setAnimation(watchAdsClickAnim, 1);
        }
    }

    @Override
    public void onPointerUp(int pointerId, int screenX, int screenY) {
        if (isAnyButtonPressed()) return;
        if (boosterActive) {
            boosterBoneSpine.setAnimationLooping(LevelStartScreen.markNoFingerExitAnim, false);
            boosterVfxAnim.setAnimationLooping(boosterExitAnim, false);
        }
        String hitBox = hitTester.getBoxAt(screenX, screenY);
        if (subscriptionButton != null && subscriptionButton.containsPoint(screenX, screenY)) return;

        // With save data, releasing over this box stops a looping sound, shows the pressed upgrade
        // attachment and makes gameplay skip its intro.
        if (PlayerSettings.hasSaveData && hitBox.equals("boundingbox3")) {
            SoundManager.setSoundLooping(157, false);
            mainAnim.skeleton.setAttachment("upgradePressed", "upgradePressed");
            GameplayView.setSkipIntro(true);
        }

        // Only the first booster button containing the point handles it, and the method returns so
        // no later handling runs.
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).hitTest(screenX, screenY)) {
                GameEntity vfx = VFX.unlockAtVFX;
                if (vfx != null) {
                    vfx.setRemove(true);
                    VFX.unlockAtVFX = null;
                }
                buttons.get(i).handleTouch(screenX, screenY);
                return;
            }
        }

        if (timerPanel != null) {
            timerPanel.containsPoint(screenX, screenY);
        }
    }

    @Override
    public void onEnter() {
        for (int i = 0; i < buttons.size(); i++) {
            final LevelSelectBoosterButton btn = buttons.get(i);
            btn.refreshState();
            btn.refreshCountDisplay();
        }
    }

    @Override
    public void updateScreen() {
        if (levelFailEvent != null) levelFailEvent.update();

        if (timerPanel != null) {
            timerPanel.setPosition(boosterButtonBone.getWorldX(), boosterButtonBone.getWorldY());
            float ss = (mainAnim.skeleton.getRootBone()).getScaleX() * boosterButtonBone.getScaleX();
            timerPanel.skeleton.skeleton.getRootBone().setScale(ss);
            timerPanel.onUpdate();
        }

        if (taskPanel != null) {
            taskPanel.update();
        }

        if (subscriptionButton != null) subscriptionButton.onUpdate();
        if (overlay != null) overlay.update();
        if (tutorial != null) tutorial.update();

        // Every booster button is re-laid out at scale 1 and centred horizontally on the
        // activation VFX bone.
        for (int t = 0; t < buttons.size(); t++) {
            LevelSelectBoosterButton btn = buttons.get(t);
            btn.refreshLayout(1f);
            btn.centerX = boosterActivateBone.getWorldX();
        }

        // The panel is recentred each frame so it follows screen size changes, and the hit tester
        // is updated before the animation step.
        mainAnim.skeleton.setX(GameManager.screenWidth / 2);
        mainAnim.skeleton.setY(GameManager.screenHeight / 2);
        hitTester.update();
        mainAnim.update();

        // The sad character takes a shared scale from Glyph every frame rather than following a
        // bone.
        sadCharacter.skeleton.getRootBone().setScale(Glyph.characterScale);
        sadCharacter.update();

        // The victory stars are placed after mainAnim.update, so they use this frame's bone
        // transform.
        victorySpine.skeleton.setX(victoryBone.getWorldX());
        victorySpine.skeleton.setY(victoryBone.getWorldY());
        victorySpine.skeleton.getRootBone().setScale(victoryBone.getScaleX());

        // The leaderboard button sits on its bone at a fixed root scale of 1.5.
        if (leaderboardButton != null) {
            leaderboardButton.setPosition(leaderboardBone.getWorldX(), leaderboardBone.getWorldY());
            leaderboardButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            leaderboardButton.onUpdate();
        }

        if (boosterActive) {
            boosterBoneSpine.skeleton.getRootBone().setScale(boosterScale * baseScale);
            boosterBoneSpine.update();
            boosterVfxAnim.skeleton.getRootBone().setScale(baseScale);
            boosterVfxAnim.update();
        }
    }

    @Override
    public void onKeyEvent(int keyCode, String unicodeChar) {
    }

    public final void handleTimerEvent(SpriteNode node) {
        BaseGameView owner = this.owner;
        if (owner instanceof GameplayView) {
        } else if (owner instanceof LevelSelectScreen) {
        }
    }

    @Override
    public boolean accepts(SpriteNode node) {
        return false;
    }

    @Override
    public boolean rejects(SpriteNode node) {
        if (subscriptionButton != null && node == subscriptionButton) {
            owner.showCurrentSubscription(screenName, false);
        } else if (node == timerPanel) {
            handleTimerEvent(node);
        } else if (leaderboardButton != null && node == leaderboardButton) {
            LevelLeaderboardScreen.selectedLevel = LevelManager.getCurrentLevel().getIndex();
            GameSettings.changeViewInternal(531);
        }
        return false;
    }

    @Override
    public void onCommand(int commandId, int argument, String[] argv) {
        if (commandId == 2006) {
            if (argument == 0) PurchaseFlow.resolveCount("CashPack2", 100, 2);
        }
    }

    /**
     * Runs only for an unlocked infinity booster and never while the level-select tutorial is
     * active. For id X it reads bone "Booster_X" and hashes "booster_X_enter", "_idle" and
     * "_exit". The marker sits at that bone plus the tutorial offset, and the VFX sits at screen
     * centre; both enter animations chain into idle loops in onAnimationComplete.
     */
    public void playBoosterActivation() {
        if (LevelSelectScreen.isBoosterUnlocked(activeBoosterId)) {
            if (PlayerSettings.isInfinityBooster(activeBoosterId)) {
                if (LevelSelectScreen.tutorialActive) return;
                boosterActive = true;

                String boneName = "Booster_" + activeBoosterId;
                Bone boosterBone = mainAnim.skeleton.findBone(boneName);
                boosterEnterAnim = PlatformService2.hashString("booster_" + activeBoosterId + "_enter");
                boosterIdleAnim = PlatformService2.hashString("booster_" + activeBoosterId + "_idle");
                boosterExitAnim = PlatformService2.hashString("booster_" + activeBoosterId + "_exit");

                LevelSelectScreen.setTutorialOffset("boosterButton");
                boosterScale = LevelSelectScreen.getTutorialScale();
                Vector32 offset = LevelSelectScreen.getTutorialPosition();

                boosterBoneSpine.setAnimationLooping(LevelStartScreen.markNoFingerEnterAnim, false);
                boosterBoneSpine.skeleton.setPosition(boosterBone.getWorldX() + offset.x, boosterBone.getWorldY() + offset.y);
                boosterBoneSpine.skeleton.getRootBone().setScale(boosterScale);

                boosterVfxAnim.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                boosterVfxAnim.setAnimationLooping(boosterEnterAnim, false);
                // A single update poses the VFX before its first draw.
                boosterVfxAnim.update();
            }
        }
    }

    @Override
    public void onUnload() {
        buttons = new ObjectArrayList<>();
        rewardList = new ObjectArrayList();
        levelType = LevelManager.getLevelType();

        GameAssets.loadGameOverAssets();

        mainAnim = new SpineAnimationPlayer(this, GameAssets.levelClearScreenSkeleton);
        hitTester = new AnimatorImpl(mainAnim.skeleton);

        // The panel is centred and updated before later bones are looked up and used for layout.
        mainAnim.skeleton.setX(GameManager.screenWidth / 2);
        mainAnim.skeleton.setY(GameManager.screenHeight / 2);

        boosterButtonBone = mainAnim.skeleton.findBone("boosterButton");
        liveEventBone = mainAnim.skeleton.findBone("liveEventIcon");

        mainAnim.update();
        mainAnim.update();

        boosterActivateBone = mainAnim.skeleton.findBone("boosterActivateVFX");
        tagBone = mainAnim.skeleton.findBone("tag");

        GameAssets.loadVfx(false);
        boosterBoneSpine = new SpineAnimationPlayer(this, GameAssets.vfxSkeleton);
        boosterVfxAnim = new SpineAnimationPlayer(this, GameAssets.vfxSkeleton);

        // loadLevelRewards must run before updateCoinFont, which compares against rewardAmount,
        // and both set attachments on mainAnim, so they follow its creation.
        loadLevelRewards();
        updateClearAnims();
        updateCoinFont();

        mainAnim.setAnimationLooping(clearEnterAnim, true);

        GameAssets.loadPlayerGuiSkeleton();

        // The character starts at a quarter-and-a-bit of screen width, for example 1080 / 4.5 =
        // 240, and at the screen height.
        sadCharacter = new SpineAnimationPlayer(this, GameAssets.playerGuiSkeleton);
        sadCharacter.skeleton.setPosition(GameManager.screenWidth / 4.5f, GameManager.screenHeight);
        sadCharacter.update();

        leaderboardBone = mainAnim.skeleton.findBone("leaderboard");
        currentLevelBone = mainAnim.skeleton.findBone("currentLevel");
        coinBone = mainAnim.skeleton.findBone("coin");
        rewardsBone = mainAnim.skeleton.findBone("rewards");
        attemptBone = mainAnim.skeleton.findBone("attemptBone");
        textBone = mainAnim.skeleton.findBone("text");

        // The leaderboard button exists only once the one-based level number reaches
        // LevelLeaderboardScreen.unsetValue; every use of it below checks for null.
        if (LevelManager.getCurrentLevel().getIndex() + 1 >= LevelLeaderboardScreen.unsetValue) {
            GameAssets.loadLevelSelectButtons();
            leaderboardButton = SkeletonSprite.createSkeleton(127,
                    new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton),
                    100f, 100f,
                    new String[]{"leadboard", "leadboard", "leadboardPreassed",
                            "leadboardPreassed"},
                    this);
        }

        int buttonBase = LevelSelectScreen.hudBaseX;
        int buttonMax = LevelSelectScreen.hudBaseY;
        // The subscription button is placed at the level-select HUD base coordinates and only when
        // that feature is unlocked.
        if (LevelSelectScreen.isFeatureUnlocked("subscriptionButton")) {
            subscriptionButton = GameSettings.createSubscriptionButton(buttonBase, buttonMax, this, this);
        }

        adListener = new Lifecycle() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            // With a score of 40, the player is credited 40 coins, the source is reported, the
            // session score becomes 80, and adRewarded turns true so the watch-ads box no longer
            // animates.
            @Override
            public void onTick() {
                int earnedCoins = LevelSession.getScore();

                PlatformService2.showMessageBox(1, "Congratulations", "Congratulations!! You earned " + earnedCoins + " extra Coins.");
                Currency.addAmount(earnedCoins, 1);
                Currency.reportCurrencySource("currencyRegular", earnedCoins, "ScreenGameOverAdReward",
                        LevelInfo.buildLevelId());
                LevelSession.setScore(earnedCoins * 2);
                setRewardReceived(GameOverScreen.this, true);
            }
        };

        // The task panel is created only once the last unlocked level is past TaskInfo.MAX_LEVEL.
        if (LevelManager.getLastUnlockedLevel() > TaskInfo.MAX_LEVEL) {
            taskPanel = new TaskHud(mainAnim.skeleton.findBone("task"));
        }

        ObjectArrayList<LiveEvent> activeEvents = LiveEventManager.getPlayableActiveEvents();
        // Each participating event replaces levelFailEvent, so the last one in the list is kept; a
        // failure on one event is printed and the loop goes on.
        for (int i = 0; activeEvents != null && i < activeEvents.size(); i++) {
            try {
                LiveEvent event = activeEvents.get(i);
                if (event == null || !event.isParticipating()) continue;
                EventPlacement entry = event.getDefinitionEntry("levelFail");
                levelFailEvent = new LiveEventWidget(entry, event, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The tutorial is loaded last because it anchors to tagBone, which is looked up earlier.
        loadTutorial();
    }


    @Override
    public void onKeyDown(int keyCode) {
        if (overlay != null) {
            overlay.keyDown(keyCode);
            // For this key code with a touch target, the key press is replayed as a drag at the
            // target's screen point, reusing the hit-box feedback path.
            if (keyCode == 118 && overlay.getTouchTarget() != null) {
                onPointerDrag(0, (int) overlay.getTouchTarget().getScreenX(),
                        (int) overlay.getTouchTarget().getScreenY());
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        if (overlay != null) {
            overlay.keyUp(keyCode);
            // The matching key release is replayed as a pointer up at the same point, so keyboard
            // selection completes like a touch.
            if (keyCode == 118 && overlay.getTouchTarget() != null) {
                onPointerUp(0, (int) overlay.getTouchTarget().getScreenX(),
                        (int) overlay.getTouchTarget().getScreenY());
            }
        }
    }

    @Override
    public void onViewportChanged(int newWidth, int newHeight) {
        // Only the overlay reacts to viewport changes; the panel is recentred in updateScreen
        // anyway.
        if (overlay != null) overlay.viewportChanged(newWidth, newHeight);
    }

    @Override
    public void onShow() {
        if (taskPanel != null) taskPanel.isDone();
    }

    @Override
    public void onComplete(IapPack product) {
        String rewardKey = extractMiddle(product.packId);
        if (!rewardKey.isEmpty()) {
            onBoosterUsed(rewardKey);
            timerPanel = null;
        }
    }

    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (hitTester != null) hitTester.clear();
        hitTester = null;
        if (background != null) background.dispose();
        background = null;
        if (mainAnim != null) mainAnim.dispose();
        mainAnim = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int anim) {
        if (anim == LevelStartScreen.markNoFingerEnterAnim) {
            boosterBoneSpine.setAnimationLooping(LevelStartScreen.markNoFingerIdleAnim, true);
        } else if (anim == LevelStartScreen.markNoFingerExitAnim) boosterActive = false;

        if (anim == boosterEnterAnim) boosterVfxAnim.setAnimationLooping(boosterIdleAnim, true);

        if (anim == sadEnterBoosterAnim) {
            sadCharacter.setAnimationLooping(sadIdleBoosterAnim, true);
        } else if (anim == sadEnterAnim) {
            sadCharacter.setAnimationLooping(sadIdleAnim, true);
        } else if (anim == sadEnterUpgradeAnim) {
            sadCharacter.setAnimationLooping(sadIdleUpgradeAnim, true);
        }

        // The watch-ads click opens the rewarded ad and returns early, so no navigation below runs
        // for it.
        if (anim == watchAdsClickAnim) {
            GameSettings.showRewardedAdWithListener("DoubleEarnedReward", adListener, "GameOverScrn-DoubleEarnedReward");
            return;
        }
        if (reviveHandled) reviveHandled = false;

        // After the enter animation, the idle animation loops without end, and a random roll may
        // start the booster activation effect.
        if (anim == clearEnterAnim) {
            mainAnim.setAnimation(clearIdleAnim, -1);
            if (rollBoosterChance()) playBoosterActivation();
        }

        // Next leaves for level select when the level is type 4 or the attempts are used up.
        // Otherwise it pops the view, changes view, grants the reward list, and sets the flag that
        // keeps boosters for the next start.
        if (anim == nextClickAnim) {
            if (levelType == 4 ||
                    (doubleRewardOffer != null && doubleRewardOffer.isExhausted())) {
                goToLevelSelect();
            } else {
                owner.popView();
                GameSettings.changeViewInternal(500);
                PlayerSettings.giveAllRewards(rewardList);
                PlayerSettings.setSkipNextBoosterClear(true);
            }
        } else if (anim == levelClearExitAnim) {
            goToLevelSelect();
        } else if (anim == closePressAnim) {
            goToLevelSelect();
        } else if (anim == upgradeClickAnim) {
            // Non-meta users go to level select, while meta users save with a success flag and the
            // one-based level number.
            if (!GameSettings.isMetaUser) goToLevelSelect();
            else GameplayView.onSaveDone(true,
                    LevelManager.getCurrentLevel().getIndex() + 1,
                    LevelManager.getCurrentStars(), screenName);
        }
    }

    @Override
    public void onResume() {
        createBoosterButtons();

        if (LevelManager.isLevel33()) LevelManager.resetCurrentLevelType();
        if (BoosterSelection.isPending()) BoosterSelection.clearPending();

        LiveEventManager.advanceActiveEvents();
        if (tutorial != null) tutorial.setHidden(true);

        // Flags are cleared before the rewards, clear animations and coin font are recomputed, so
        // a previous visit's retry or booster state does not leak in.
        boosterActive = false;
        retryMode = false;
        loadLevelRewards();
        updateClearAnims();
        updateCoinFont();

        InputMapping.setEnabled(true);
        PlayerSettings.loadLives();
        SoundManager.resumeAllSounds();
        MusicManager.requestDefaultFade();
        SoundManager.setSoundLooping(151, false);

        // The enter animation plays once here, unlike the looping start in onUnload; its
        // completion moves to the idle animation.
        mainAnim.setAnimation(clearEnterAnim, 1);
        mainAnim.skeleton.setX(GameManager.screenWidth / 2);
        mainAnim.skeleton.setY(GameManager.screenHeight / 2);
        mainAnim.update();
        mainAnim.update();

        // The victory stars get a fresh player each visit and start centred until updateScreen
        // moves them to victoryBone.
        victoryBone = mainAnim.skeleton.findBone("victoryBone");
        victorySpine = new SpineAnimationPlayer(this, GameAssets.victoryStarSkeleton);
        victorySpine.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        victorySpine.setAnimationLooping(Glyph.victoryAnim, false);
        victorySpine.update();

        if (subscriptionButton != null) subscriptionButton.resetState();

        PlayerSettings.resetSessionFlags();
        PlayerSettings.save();

        LevelManager.getCurrentLevel().setScreenFlag(true);

        // the level-clear screen (404) is this screen too: a clear ends the level as a win
        boolean levelWin = this instanceof LevelClearScreen;
        DdaManager.onLevelEnd(levelWin);

        LevelSelectScreen.isFeatureUnlocked("upgradeButton");

        SpeedControllerWindow.logLevelEnd(LevelManager.getCurrentLevel().getIndex() + 1);
        if (!levelWin) SpeedControllerWindow.logLevelFail(LevelManager.getCurrentLevel().getIndex() + 1, LevelManager.getCurrentStars());

        // Chooses the booster-themed or plain sad entry from the first booster kept for the
        // current save-me place and the player's booster status.
        String keptBoosterId = SaveMeScreen.getFirstBooster(SaveMeScreen.currentPlace);
        if (keptBoosterId != null && (LevelSelectScreen.isBoosterUnlocked(keptBoosterId)
                && !PlayerSettings.hasBooster(keptBoosterId)
                || !PlayerSettings.isInfinityBooster(keptBoosterId))) {
            sadCharacter.setAnimationLooping(sadEnterBoosterAnim, false);
        } else {
            sadCharacter.setAnimationLooping(sadEnterAnim, false);
        }

        sadCharacter.update();
        sadCharacter.update();

        // For the booster entry, retry mode switches the idle animation to its retry variant, and
        // the kept booster is shown on the character's "boosters" slot.
        if (sadCharacter.loopsPlayed == sadEnterBoosterAnim) {
            retryMode = true;
            updateClearAnims();
            SpineCompat.setAttachmentSafe(sadCharacter.skeleton, "boosters", keptBoosterId);
        }

        timerPanel = null;

        // The level, difficulty labels, attempt count, objective, balances and unlocked level are
        // gathered, but the Level_Fail event is sent only when the level was not won. Any
        // exception is logged and does not stop the resume.
        try {
            ObjectMap<String, Object> data = new ObjectMap();
            data.put("level", LevelInfo.buildLevelId() + "");
            data.put("currentDDA", DdaManager.buildDdaLabel(DdaManager.ddaState) + "");
            data.put("usertype", DdaManager.buildDdaLabel(DdaManager.lowestDda) + "");
            data.put("attempt", PlayerSettings.getLevelAttempts(LevelManager.getCurrentLevel(), LevelManager.getCurrentStars()));

            if (LevelManager.getCurrentLevel() != null) {
                data.put("levelObjective",
                        LevelManager.getCurrentLevel().getSubLevelDescription(LevelManager.getCurrentStars()));
            }
            data.put("currency", Currency.getBalance(1) + "");
            data.put("currencyPremium", Currency.getBalance(0) + "");
            data.put("unlockedLevel", LevelManager.getLastUnlockedLevel());
            if (!levelWin) Analytics.logEvent("Level_Fail", data, false);
        } catch (Exception ex) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }

        doubleRewardOffer = null;

        if (levelType == 1 || levelType == 2) {
            // The attempt icons are loaded with the level start panel, which leaving the map released
            GameAssets.loadLevelStartPanel();
            // Attempts done and the maximum come from the variation for the level type; the bar is
            // hidden when that variation says not to show it.
            SelvoTec info = SelvoTec.getVariationForType(LevelManager.getLevelType());
            int maxAttempts = info.maxAttempts;
            int attemptsDone = SelvoTec.getHardLevelAttemptsDone();
            doubleRewardOffer = new AttemptsIndicator(attemptBone, attemptsDone, maxAttempts);
            doubleRewardOffer.hidden = !info.showAttemptsBar;
        }

        // The task panel refreshes its task and replays its entry each visit.
        if (taskPanel != null) {
            taskPanel.refreshTask();
            taskPanel.playEnterAnimation();
        }

        if (tutorial != null) {
            tutorial.skeleton.setAnimationLooping(tutorial.enterAnim, false);
            tutorial.setHidden(false);
        }
    }

    @Override
    public void onPause() {
        if (subscriptionButton != null) subscriptionButton.dispose();
        subscriptionButton = null;

        if (taskPanel != null) taskPanel.dispose();
        taskPanel = null;

        if (hitTester != null) hitTester.dispose();
        hitTester = null;
        if (background != null) background.dispose();
        background = null;
        if (mainAnim != null) mainAnim.dispose();
        mainAnim = null;
        if (boosterBoneSpine != null) boosterBoneSpine.dispose();
        boosterBoneSpine = null;
        if (boosterVfxAnim != null) boosterVfxAnim.dispose();
        boosterVfxAnim = null;
        adListener = null;

        if (victorySpine != null) victorySpine.dispose();
        victorySpine = null;
        victoryBone = null;

        if (tutorial != null) tutorial.dispose();
        tutorial = null;
        tagBone = null;

        if (sadCharacter != null) sadCharacter.dispose();
        sadCharacter = null;
        if (leaderboardButton != null) leaderboardButton.dispose();
        leaderboardButton = null;
        rewardsBone = null;
        coinBone = null;
        currentLevelBone = null;
        leaderboardBone = null;
        coinFont = null;
        for (int i = 0; buttons != null && i < buttons.size(); i++) {
            LevelSelectBoosterButton btn = buttons.get(i);
            if (btn != null) btn.dispose();
        }
        buttons = null;

        // Last, this screen is dispatched to the event dispatcher with a null payload.
        EventDispatcher.dispatch(this, null, false);
    }

    @Override
    public void onLoad() {
    }

    /**
     * Normal levels and levels without a reward prefix get no tutorial; otherwise an actor
     * anchored at tagBone is built and posed once.
     */
    public final void loadTutorial() {
        if (LevelManager.isNormalLevel()) return;
        String prefix = LevelManager.getLevelTypeReward();
        if (prefix == null || prefix.equals("")) return;
        tutorial = new CustomerActor(prefix, tagBone, "levelClear_");
        tutorial.update();
    }

    /**
     * The target comes from the primary goal. A percent goal takes that share of the session
     * attempts, for example 50 × 60 / 100 = 30; a plain goal multiplies by the global multiplier,
     * so 20 × 2 = 40. Either result is then scaled by the session time scale, for example 30 × 1.5
     * = 45, and each cast truncates.
     */
    public final void loadLevelRewards() {
        LevelObjective objective = LevelManager.getCurrentLevel().findTertiaryGoal(LevelManager.getCurrentStars());
        if (objective != null) {
            String displayName = objective.name;
            // The objective and primary attachments are named after the goals, so the skeleton
            // needs attachments with those names.
            mainAnim.skeleton.setAttachment("objective", displayName);
        }

        LevelObjective primary = LevelManager.getCurrentLevel().findPrimaryGoal(LevelManager.getCurrentStars());
        String primaryName = primary.name;
        int primaryAmount = primary.amount;
        if (primary.isPercent) {
            rewardAmount = (int) (primaryAmount * LevelSession.getAttempts() / 100f);
        } else {
            rewardAmount = (int) (primaryAmount * GameSettings.getGlobalObjectivesMultiplier());
        }

        rewardAmount = (int) (rewardAmount * LevelSession.getTimeScale());
        mainAnim.skeleton.setAttachment("primary", primaryName);
    }

    public final void createBoosterButtons() {
        // Both lists are cleared first, so calling this again replaces the buttons rather than
        // adding to them.
        buttons.clear();
        rewardList.clear();
        Iterator iterator = mainAnim.skeleton.getBones().iterator();
        while (iterator.hasNext()) {
            Bone bone = (Bone) iterator.next();
            String boneName = bone.getData().getName();
            if (boneName.contains("Booster_")) {
                // Bone "Booster_X" gives booster id "X". activeBoosterId is reassigned to the same
                // level value for each matching bone, and only the matching unlocked booster
                // starts selected.
                String boosterId = boneName.replace("Booster_", "");
                LevelSelectBoosterButton button = new LevelSelectBoosterButton(GameAssets.levelStartBoostersSkeleton, bone, boosterId, owner);
                button.setListener(this);
                button.setSource("gameOverScreen");
                // Preselect the level's suggested booster when it is unlocked
                if ((activeBoosterId = LevelManager.getCurrentLevel().getSubLevelDescription(LevelManager.getCurrentStars())).equals(boosterId)
                        && LevelSelectScreen.isBoosterUnlocked(boosterId)) {
                    button.setSelected(true, false);
                } else {
                    button.setSelected(false, false);
                }
                buttons.add(button);
            }
        }
    }

    public final void updateCoinFont() {
        // With a bonus mission, round count 3 against target 5 is below target, so it gets the
        // fail font and a cross.
        int collected = LevelManager.hasBonusMission() ? LevelSession.getRoundCount()
                : LevelManager.hasHardMission() ? LevelSession.getBonusScore() : LevelSession.getScore();
        // rewardAmount is compared here, so loadLevelRewards must run first. A collected count
        // equal to the target already counts as success, and the goal's mark is a tick.
        if (collected >= rewardAmount) {
            coinFont = GameSettings.successFont;
            crossMark = false;
        } else {
            coinFont = GameSettings.failFont;
            crossMark = true;
        }
        String statusAnim = crossMark ? "cross" : "tick";
        mainAnim.skeleton.setAttachment("mark", statusAnim);
    }

    public final String extractMiddle(String inputText) {
        // Any id without exactly three parts, such as "a_b", yields an empty string, which
        // onComplete treats as no booster.
        String[] buttonparts = inputText.split("_");
        if (buttonparts.length == 3) {
            return buttonparts[1];
        }
        return "";
    }

    public final boolean isAnyButtonPressed() {
        // Null-safe, so it returns false after onPause has cleared the list.
        for (int i = 0; buttons != null && i < buttons.size(); i++) {
            if (buttons.get(i).isClicked()) return true;
        }
        return false;
    }

    @Override
    public void onBoosterUsed(String boosterKey) {
        // A "Booster Purchased" effect is shown on the GUI layer above screens, when the effect
        // could be created.
        VFX vfx = VFX.createVFX(VFX.PURCHASED, GameManager.screenWidth / 2, GameManager.screenHeight * 0.5f, false, 1, null);
        if (vfx != null) {
            vfx.setDisplayText("Booster Purchased");
            vfx.drawOnGUILayerOnTopOfScreens = true;
        }

        // Every button refreshes, and the one whose booster matches the key is selected.
        for (int i = 0; i < buttons.size(); i++) {
            final LevelSelectBoosterButton btn = buttons.get(i);
            btn.refreshState();
            if (btn.booster.equals(boosterKey)) btn.select();
            btn.refreshCountDisplay();
        }
    }

    @Override
    public void onBoosterAdClosed(String boosterKey) {
    }

    public final void renderButtons(PolygonSpriteBatch spriteBatch) {
        // Two passes draw all buttons first, then all counts, so no button covers another's count.
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).render(spriteBatch, 1f);
        }
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).renderCounts(spriteBatch, 1f);
        }
    }

    public final void renderTimerPanel(PolygonSpriteBatch spriteBatch) {
        // An offer that is purchased or expired hides the panel. Otherwise, a null remaining time
        // hides the time attachment, and a non-null one shows it with the text on the panel's time
        // bone.
        if (timerPanel != null) {
            IapPack pack = IapPack.findPackById(((IapPack) timerPanel.firstData).packId);
            if (!pack.isPurchased() && !pack.isExpired()) {
                String remainingTime = pack.getRemainingTimeText();
                SkeletonSprite panel = timerPanel;
                panel.drawWithDebug(spriteBatch);
                if (remainingTime == null) {
                    SpineCompat.setAttachmentSafe(panel.skeleton.skeleton, "timePanel", null);
                } else {
                    SpineCompat.setAttachmentSafe(panel.skeleton.skeleton, "timePanel", "timePanel");
                    GameSettings.whiteFont.drawOnBone(spriteBatch, remainingTime, panel.timeBone);
                }
            } else {
                timerPanel.visible = false;
            }
        }
    }

    public final void goToLevelSelect() {
        // Saves with a failure flag and the one-based level number; every exit to level select
        // goes through here.
        GameplayView.onSaveDone(false,
                LevelManager.getCurrentLevel().getIndex() + 1,
                LevelManager.getCurrentStars(), screenName);
    }

    public final boolean rollBoosterChance() {
        // True when a draw from randomIntRange(1, 101) is at most ddaSuccessChance, so a higher
        // chance passes more often.
        return PlatformService2.randomIntRange(1, 101) <= LevelStartScreen.ddaSuccessChance;
    }

    public static void setRewardReceived(GameOverScreen screen, boolean received) {
        // Static setter used by the ad listener's anonymous class to mark this screen as rewarded.
        screen.adRewarded = received;
    }

    /**
     * Boosters picked on this screen for the next try; LevelSelectBoosterButton adds and removes
     * them while this screen (405) is on top.
     */
    public static ObjectArrayList boosterList = new ObjectArrayList();
}

