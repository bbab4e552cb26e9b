/*
 * Builds, updates, draws and tears down the in-level heads-up display, all held in static fields.
 * It combines a main Spine skeleton whose named bones anchor the counters and the combo ring, a
 * flag skeleton used for hurry-up and level end, coin and gem counter skeletons, a row of five
 * booster buttons, one objective panel per level goal, and an optional super-serve button with a
 * cooldown ring. init creates the players, lists and bones that update, paint, paintOverlay and
 * onTap later read; deallocate disposes and nulls them again. update advances every player, drops
 * finished transitions, re-checks the primary goal and turns a pending level end into either the
 * flag or a failure. The listener from createSkeletonListener chains animations: each enter moves
 * on to its idle, each exit to blank, and a finished flag enter finishes the level.
 */
package game.hud;

import app.collections.EntityFilter;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SkeletonListener;
import device.DeviceUtils;
import app.levelselect.LevelSelectScreen;
import app.levelselect2.BoosterListener;
import app.levelselect2.LevelSelectBoosterButton;
import app.levelselect2.SuperServeManager;
import app.selvotec.SelvoTec;
import app.liveevent.LiveEventManager;
import app.objects.SkeletonHolder;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.shop.Callback;
import app.shop2.DurationFormat;
import app.economy.PlayerEntity;
import app.economy.PlayerSettings;
import app.economy.Currency;
import autocomplete.DebugManager;
import autocomplete.ToastNotifier;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.LevelObjective;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectivePanel;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.CookingStation;
import food.WaitingCustomer;
import food.CustomerSpawner;
import food.FoodOrder;
import food.IapPack;
import food.TaskInfo;
import food.TutorialManager;

/**
 * Every field and most methods are static. The single instance that init creates is registered as
 * each booster button's listener, so that onBoosterUsed and onComplete can reach the shared button
 * list.
 */
public class GameHud implements BoosterListener, Callback {

    /**
     * Animation ids are hashes of the animation names. They are compared with a player's
     * animationIndex to tell which animation is running, and the listener compares them with the
     * id of a completed animation to choose the next one.
     */
    public static final int blankAnim = PlatformService2.hashString("blank");
    public static int enterAnim = PlatformService2.hashString("enter");
    public static int idleAnim = PlatformService2.hashString("idle");
    public static int exitAnim = PlatformService2.hashString("exit");
    public static int enterBonusAnim = PlatformService2.hashString("enter_bonus");
    public static int idleBonusAnim = PlatformService2.hashString("idle_bonus");
    public static int exitBonusAnim = PlatformService2.hashString("exit_bonus");
    public static int flagEnterAnim = PlatformService2.hashString("flagEnter");
    public static int flagIdleAnim = PlatformService2.hashString("flagIdle");
    public static int flagBlankAnim = PlatformService2.hashString("flagBlank");
    public static int hurryUpAnim = PlatformService2.hashString("hurryUp");
    public static int coinEnterAnim = PlatformService2.hashString("coin_enter");
    public static int coinIdleAnim = PlatformService2.hashString("coin_idle");
    public static int coinExitAnim = PlatformService2.hashString("coin_exit");
    public static int gemEnterAnim = PlatformService2.hashString("gem_enter2");
    public static int gemIdleAnim = PlatformService2.hashString("gem_idle2");
    public static int gemExitAnim = PlatformService2.hashString("gem_exit2");
    public static SpineAnimationPlayer hudPlayer;
    public static AnimatorImpl hudAnimator;
    public static Bone secondaryCountBone;
    public static Bone scoreBone;
    public static Bone primaryBarBone;
    public static Bone comboBone;
    /**
     * Attempts still available on a hard or super-hard level. initAttemptCount computes it and
     * clamps it at zero, and it is drawn on attemptCountBone.
     */
    public static int attemptsLeft = 0;
    public static Bone attemptCountBone;
    public static SpineAnimationPlayer flagPlayer;
    public static Bone flagBone;
    /**
     * Whether the primary goal's progress has reached its target. checkObjectiveReached recomputes
     * it on every update, and it decides between the flag and a failure when a level end is
     * pending.
     */
    public static boolean objectiveReached;
    public static boolean pauseButtonActive;
    public static SpriteNode pauseButton;
    public static BoosterGrid boosterGrid;
    public static SkeletonSprite superServeButton;
    public static Bitmap superServeRing;
    public static Bitmap superServeFill;
    public static Bone superServeBarBone;
    public static Bone superServeText1Bone;
    public static Bone superServeText2Bone;
    /**
     * Set while the super-serve button may not be used. A tap then only plays a sound;
     * useSuperServe sets it and resetSuperServe clears it.
     */
    public static boolean superServeLocked;
    /**
     * Angle in degrees of the cooldown fill arc. paintSuperServe eases it toward the charge and
     * keeps it between 2 and 359.999, and init and useSuperServe restart it at 2.
     */
    public static float superServeFillAngle;
    /**
     * Each state array holds four state names and is handed to the super-serve SkeletonSprite.
     * setStateIndex(0) selects the first entry.
     */
    public static String[] superServeActiveStates = {"superServeActive", "superServeActive", "superServeActive_click", "superServeActive_click"};
    public static String[] superServeWaitStates = {"superServeWait", "superServeWait", "superServeWait_click", "superServeWait_click"};
    /**
     * The locked set contains "superServeBeatLevel". While the button's animation is that one,
     * paintSuperServe writes how many levels remain before the button activates.
     */
    public static String[] superServeLockedStates = {"superServeLock", "superServeLock", "superServeBeatLevel", "superServeLockBeatLevel"};
    public static float superServeX = 0.0f;
    public static String[] superServeOnceStates = {"superServeLock", "superServeLock", "superServeOnce", "superServeOnce"};
    public static float superServeY = 0.0f;
    /**
     * The glow set is chosen at init only when SuperServeManager asks for the glow effect, and
     * useSuperServe then clears that request.
     */
    public static String[] superServeGlowStates = {"superServeEnterGlow", "superServeGlow", "superServeActive_click", "superServeActive_click"};
    public static float boosterScale = 0.0f;
    public static SpriteNode debugNextButton = null;
    public static float boosterLabelScale = 0.0f;
    public static SpriteNode debugGameOverButton = null;
    public static SpriteNode debugSaveMeButton = null;
    /**
     * Centre of the booster board image, from which paintOverlay and renderBoard subtract half the
     * image size.
     */
    public static int boosterBoardX = 0;
    public static SpriteNode debugCompleteTaskButton = null;
    public static int boosterBoardY = 0;
    public static Bone secondaryBone;
    /**
     * Buttons in the same order as boosterNames in init. update pairs each button with the
     * boosterPositions entry at the same index.
     */
    public static ObjectArrayList boosterButtons;
    public static ObjectArrayList objectivePanels;
    public static int currentEnterAnim;
    /**
     * Active ServeTransition objects. While any exist, isBlocking is true and paintOverlay dims
     * the screen behind them. update removes each one once shouldRemove reports true.
     */
    public static ObjectArrayList transitions;
    public static int currentIdleAnim;
    /**
     * Maps each objective panel to the hud bone named after its goal. updateBoosterBones and
     * releaseBoosterBones read it.
     */
    public static PropertyMap panelBones;
    public static int currentExitAnim;
    public static Bitmap comboCircle;
    public static Bone comboBarBone;
    /**
     * Fill fraction from 0 to 1 for the primary progress bar. progressShown moves 10% of the
     * remaining gap toward progressTarget on each paint, so the bar slides rather than jumps.
     */
    public static float progressTarget = 0.0f;
    public static float progressShown = 0.0f;
    public static Bone gemBone;
    public static Bone coinBone;
    /**
     * Chosen in init from the restaurant's useHorizontalBoosterPanel. It selects the horizontal
     * booster row layout and its scales.
     */
    public static boolean boardRotated = false;
    public static float boardScale = 0.5f;
    public static float superServeScale = 0.5f;
    public static Bone primaryBone;
    public static Bone secondaryCountBoneRef;
    public static Bone tertiaryBone;
    /**
     * Progress counters for primary goal types 1, 3 and 2. init resets them to zero, and
     * paintObjectives and checkObjectiveReached read the counter that matches the goal type.
     */
    public static int type1Progress = 0;
    public static int type3Progress = 0;
    public static int type2Progress = 0;
    public static ObjectArrayList boosterPositions;
    public static Bitmap boosterBoard;
    public static SpineAnimationPlayer gemPlayer;
    public static SpineAnimationPlayer coinPlayer;
    public static Bone gemCountBone;
    public static Bone coinCountBone;
    /**
     * Keeps the hurry-up animation to one showing per level. init and resetFlag clear it.
     */
    public static boolean hurryUpShown;
    public static Bone remainingTimeBone;
    public static GameHud instance = null;

    /**
     * The returned filter is passed to the super-serve SkeletonSprite, and its rejects method is
     * where a tap on that button is handled. A locked button only plays a sound. An unlocked one
     * spawns the super serve, logs the feature use and locks itself through useSuperServe. Both
     * methods return false for every node.
     */
    public static EntityFilter createButtonListener() {
        return new EntityFilter() {
            @Override
            public boolean rejects(SpriteNode node) {
                if (node == GameHud.superServeButton) {
                    if (GameHud.superServeLocked) {
                        SoundManager.playSound(152, false);
                    } else {
                        GameplayView.getInstance().spawnSuperServe();
                        PlayerSettings.logFeatureUsed("superServe");
                        GameHud.useSuperServe();
                    }
                }
                return false;
            }

            @Override
            public boolean accepts(SpriteNode node) {
                return false;
            }
        };
    }

    public static Bone getGemBone() {
        return gemBone;
    }

    public static Bone getPrimaryBone() {
        return primaryBone;
    }

    /**
     * Looks the bone up on every call rather than returning the field cached in init.
     */
    public static Bone findSecondaryCountBone() {
        return hudPlayer.skeleton.findBone("secondaryCount");
    }

    public static Bone getTertiaryBone() {
        return tertiaryBone;
    }

    public static void playCoinExit() {
        coinPlayer.setAnimationLooping(coinExitAnim, false);
    }

    public static void playGemExit() {
        gemPlayer.setAnimationLooping(gemExitAnim, false);
    }

    /**
     * Must run before update, paint, paintOverlay or onTap, which read the players, bones and
     * lists created here. It resets the per-level flags and counters and tracks a "playLevel"
     * event.
     */
    public static void init() {
        instance = new GameHud();
        hudEnabled = true;
        TaskInfo.trackEvent(null, "playLevel", 1);
        String hudScaleKey = "inGameHUD_skeleton";
        // The skeleton scale is stored in the config strings as text. The default "1.0f" still
        // parses, because Float.parseFloat accepts a trailing f.
        String hudScale = (String) GameAssets.configStrings.getOrDefault(hudScaleKey, "1.0f");
        SkeletonHolder hudHolder = new SkeletonHolder("Images/GUI/GamePlayView/inGameHUD_skeleton", Float.parseFloat(hudScale));
        SkeletonListener listener = createSkeletonListener();
        EntityFilter buttonListener = createButtonListener();
        hudPlayer = new SpineAnimationPlayer(listener, hudHolder);
        hudAnimator = new AnimatorImpl(hudPlayer.skeleton);
        selectHudAnimations();
        hurryUpShown = false;
        // The enter animation starts without looping. When it completes, the listener switches to
        // the idle animation picked by selectHudAnimations.
        hudPlayer.setAnimationLooping(currentEnterAnim, false);
        hudPlayer.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.offsetY + 0.0F);
        // Two updates pose the skeleton, so the bones looked up next and flagBone's world position
        // read posed values.
        hudPlayer.update();
        hudPlayer.update();
        primaryBone = hudPlayer.skeleton.findBone("primary");
        secondaryCountBoneRef = hudPlayer.skeleton.findBone("secondaryCount");
        tertiaryBone = hudPlayer.skeleton.findBone("tertiary");
        comboBone = hudPlayer.skeleton.findBone("combo");
        comboBarBone = hudPlayer.skeleton.findBone("comboBar");
        gemBone = hudPlayer.skeleton.findBone("gem");
        coinBone = hudPlayer.skeleton.findBone("coin");
        String flagScaleKey = "inGameHUDFlag_skeleton";
        String flagScale = (String) GameAssets.configStrings.getOrDefault(flagScaleKey, "1.0f");
        SkeletonHolder flagHolder = new SkeletonHolder("Images/GUI/GamePlayView/inGameHUDFlag_skeleton", Float.parseFloat(flagScale));
        flagPlayer = new SpineAnimationPlayer(listener, flagHolder);
        remainingTimeBone = flagPlayer.skeleton.findBone("remainingTime");
        flagBone = hudPlayer.skeleton.findBone("flag");
        // The flag starts at flagBone's world X but its local Y. From then on, update places it at
        // the bone's world position on every frame.
        flagPlayer.skeleton.setPosition(flagBone.getWorldX(), flagBone.getY());
        flagPlayer.setAnimationLooping(flagBlankAnim, false);
        objectiveReached = false;
        levelEndPending = false;
        flagPlayer.update();
        flagPlayer.update();
        GameAssets.loadLevelSelectHud();
        // Gem and coin counters share one skeleton data set but each has its own player. Both
        // start on the looping blank animation, and paint only writes their counts while they are
        // off blank.
        gemPlayer = new SpineAnimationPlayer(listener, GameAssets.levelSelectHudSkeleton);
        coinPlayer = new SpineAnimationPlayer(listener, GameAssets.levelSelectHudSkeleton);
        gemCountBone = gemPlayer.skeleton.findBone("count");
        coinCountBone = coinPlayer.skeleton.findBone("count");
        coinPlayer.setAnimationLooping(blankAnim, true);
        gemPlayer.setAnimationLooping(blankAnim, true);
        boosterGrid = new BoosterGrid();
        secondaryBone = hudPlayer.skeleton.findBone("secondary");
        secondaryCountBone = hudPlayer.skeleton.findBone("secondaryCount");
        scoreBone = hudPlayer.skeleton.findBone("score");
        primaryBarBone = hudPlayer.skeleton.findBone("primaryBar");
        Bitmap pauseBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        comboCircle = new Bitmap("Images/GUI/GamePlayView/inGameHUD_skeleton/comboCircle.png");
        // The pause button sits at 97% of the screen width minus offsetX; the width term
        // multiplied by 0.0 adds nothing. Its height is 54% of the icon height above offsetY.
        pauseButton = SpriteNode.createImageButton(111, GameManager.screenWidth * 0.97F - pauseBitmap.getWidth() * 0.0F - GameManager.offsetX, pauseBitmap.getHeight() * 0.54F + GameManager.offsetY, pauseBitmap, pauseBitmap.getWidth(), pauseBitmap.getHeight());
        // Debug buttons are stacked at 10%, 15%, 20% and 25% of the screen height. Each is sized
        // to its text plus 10 pixels, and onTap checks each one.
        if (DebugManager.topLevelDebug || GameSettings.cheatButtonsEnabled) {
            debugNextButton = SpriteNode.createTextButton(567, "NEXT", (int) (GameManager.screenWidth * 0.1F + GameManager.offsetX), (int) (GameManager.screenHeight * 0.1F), Bitmap.bitmapFont.getWidth("NEXT") + 10, Bitmap.bitmapFont.getHeight() + 10);
            debugGameOverButton = SpriteNode.createTextButton(567, "GameOver", (int) (GameManager.screenWidth * 0.1F + GameManager.offsetX), (int) (GameManager.screenHeight * 0.15F), Bitmap.bitmapFont.getWidth("GameOver") + 10, Bitmap.bitmapFont.getHeight() + 10);
            debugSaveMeButton = SpriteNode.createTextButton(567, "SaveMe", (int) (GameManager.screenWidth * 0.1F + GameManager.offsetX), (int) (GameManager.screenHeight * 0.2F), Bitmap.bitmapFont.getWidth("SaveMe") + 10, Bitmap.bitmapFont.getHeight() + 10);
            debugCompleteTaskButton = SpriteNode.createTextButton(567, "CompleteTask", (int) (GameManager.screenWidth * 0.1F + GameManager.offsetX), (int) (GameManager.screenHeight * 0.25F), Bitmap.bitmapFont.getWidth("CompleteTask") + 10, Bitmap.bitmapFont.getHeight() + 10);
        }
        PlayerSettings.prepareBooster("pudding");
        // There are five booster names, matching the five positions in either layout. The button
        // loop indexes boosterPositions by the same counter, so the two lists must stay the same
        // length.
        ObjectArrayList boosterNames = new ObjectArrayList();
        boosterNames.add("instantCook");
        boosterNames.add("superCooker");
        boosterNames.add("doubleProfit");
        boosterNames.add("helpingHand");
        boosterNames.add("comboExtender");
        // The layout comes from the restaurant that holds level number plus one.
        boardRotated = RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber() + 1).useHorizontalBoosterPanel;
        // The level's sub-level description for the current stars serves as the booster to
        // preselect. It may be null.
        String levelBooster = LevelManager.getCurrentLevel().getSubLevelDescription(LevelManager.getCurrentStars());
        boosterPositions = new ObjectArrayList();
        // The rotated layout is a horizontal row about 70 pixels apart at offsetY + 45, from x 747
        // to 1033, with the board centred at 885. The other layout is a vertical column at x 1201
        // minus offsetX, about 115 pixels apart from y 155 to 611, with the board centred at y
        // 390.
        if (boardRotated) {
            boosterScale = 0.6F;
            boosterLabelScale = 0.7F;
            boardScale = 0.68F;
            superServeX = GameManager.screenWidth * 0.95F;
            superServeY = 150.0F;
            superServeScale = 0.8F;
            boosterBoard = new Bitmap("Images/GUI/GamePlayView/boosterBoardRotated.png");
            boosterPositions.add(new Vector32(747.0F, GameManager.offsetY + 45.0F));
            boosterPositions.add(new Vector32(817.0F, GameManager.offsetY + 45.0F));
            boosterPositions.add(new Vector32(888.0F, GameManager.offsetY + 45.0F));
            boosterPositions.add(new Vector32(960.0F, GameManager.offsetY + 45.0F));
            boosterPositions.add(new Vector32(1033.0F, GameManager.offsetY + 45.0F));
            boosterBoardX = 885;
            boosterBoardY = (int) (GameManager.offsetY + 45.0F);
            if (levelBooster != null) {
                levelBooster.equals("pudding");
            }
        } else {
            boosterScale = 0.8F;
            boosterLabelScale = 1.2F;
            boardScale = 1.0F;
            superServeX = 980.0F;
            superServeY = 75.0F;
            superServeScale = 1.0F;
            boosterBoard = new Bitmap("Images/GUI/GamePlayView/boosterBoard.png");
            boosterPositions.add(new Vector32(1201.0F - GameManager.offsetX, 155.0F));
            boosterPositions.add(new Vector32(1201.0F - GameManager.offsetX, 270.0F));
            boosterPositions.add(new Vector32(1201.0F - GameManager.offsetX, 384.0F));
            boosterPositions.add(new Vector32(1201.0F - GameManager.offsetX, 499.0F));
            boosterPositions.add(new Vector32(1201.0F - GameManager.offsetX, 611.0F));
            boosterBoardX = (int) (1200.0F - GameManager.offsetX);
            boosterBoardY = 390;
        }

        // The super-serve button exists only when the feature is enabled, so later code
        // null-checks it.
        if (SuperServeManager.isEnabled()) {
            GameAssets.loadLevelSelectHud();
            String[] states;
            // The assignment inside the condition stores the lock: an incomplete super serve gets
            // the locked states. A complete one gets the glow states if a glow is pending, and the
            // active states otherwise.
            if (superServeLocked = !SuperServeManager.isComplete()) {
                states = superServeLockedStates;
            } else if (SuperServeManager.isShowGlowVfx()) {
                states = superServeGlowStates;
            } else {
                states = superServeActiveStates;
            }

            superServeButton = SkeletonSprite.createSkeleton(129, new SpineAnimationPlayer(listener, GameAssets.levelSelectHudSkeleton), superServeX - GameManager.offsetX, superServeY + GameManager.offsetY, states, buttonListener);
            superServeBarBone = superServeButton.skeleton.skeleton.findBone("barBone");
            superServeText1Bone = superServeButton.skeleton.skeleton.findBone("text1");
            superServeText2Bone = superServeButton.skeleton.skeleton.findBone("text2");
            // The ring and fill images load only when the cooldown is zero or more and the feature
            // is unlocked, with the fill restarting at 2 degrees.
            if (SuperServeManager.getCooldownTimer() >= 0 && SuperServeManager.isUnlocked()) {
                superServeRing = new Bitmap("Images/GUI/button.png");
                superServeFill = new Bitmap("Images/GUI/fill.png");
                superServeFillAngle = 2.0F;
            }
        }

        boosterButtons = new ObjectArrayList();

        for (int i = 0; i < boosterNames.size(); ++i) {
            String boosterName = (String) boosterNames.get(i);
            Vector32 position = (Vector32) boosterPositions.get(i);
            GameAssets.loadLevelStartBoosters();
            LevelSelectBoosterButton button = new LevelSelectBoosterButton(GameAssets.levelStartBoostersSkeleton, position.x, position.y, boosterName, GameplayView.getInstance(), true);
            button.setListener(instance);
            // If the level's booster is unlocked, only the button with that name is selected and
            // the others keep their initial state. If there is no level booster, or it is locked,
            // every button is deselected.
            if (levelBooster != null && LevelSelectScreen.isBoosterUnlocked(levelBooster)) {
                if (levelBooster.equals(boosterName)) {
                    button.setSelected(true, false);
                }
            } else {
                button.setSelected(false, false);
            }

            // Boosters already used in this level show as active again after a rebuild.
            if (PlayerSettings.usedBoosters.contains(boosterName)) {
                button.setActive(true);
            }

            boosterButtons.add(button);
        }

        // Called after the last asset load in init, once every skeleton has been created.
        GameAssets.releaseLoaders();
        transitions = new ObjectArrayList();
        objectivePanels = new ObjectArrayList();
        panelBones = new PropertyMap();
        // Each goal of the level at the current stars gets a panel anchored on the hud bone named
        // after it. The target is the amount times the target multiplier, truncated: for example,
        // 30 × 1.5 gives 45.
        LevelObjective[] objectives = LevelManager.getCurrentLevel().getGoals(LevelManager.getCurrentStars());

        for (int i = 0; i < objectives.length; ++i) {
            LevelObjective objective = objectives[i];
            Bone bone = hudPlayer.skeleton.findBone(objective.name);
            int target = (int) (objective.amount * GameSettings.getTargetMultiplier());
            ObjectivePanel panel = new ObjectivePanel(GameAssets.levelStartBoostersSkeleton, bone, objective.name, target, false, false);
            // Panels start hidden. Both flags are set by this class but interpreted by
            // ObjectivePanel.
            panel.hidden = true;
            panel.isHurryUp = true;
            objectivePanels.add(panel);
            // panelBones links each panel to its home bone for updateBoosterBones and
            // releaseBoosterBones.
            panelBones.put(panel, bone);
        }

        type1Progress = 0;
        type3Progress = 0;
        type2Progress = 0;
        // Re-shows and activates the buttons of boosters already used, before the counters are
        // drawn.
        updateActiveBoosters();
        progressShown = 0.0F;
        initAttemptCount();
    }

    /**
     * Applies only on hard and super-hard levels, so attemptCountBone otherwise keeps whatever
     * deallocate left and paintObjectives skips the count.
     */
    public static void initAttemptCount() {
        if (LevelManager.isHardLevel() || LevelManager.isSuperHardLevel()) {
            attemptCountBone = hudPlayer.skeleton.findBone("attemptCount");
            // The count is the variation's maximum attempts minus the attempts done, minus one
            // more, clamped at zero. For example, a maximum of 3 with 1 done leaves 1, and a
            // maximum of 3 with 3 done gives -1, clamped to 0.
            if ((attemptsLeft = SelvoTec.getVariationForType(LevelManager.getLevelType()).maxAttempts - SelvoTec.getHardLevelAttemptsDone() - 1) < 0) {
                attemptsLeft = 0;
            }

            hudPlayer.skeleton.setAttachment("attempt", "attempt");
        }
    }

    public static boolean isPopupShowing() {
        // False when any of the four references is null. Otherwise it is true when the view stack
        // has entries, the cooking station is visible or a tutorial is active.
        return GameplayView.getInstance() != null && GameplayView.getInstance().viewStack != null && CookingStation.getInstance() != null && TutorialManager.getInstance() != null && (GameplayView.getInstance().viewStack.size() > 0 || CookingStation.getInstance().isVisible() || TutorialManager.getInstance().isActive());
    }

    /** A booster or super-serve transition plays over the dimmed level: gameplay takes no taps. */
    public static boolean isBlocking() {
        return transitions != null && transitions.size() > 0;
    }

    /**
     * Hits count only while the pause button is active and has been created.
     */
    public static boolean isPauseButtonHit(int x, int y) {
        if (pauseButtonActive) {
            if (pauseButton == null) {
                return false;
            } else if (pauseButton.contains(x, y)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs once when a level is launched (LevelLoadingScreen logs it as the HUD's level launch).
     * Energy is consumed and saved before the managers are flagged, so the cost is persisted even
     * if later steps fail. The flags mark a level in progress: if it is never completed, the
     * next load treats it as lost (super-serve streak reset, events flagged for removal).
     */
    public static void resumeGame() {
        PlayerSettings.consumeResource("energy");
        PlayerSettings.save();
        SuperServeManager.setShouldResetProgress(true);
        LiveEventManager.saveRemoveEventOnLose(true);
        pauseButtonActive = true;
        if (boosterGrid != null) {
            boosterGrid.hide();
        }
    }

    /**
     * Returns the flag to its looping blank animation and allows a new hurry-up, so the next
     * update can show it again when time runs low.
     */
    public static void resetFlag() {
        hurryUpShown = false;
        flagPlayer.setAnimationLooping(flagBlankAnim, true);
        pauseButtonActive = true;
    }

    /**
     * The draw order sets the layering: hud skeleton, flag, animator, objective panels, debug
     * buttons, goal text, combo ring, then the coin and gem counters on top.
     */
    public static void paint(PolygonSpriteBatch batch, boolean showPanels) {
        if (hudPlayer != null) {
            SpineAnimationPlayer.draw(batch, hudPlayer.skeleton);
        }

        paintFlag(batch);
        if (hudAnimator != null) {
            hudAnimator.draw(batch, Vector32.ZERO);
        }

        if (showPanels) {
            paintObjectivePanels(batch);
        }

        if (debugNextButton != null) {
            debugNextButton.paint(batch);
        }

        if (debugGameOverButton != null) {
            debugGameOverButton.paint(batch);
        }

        if (debugSaveMeButton != null) {
            debugSaveMeButton.paint(batch);
        }

        if (debugCompleteTaskButton != null) {
            debugCompleteTaskButton.paint(batch);
        }

        paintObjectives(batch, secondaryCountBone, scoreBone);
        paintExtra(batch);
        // While the combo timer runs, the ring is drawn and the bar is filled to combo level / 5,
        // clamped to 0..1. For example, level 3 gives 0.6 and level 7 gives 1. When the timer
        // stops, the bar is emptied.
        if (ComboManager.comboTimer != null && ComboManager.comboTimer.isRunning()) {
            if (comboCircle != null && comboBone != null) {
                ComboManager.drawComboRing(batch, comboCircle, comboBone, ComboManager.comboTimer);
                float comboFill = GameUtils.clamp(0.0F, 1.0F, ComboManager.getComboLevel() / 5.0F);
                comboBarBone.setScaleX(comboFill);
            }
        } else if (comboBarBone != null) {
            comboBarBone.setScaleX(0.0F);
        }

        if (coinPlayer != null) {
            SpineAnimationPlayer.draw(batch, coinPlayer.skeleton);
        }

        // The count is drawn only while its player is off the blank animation, so the counters
        // show only between their enter and the end of their exit. Currency balance 1 is shown as
        // coins here and balance 0 as gems.
        if (coinCountBone != null && coinPlayer != null && coinPlayer.animationIndex != blankAnim && GameSettings.whiteFont != null) {
            String coins = GameUtils.formatCount((int) Currency.getBalance(1));
            GameSettings.whiteFont.drawOnBone(batch, coins, coinCountBone);
        }

        if (gemPlayer != null) {
            SpineAnimationPlayer.draw(batch, gemPlayer.skeleton);
        }

        if (gemCountBone != null && gemPlayer != null && gemPlayer.animationIndex != blankAnim && GameSettings.whiteFont != null) {
            String gems = GameUtils.formatCount((int) Currency.getBalance(0));
            GameSettings.whiteFont.drawOnBone(batch, gems, gemCountBone);
        }

        if (GameSettings.showFoodStats) {
            Bitmap.drawString(batch, "unique foods: " + FoodOrder.uniqueFoodsServed + "/" + FoodOrder.uniqueFoodsTotal, 100.0F, 200.0F);
        }

        if (DebugManager.topLevelDebug) {
            Bitmap.drawString(batch, GameMap.getInstance().mapFiles[0], GameManager.screenWidth * 0.1F, 690.0F, 0.8F);
        }

    }

    public static void paintExtra(PolygonSpriteBatch batch) {

    }

    /**
     * Draws everything above the level, in order: pause button, super serve, board, an optional
     * dimming fill, booster buttons and the transitions last, so they sit above the dimming.
     */
    public static void paintOverlay(PolygonSpriteBatch batch) {
        if (pauseButtonActive && pauseButton != null) {
            pauseButton.paint(batch);
        }

        paintSuperServe(batch);
        if (boosterBoard != null) {
            int boardX = boosterBoardX - boosterBoard.getWidth() / 2;
            int boardY = boosterBoardY - boosterBoard.getHeight() / 2;
            Bitmap.drawImage(batch, boosterBoard, boardX, boardY);
        }

        if (transitions != null && transitions.size() > 0 && !isPopupShowing()) {
            // Dims the screen while a transition plays unless a popup is showing. The fill extends
            // 500 pixels past every edge so that screen offsets leave no uncovered strip.
            Bitmap.fillRect(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        }

        paintBoosters(batch);

        for (int i = 0; transitions != null && i < transitions.size(); ++i) {
            ServeTransition transition = (ServeTransition) transitions.get(i);
            transition.paint(batch, Vector32.ZERO);
        }

    }

    /**
     * Two passes make every button's counts draw above all the button bodies. Icons use 0.6 of the
     * booster scale and labels 0.45 of the label scale; for the rotated layout that is 0.6, 0.36
     * and 0.315.
     */
    public static void paintBoosters(PolygonSpriteBatch batch) {
        float factor = 0.6F;

        int i;
        LevelSelectBoosterButton button;
        for (i = 0; boosterButtons != null && i < boosterButtons.size(); ++i) {
            button = (LevelSelectBoosterButton) boosterButtons.get(i);
            if (!button.hidden) {
                button.renderFull(batch, boosterScale, factor * boosterScale, boosterLabelScale * 0.45F);
            }
        }

        for (i = 0; boosterButtons != null && i < boosterButtons.size(); ++i) {
            button = (LevelSelectBoosterButton) boosterButtons.get(i);
            if (!button.hidden) {
                button.renderCountsFull(batch, boosterScale, boosterScale * factor, boosterLabelScale * 0.45F);
            }
        }

    }

    public static void paintFlag(PolygonSpriteBatch batch) {
        if (flagPlayer != null) {
            SpineAnimationPlayer.draw(batch, flagPlayer.skeleton);
            if (flagPlayer.animationIndex == hurryUpAnim) {
                // During hurry-up the flag shows the remaining seconds minus one on its
                // remainingTime bone.
                GameSettings.whiteFont.drawOnBone(batch, "" + (LevelSession.getRemainingSeconds() - 1), remainingTimeBone);
            }

        }
    }

    public static void paintObjectivePanels(PolygonSpriteBatch batch) {
        for (int i = 0; objectivePanels != null && i < objectivePanels.size(); ++i) {
            ObjectivePanel panel = (ObjectivePanel) objectivePanels.get(i);
            panel.drawPanel(batch, 1.0F);
        }

    }

    /**
     * Draws the primary goal's progress text on primaryTextBone and eases the progress bar, then
     * the special goal's value on secondaryTextBone, then the attempt count. A primary goal type
     * other than 1, 2 or 3 draws no text and leaves the bar as it was.
     */
    public static void paintObjectives(PolygonSpriteBatch batch, Bone secondaryTextBone, Bone primaryTextBone) {
        int stars = LevelManager.getCurrentStars();
        LevelObjective primary = LevelManager.getCurrentLevel().findPrimaryGoal(stars);
        int type = primary.type;
        if (type == 1) {
            int base = primary.amount;
            // A percent goal takes that share of the maximum score, while any other goal
            // multiplies the amount by the target multiplier; the result is truncated, then scaled
            // by the score multiplier and truncated again. For example, 50% of 2000 gives 1000,
            // and a score multiplier of 1.2 makes it 1200.
            int target = (int) ((int) (primary.isPercent ? LevelSession.getMaxScore() * base / 100.0F : base * GameSettings.getTargetMultiplier()) * LevelSession.getScoreMultiplier());
            // Bonus levels show only the raw count and keep the bar empty.
            if (LevelManager.isBonusLevel()) {
                BitmapFont font = GameSettings.whiteFont;
                if (font != null) {
                    font.drawOnBoneAligned(batch, "" + type1Progress, primaryTextBone);
                }

                primaryBarBone.setScaleX(0.0F);
            } else {
                String text = type1Progress + "/" + target;
                BitmapFont font = GameSettings.whiteFont;
                if (font != null) {
                    font.drawOnBone(batch, text, primaryTextBone);
                }

                // The ratio is capped at 1 so that overshooting the target still shows a full bar.
                // The lerp then closes 10% of the gap per frame: from 0 toward 0.5 it shows 0.05,
                // then 0.095.
                if ((progressTarget = (float) type1Progress / target) > 1.0F) {
                    progressTarget = 1.0F;
                }

                float shown = progressShown = GameUtils.lerp(progressShown, progressTarget, 0.1F);
                if (primaryBarBone != null) {
                    primaryBarBone.setScaleX(shown);
                }
            }
        } else if (type == 3) {
            int target = (int) (primary.amount * GameSettings.getTargetMultiplier());
            String text = type3Progress + "/" + target;
            BitmapFont font = GameSettings.whiteFont;
            if (font != null) {
                font.drawOnBone(batch, text, primaryTextBone);
            }

            if ((progressTarget = (float) type3Progress / target) > 1.0F) {
                progressTarget = 1.0F;
            }

            float shown = progressShown = GameUtils.lerp(progressShown, progressTarget, 0.1F);
            if (primaryBarBone != null) {
                primaryBarBone.setScaleX(shown);
            }
        } else if (type == 2) {
            int target = (int) (primary.amount * GameSettings.getTargetMultiplier());
            String text = type2Progress + "/" + target;
            BitmapFont font = GameSettings.whiteFont;
            if (font != null) {
                font.drawOnBone(batch, text, primaryTextBone);
            }

            if ((progressTarget = (float) type2Progress / target) > 1.0F) {
                progressTarget = 1.0F;
            }

            float shown = progressShown = GameUtils.lerp(progressShown, progressTarget, 0.1F);
            if (primaryBarBone != null) {
                primaryBarBone.setScaleX(shown);
            }
        }

        LevelObjective secondary = LevelManager.getCurrentLevel().findSpecialGoal(stars);
        if (secondary != null) {
            int secondaryType = secondary.type;
            // Special goal type 5 shows the remaining time as minutes and seconds. Type 4 shows
            // the spawner's remaining customers, and only while a spawner exists.
            if (secondaryType == 5) {
                if (GameSettings.whiteFont != null) {
                    int seconds = LevelSession.getRemainingSeconds();
                    GameSettings.whiteFont.drawOnBone(batch, DurationFormat.formatMinutesSeconds(seconds), secondaryTextBone);
                }
            } else if (secondaryType == 4 && CustomerSpawner.instance != null) {
                BitmapFont font = GameSettings.whiteFont;
                if (font != null) {
                    font.drawOnBone(batch, "" + CustomerSpawner.instance.getRemainingCustomers(), secondaryTextBone);
                }
            }
        }

        if (attemptCountBone != null) {
            GameSettings.whiteFont.drawOnBone(batch, "" + attemptsLeft, attemptCountBone);
        }

    }

    public static void paintSuperServe(PolygonSpriteBatch batch) {
        if (superServeButton != null) {
            // The player's bonus time left is the cooldown charge, and the ring is drawn only
            // while it is zero or more.
            float charge = GameplayView.getPlayer().getBonusTimeLeft();
            if (charge >= 0.0F) {
                float maxAngle = 359.999F;
                // Eases 10% of the way toward charge / cooldown × 359.999 degrees, then keeps the
                // result between 2 and 359.999. For example, with a 30-second cooldown and 15
                // left, the target is about 180, and from 2 the angle becomes about 19.8.
                float angle = GameUtils.lerp(superServeFillAngle, charge / SuperServeManager.getCooldownTimer() * 359.999F, 0.1F);
                superServeFillAngle = angle;
                if (angle < 2.0F) {
                    angle = 2.0F;
                }

                superServeFillAngle = angle;
                superServeFillAngle = !(angle > 359.999F) ? angle : maxAngle;
                // The ring and arc sit on barBone and scale with that bone's scale times
                // superServeScale, so they follow the button's animation.
                Bitmap.drawBitmapCentered(batch, superServeRing, superServeBarBone.getWorldX(), superServeBarBone.getWorldY(), superServeBarBone.getScaleX() * superServeScale);
                Bitmap.drawArc(batch, superServeFill, superServeBarBone.getWorldX(), superServeBarBone.getWorldY(), superServeFillAngle, 90.0F, superServeBarBone.getScaleX() * superServeScale);
            }

            superServeButton.paint(batch);
            if (!SuperServeManager.isComplete() && superServeButton.skeleton.animationIndex == PlatformService2.hashString("superServeBeatLevel")) {
                // Remaining levels are the levels required minus those completed. For example, 5
                // needed with 3 done gives "Beat 2 levels"; exactly 1 uses the singular "level".
                int levelsLeft = SuperServeManager.getLevelsToComplete() - SuperServeManager.getCompletedLevels();
                if (levelsLeft == 1) {
                    GameSettings.labelFont.drawAt(batch, "Beat " + levelsLeft + " level", superServeText1Bone.getWorldX(), superServeText1Bone.getWorldY(), superServeText1Bone.getScaleX() * superServeScale);
                } else {
                    GameSettings.labelFont.drawAt(batch, "Beat " + levelsLeft + " levels", superServeText1Bone.getWorldX(), superServeText1Bone.getWorldY(), superServeText1Bone.getScaleX() * superServeScale);
                }

                GameSettings.labelFont.drawAt(batch, "to activate", superServeText2Bone.getWorldX(), superServeText2Bone.getWorldY(), superServeText2Bone.getScaleX() * superServeScale);
            }
        }

    }

    /**
     * Draws every panel whose label equals itemId, so duplicate labels are all drawn.
     */
    public static void paintObjectivePanel(String itemId, PolygonSpriteBatch batch) {
        for (int i = 0; i < objectivePanels.size(); ++i) {
            ObjectivePanel panel = (ObjectivePanel) objectivePanels.get(i);
            if (panel.getLabel().equals(itemId)) {
                panel.drawPanel(batch, 1.0F);
            }
        }

    }

    // Product ids have the form "<prefix>_<booster>_<suffix>"
    private String extractBoosterName(String productId) {
        // For example, "pack_superCooker_small" splits into three parts and yields "superCooker".
        String[] parts = productId.split("_");
        // Ids that do not split into exactly three parts, including booster names that contain an
        // underscore, give "". That name matches no button in onBoosterUsed.
        return parts.length == 3 ? parts[1] : "";
    }

    public static void spawnConfetti() {
        // The frames are loaded before the effect is created from the same name's hash.
        VFXData.loadSpriteFrames("confetti/2");
        // The confetti bursts at the middle of the screen width, 60% up. Draw order 100 on the GUI
        // layer places it among the HUD drawing rather than the level.
        GameEntity confetti = SpriteVFX.createVFX(PlatformService2.hashString("confetti/2"), 0.5F * GameManager.screenWidth, 0.6F * GameManager.screenHeight, false, 1, 360.0F, 1.5F, true, null);
        if (confetti != null) {
            confetti.drawOrder = 100.0F;
            confetti.baseDrawOrder = 100.0F;
            confetti.drawOnGUILayer = true;
        }

    }

    public static void onTap(int pointerId, int x, int y) {
        // Taps are ignored once the level has ended or the player died, until resetInput.
        if (!hudEnabled) return;
        PlayerEntity player = GameplayView.getPlayer();
        // Each debug button is checked on its own, so one tap can trigger several that overlap.
        if (debugNextButton != null && player != null && debugNextButton.contains(x, y)) {
            player.finishLevel();
        }

        if (debugGameOverButton != null && debugGameOverButton.contains(x, y)) {
            GameplayView.getInstance().goToFailScreen();
        }

        if (debugSaveMeButton != null && debugSaveMeButton.contains(x, y)) {
            GameplayView.showObjectiveFail("customers");
        }

        // The complete-task debug button pushes a very large progress amount into the current
        // task, announces it with a toast, and skips all other tap handling.
        if (debugCompleteTaskButton != null && debugCompleteTaskButton.contains(x, y)) {
            TaskInfo.onProgress("", 100000000);
            if (!PlatformService2.isDesktop()) {
                DeviceUtils.showToast("CHALLENGE COMPLETED: " + TaskInfo.getCurrent().taskName, 1000);
            } else {
                ToastNotifier.showToast("CHALLENGE COMPLETED: " + TaskInfo.getCurrent().taskName, 1000);
            }

        } else {
            TutorialManager tutorial = TutorialManager.getInstance();
            // A tap inside a blocking tutorial hint is moved to the hint's target point before the
            // tutorial advances. If the tutorial consumes the tap, handling ends. Otherwise the
            // next condition fails and the else branch returns because the tutorial is still
            // active, so such a hint never lets a tap reach the boosters.
            if (tutorial.isActive() && tutorial.hintBlocksTouch && tutorial.isInTarget(x, y)) {
                x = (int) tutorial.getTarget().x;
                y = (int) tutorial.getTarget().y;
                if (tutorial.advance()) {
                    return;
                }
            }

            if (!tutorial.hintBlocksTouch && tutorial.isActive() && tutorial.isInTarget(x, y)) {
                x = (int) tutorial.getTarget().x;
                y = (int) tutorial.getTarget().y;
                if (tutorial.advance()) {
                    return;
                }
            } else if (tutorial.isActive() || GameplayView.levelEndDelay.isRunning()) {
                return;
            }

            if (player != null && !player.levelEnded) {
                // With no items held, a tap on the super-serve button ends here, because the
                // button's own filter handles it.
                if (!CookingStation.hasHeldItems() && superServeButton != null && superServeButton.contains(x, y)) {
                    return;
                }

                for (int i = 0; i < boosterButtons.size(); ++i) {
                    LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
                    if (!button.hidden && button.hitTest(x, y)) {
                        String booster = button.booster;
                        // Boosters already used in this level ignore further clicks.
                        if (!PlayerSettings.usedBoosters.contains(booster)) {
                            button.onBoosterClick();
                        }
                    }
                }

            }
        }
    }

    /**
     * Refreshes each button's state and count, then re-applies the active look of used boosters.
     * onResume calls it after the pause screen.
     */
    public static void refreshBoosters() {
        for (int i = 0; i < boosterButtons.size(); ++i) {
            ((LevelSelectBoosterButton) boosterButtons.get(i)).refreshState();
            ((LevelSelectBoosterButton) boosterButtons.get(i)).refreshCountDisplay();
        }

        updateActiveBoosters();
    }

    public static void updateActiveBoosters() {
        // Only ever shows and activates buttons; nothing here deactivates or hides one.
        for (int i = 0; i < boosterButtons.size(); ++i) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            if (PlayerSettings.usedBoosters.contains(button.booster)) {
                if (button.hidden) {
                    button.show();
                }

                button.setActive(true);
            }
        }

    }

    public static int getBlankAnim() {
        return blankAnim;
    }

    /**
     * Bonus levels take the bonus enter, idle and exit set. The listener chains enter to idle
     * using these fields.
     */
    private static void selectHudAnimations() {
        if (LevelManager.isBonusLevel()) {
            currentEnterAnim = enterBonusAnim;
            currentIdleAnim = idleBonusAnim;
            currentExitAnim = exitBonusAnim;
        } else {
            currentEnterAnim = enterAnim;
            currentIdleAnim = idleAnim;
            currentExitAnim = exitAnim;
        }

    }

    public static int getCoinEnterAnim() {
        return coinEnterAnim;
    }

    /**
     * Moves panels toward their bones in small steps, while releaseBoosterBones places them
     * immediately.
     */
    public static void updateBoosterBones() {
        for (int i = 0; i < objectivePanels.size(); ++i) {
            ObjectivePanel panel = (ObjectivePanel) objectivePanels.get(i);
            panel.setTarget((Bone) panelBones.get(panel), 0.015F);
        }

    }

    public static int getCoinExitAnim() {
        return coinExitAnim;
    }

    /**
     * Places every panel back on its bone at once, using the same panel-to-bone map.
     */
    public static void releaseBoosterBones() {
        for (int i = 0; i < objectivePanels.size(); ++i) {
            ObjectivePanel panel = (ObjectivePanel) objectivePanels.get(i);
            panel.resetTo((Bone) panelBones.get(panel));
        }

    }

    public static void playFlagEnter() {
        // Runs only when the flag is not already entering or idle, so repeated level ends do not
        // restart it. It stops the music and the level timer and makes every waiting customer
        // happy. The flag enter's completion then finishes the level through the listener.
        int flagAnimation = flagPlayer.animationIndex;
        if (flagAnimation != flagEnterAnim && flagAnimation != flagIdleAnim) {
            MusicManager.stopCurrent();
            flagPlayer.setAnimationLooping(flagEnterAnim, false);
            LevelSession.stopTimer();
            WaitingCustomer.makeAllHappy();
        }

    }

    public static int getCoinIdleAnim() {
        return coinIdleAnim;
    }

    public static void playHurryUp() {
        // The two updates pose the new animation at once, so the countdown bone has a position
        // before the next paint.
        flagPlayer.setAnimationLooping(hurryUpAnim, false);
        flagPlayer.update();
        flagPlayer.update();
    }

    public static int getFlagBlankAnim() {
        return flagBlankAnim;
    }

    /**
     * Unlocks the button and shows the active states from the first state, with two updates
     * applying them right away. It does not check for a missing button; startSuperServeWait does.
     */
    public static void resetSuperServe() {
        superServeLocked = false;
        superServeButton.setStates(superServeActiveStates);
        superServeButton.setStateIndex(0);
        superServeButton.update();
        superServeButton.update();
    }

    public static int getFlagEnterAnim() {
        return flagEnterAnim;
    }

    /**
     * Locks the button right after it is used. With a charge duration, it shows the wait states,
     * restarts the fill at 2 degrees and starts the player's cooldown; otherwise it shows the
     * one-use states. Any pending glow is cleared.
     */
    public static void useSuperServe() {
        superServeLocked = true;
        if (SuperServeManager.getCooldownTimer() >= 0) {
            superServeFillAngle = 2.0F;
            superServeButton.setStates(superServeWaitStates);
            GameplayView.getPlayer().resetHeldTimer();
        } else {
            superServeButton.setStates(superServeOnceStates);
        }

        // Restarts the chosen state set from its first entry, and two updates show it before the
        // next paint.
        superServeButton.setStateIndex(0);
        superServeButton.update();
        superServeButton.update();
        if (SuperServeManager.isShowGlowVfx()) {
            SuperServeManager.setShowGlowVfx(false);
        }

    }

    public static int getFlagIdleAnim() {
        return flagIdleAnim;
    }

    /**
     * Unlike playGemEnter, this always restarts the coin enter, even while the coin counter is
     * already entering or idle.
     */
    public static void playCoinEnter() {
        coinPlayer.setAnimationLooping(coinEnterAnim, false);
    }

    public static int getGemEnterAnim() {
        return gemEnterAnim;
    }

    public static void playGemEnter() {
        // Skips restarting when the gem counter is already entering or idle, so repeated calls
        // keep the current animation.
        int gemAnimation = gemPlayer.animationIndex;
        if (gemAnimation != gemEnterAnim && gemAnimation != gemIdleAnim) {
            gemPlayer.setAnimationLooping(gemEnterAnim, false);
        }

    }

    public static int getGemExitAnim() {
        return gemExitAnim;
    }

    public static void update() {
        // The hurry-up plays once, when a timed level drops under 10 seconds and the flag is still
        // blank. It does not interrupt a flag that is already entering.
        if (LevelSession.isTimed() && LevelSession.getRemainingSeconds() < 10 && !hurryUpShown) {
            int flagAnimation = flagPlayer.animationIndex;
            if (flagAnimation == flagBlankAnim) {
                playHurryUp();
                hurryUpShown = true;
            }
        }

        if (pauseButtonActive && pauseButton != null) {
            pauseButton.update();
        }

        int i;
        for (i = 0; transitions != null && i < transitions.size(); ++i) {
            ServeTransition transition = (ServeTransition) transitions.get(i);
            transition.update();
            // After a removal the index steps back, so the transition that moved into this slot is
            // not skipped.
            if (transition.shouldRemove()) {
                transitions.remove(i);
                --i;
            }
        }

        for (i = 0; objectivePanels != null && i < objectivePanels.size(); ++i) {
            ObjectivePanel panel = (ObjectivePanel) objectivePanels.get(i);
            panel.updatePanel(1.0F);
        }

        if (flagPlayer != null) {
            // The goal is re-checked before a pending end is resolved, so the decision uses this
            // frame's counts. The level passes through the flag if the goal is reached or the
            // level has enough coins, and otherwise fails on its secondary objective.
            checkObjectiveReached();
            if (levelEndPending) {
                levelEndPending = false;
                if (objectiveReached || GameplayView.getLevel().hasEnoughCoins()) playFlagEnter();
                else GameplayView.failBySecondaryObjective();
            }
            // The flag, gem and coin skeletons are moved to their hud bones on every frame, so
            // they follow the hud's animation.
            flagPlayer.skeleton.setPosition(flagBone.getWorldX(), flagBone.getWorldY());
            flagPlayer.update();
        }

        if (debugNextButton != null) {
            debugNextButton.update();
        }

        if (debugGameOverButton != null) {
            debugGameOverButton.update();
        }

        if (debugSaveMeButton != null) {
            debugSaveMeButton.update();
        }

        if (debugCompleteTaskButton != null) {
            debugCompleteTaskButton.update();
        }

        if (hudPlayer != null) {
            hudPlayer.update();
        }

        if (hudAnimator != null) {
            hudAnimator.update();
        }

        if (superServeButton != null) {
            // The button's root bone is rescaled on every frame to the layout's super-serve scale
            // before its update.
            superServeButton.skeleton.skeleton.getRootBone().setScale(superServeScale);
            superServeButton.update();
        }

        i = 0;

        // Each button is placed at the boosterPositions entry with the same index and at the
        // booster scale, so the list must have at least one position per button.
        for (int positionIndex = 0; boosterButtons != null && i < boosterButtons.size(); ++i) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            Vector32 position = (Vector32) boosterPositions.get(positionIndex);
            button.setTransform(position.x, position.y, boosterScale);
            ++positionIndex;
        }

        if (gemPlayer != null) {
            gemPlayer.skeleton.setPosition(gemBone.getWorldX(), gemBone.getWorldY());
            gemPlayer.update();
        }

        if (coinPlayer != null) {
            coinPlayer.skeleton.setPosition(coinBone.getWorldX(), coinBone.getWorldY());
            coinPlayer.update();
        }

    }

    public static int getGemIdleAnim() {
        return gemIdleAnim;
    }

    public static int getHurryUpAnim() {
        return hurryUpAnim;
    }

    public static SpineAnimationPlayer getCoinPlayer() {
        return coinPlayer;
    }

    public static SpineAnimationPlayer getGemPlayer() {
        return gemPlayer;
    }

    public static SpineAnimationPlayer getFlagPlayer() {
        return flagPlayer;
    }

    public static SpineAnimationPlayer getHudPlayer() {
        return hudPlayer;
    }

    public static void destroy() {
        deallocate();
    }

    public static void onPause() {
    }

    /**
     * Computes the primary goal's target exactly as paintObjectives does and compares it with the
     * matching counter. An unknown goal type counts progress as 0 against its raw amount, so it is
     * reached only when that amount is zero or less.
     */
    public static void checkObjectiveReached() {
        int stars = LevelManager.getCurrentStars();
        LevelObjective primary = LevelManager.getCurrentLevel().findPrimaryGoal(stars);
        int target = primary.amount;
        int type = primary.type;
        int progress;
        if (type == 1) {
            target = (int) ((int) (primary.isPercent ? LevelSession.getMaxScore() * target / 100.0F : target * GameSettings.getTargetMultiplier()) * LevelSession.getScoreMultiplier());
            progress = type1Progress;
        } else if (type == 3) {
            progress = type3Progress;
            target = (int) (target * GameSettings.getTargetMultiplier());
        } else if (type != 2) {
            progress = 0;
        } else {
            progress = type2Progress;
            target = (int) (target * GameSettings.getTargetMultiplier());
        }

        if (progress >= target && !objectiveReached) {
            LevelManager.isBonusLevel();
        }

        objectiveReached = progress >= target;
    }

    /**
     * Disposes and nulls every player, image, button, panel and transition, and clears the
     * instance. init must run again before the HUD is used. The per-level flags and counters are
     * reset by init, not here.
     */
    public static void deallocate() {
        // Leaves the pause button flag set for the next level, which has no pause button until
        // init creates one.
        pauseButtonActive = true;
        if (hudPlayer != null) {
            hudPlayer.dispose();
        }

        hudPlayer = null;
        hudAnimator = null;
        if (pauseButton != null) {
            pauseButton.release();
        }

        pauseButton = null;
        if (boosterBoard != null) {
            boosterBoard.dispose();
        }

        boosterBoard = null;
        boosterPositions = null;

        int i;
        for (i = 0; boosterButtons != null && i < boosterButtons.size(); ++i) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            if (button != null) {
                button.dispose();
            }
        }

        boosterButtons = null;
        secondaryCountBone = null;
        attemptCountBone = null;
        scoreBone = null;
        primaryBarBone = null;
        comboBone = null;
        if (flagPlayer != null) {
            flagPlayer.dispose();
        }

        flagPlayer = null;
        flagBone = null;
        pauseButton = null;
        if (boosterGrid != null) {
            boosterGrid.dispose();
        }

        boosterGrid = null;
        if (superServeButton != null) {
            superServeButton.dispose();
        }

        superServeButton = null;
        superServeBarBone = null;
        superServeText1Bone = null;
        superServeText2Bone = null;
        if (superServeRing != null) {
            superServeRing.dispose();
        }

        superServeRing = null;
        if (superServeFill != null) {
            superServeFill.dispose();
        }

        superServeFill = null;
        if (debugNextButton != null) {
            debugNextButton.dispose();
        }

        debugNextButton = null;
        if (debugGameOverButton != null) {
            debugGameOverButton.dispose();
        }

        debugGameOverButton = null;
        if (debugSaveMeButton != null) {
            debugSaveMeButton.dispose();
        }

        debugSaveMeButton = null;
        if (debugCompleteTaskButton != null) {
            debugCompleteTaskButton.dispose();
        }

        debugCompleteTaskButton = null;
        secondaryBone = null;

        for (i = 0; objectivePanels != null && i < objectivePanels.size(); ++i) {
            ObjectivePanel panel = (ObjectivePanel) objectivePanels.get(i);
            if (panel != null) {
                panel.dispose();
            }
        }

        objectivePanels = null;

        for (i = 0; transitions != null && i < transitions.size(); ++i) {
            ServeTransition transition = (ServeTransition) transitions.get(i);
            if (transition != null) {
                transition.deallocate();
            }
        }

        transitions = null;
        panelBones = null;
        if (comboCircle != null) {
            comboCircle.dispose();
        }

        comboCircle = null;
        comboBarBone = null;
        gemBone = null;
        coinBone = null;
        primaryBone = null;
        secondaryCountBoneRef = null;
        tertiaryBone = null;
        boosterPositions = null;
        if (boosterBoard != null) {
            boosterBoard.dispose();
        }

        if (gemPlayer != null) {
            gemPlayer.dispose();
        }

        gemPlayer = null;
        if (coinPlayer != null) {
            coinPlayer.dispose();
        }

        coinPlayer = null;
        gemCountBone = null;
        coinCountBone = null;
        instance = null;
    }

    /**
     * The flag counts as shown only during its enter or idle animation, not during blank or
     * hurry-up.
     */
    public static boolean isFlagShown() {
        if (flagPlayer == null) {
            return false;
        } else {
            int flagAnimation = flagPlayer.animationIndex;
            return flagAnimation == flagEnterAnim || flagAnimation == flagIdleAnim;
        }
    }

    /**
     * One listener is shared by the hud, flag, gem and coin players and the super-serve button.
     * Every completed animation id is therefore tested against all the chains, whichever player
     * reported it. A completed flag enter also finishes the level.
     */
    public static SkeletonListener createSkeletonListener() {
        return new SkeletonListener() {
            @Override
            public void animationStateCompleteOfSkeleton(int animation) {
                if (animation == GameHud.currentEnterAnim) {
                    GameHud.getHudPlayer().setAnimationLooping(GameHud.currentIdleAnim, true);
                }

                if (animation == GameHud.getHurryUpAnim()) {
                    GameHud.getFlagPlayer().setAnimationLooping(GameHud.getFlagBlankAnim(), true);
                }

                if (animation == GameHud.getFlagEnterAnim()) {
                    GameHud.getFlagPlayer().setAnimationLooping(GameHud.getFlagIdleAnim(), true);
                    GameplayView.getPlayer().finishLevel();
                }

                if (animation == GameHud.getGemEnterAnim()) {
                    GameHud.getGemPlayer().setAnimationLooping(GameHud.getGemIdleAnim(), true);
                }

                if (animation == GameHud.getCoinEnterAnim()) {
                    GameHud.getCoinPlayer().setAnimationLooping(GameHud.getCoinIdleAnim(), true);
                }

                if (animation == GameHud.getGemExitAnim()) {
                    GameHud.getGemPlayer().setAnimationLooping(GameHud.getBlankAnim(), true);
                }

                if (animation == GameHud.getCoinExitAnim()) {
                    GameHud.getCoinPlayer().setAnimationLooping(GameHud.getBlankAnim(), true);
                }

            }

            @Override
            public void animationEventOfSkeleton(int event, float time, String name) {
                // The skeleton event with this id spawns the confetti effect.
                if (event == 200) {
                    GameHud.spawnConfetti();
                }

            }

            @Override
            public void animationInterruptedOfSkeleton(int animation, int nextAnimation) {
            }
        };
    }

    /**
     * Returns the first button for the booster, or null. It expects init to have built the list.
     */
    public static LevelSelectBoosterButton findBoosterButton(String booster) {
        for (int i = 0; i < boosterButtons.size(); ++i) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            if (button.booster.equals(booster)) {
                return button;
            }
        }

        return null;
    }

    public static Bone getCoinBone() {
        return coinBone;
    }

    @Override
    public void onBoosterAdClosed(String booster) {
    }

    @Override
    public void onBoosterUsed(String booster) {
        // Every button's state is refreshed. The one that matches the booster is consumed without
        // prompting, shown active and reported to the view, and the level gains the configured
        // number of extra customers. Counts are refreshed for every button afterwards.
        for (int i = 0; i < boosterButtons.size(); ++i) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            button.refreshState();
            if (button.booster.equals(booster)) {
                PlayerSettings.useBoosterSilently(button.booster);
                button.setActive(true);
                GameplayView.getInstance().onBoosterUsed(booster);
                CustomerSpawner.getInstance().extendLevel(GameSettings.addCustomerOnBoosterActivation);
            }

            button.refreshCountDisplay();
        }

    }

    @Override
    public void onComplete(IapPack pack) {
        // The product id is reduced to a booster name. An id that does not match leaves "" and
        // still refreshes every button.
        String booster = this.extractBoosterName(pack.productId);
        if (booster != null) {
            this.onBoosterUsed(booster);
        }

    }

    /**
     * The HUD button of the given booster (its icon), or null when the HUD has none for it.
     */
    public static LevelSelectBoosterButton getObjectiveText(String itemId) {
        // Unlike findBoosterButton, this returns null when the list is absent, as it is after
        // deallocate.
        for (int i = 0; boosterButtons != null && i < boosterButtons.size(); ++i) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            if (button.booster.equals(itemId)) {
                return button;
            }
        }
        return null;
    }

    /**
     * False from the end of the level or the player's death until resetInput (a save-me
     * continue): HUD taps are ignored meanwhile.
     */
    public static boolean hudEnabled = true;

    /**
     * The HUD skeleton uses the second animation set ("gem_enter2", ...), which the effects pick
     * their "2" variants for.
     */
    public static boolean isNewUIEnabled = true;

    /**
     * A save-me continue: the HUD takes taps again and the level's end is handled anew (the
     * spawner's timers run again and the next end reaches the flag or the save-me offer).
     */
    public static void resetInput() {
        hudEnabled = true;
        // Clearing the death flag lets the level handle its next end again.
        GameplayView.getLevel().deathHandled = false;
    }

    /** The level's end, judged on the HUD's next update. */
    public static boolean levelEndPending;

    /**
     * The level's customers are done: with the level objective reached it ends through the flag
     * (level clear), otherwise it fails on its time or customer limit (save-me offer). It is judged
     * on the HUD's next update, once the serve that ended it has counted its score (the last
     * serve's exit ends the level before its score is added); the level's own counts decide too,
     * as the HUD's counters wait for the last serve's coins to land.
     */
    public static void onFlagEnterEnd() {
        levelEndPending = true;
    }

    /**
     * The super-serve cooldown (PlayerEntity.superServeTimer) has run out: the button is usable
     * again.
     */
    public static void startSuperServeWait() {
        // The button exists only when super serve was enabled at init, hence the null check.
        if (superServeButton != null) resetSuperServe();
    }

    /**
     * Draws the booster board image centred on its board position.
     */
    public static void renderBoard(PolygonSpriteBatch batch) {
        // Draws the same board image that paintOverlay draws, using the same centring.
        if (boosterBoard != null) {
            Bitmap.drawImage(batch, boosterBoard, boosterBoardX - boosterBoard.getWidth() / 2, boosterBoardY - boosterBoard.getHeight() / 2);
        }
    }

    /**
     * Back from the pause screen: the boosters may have changed there.
     */
    public static void onResume() {
        // The list is absent before init and after deallocate, so nothing is refreshed then.
        if (boosterButtons != null) {
            refreshBoosters();
        }
    }
}
