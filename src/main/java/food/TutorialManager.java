/*
 * Runs the in-game tutorial as a numbered step machine: state picks a step, setStep maps it to the
 * enter, idle and exit animations of a centred panel, and game events such as taps, the pan being
 * placed, serving, upgrade pop-ups and save-me screens move state forward. Three Spine players
 * share this object as their listener: hintAnim draws the pointing mark, highlightAnim the step
 * panel, and overlayAnim the character placed on the panel's "character" bone. A step enters
 * through showStep and loops its idle once the enter completes. A tap handled by advance plays the
 * exit, whose completion lets onExitComplete chain to the next step or reset. The single instance
 * lives in the static instance set by create; load must run before update, draw or isInTarget do
 * anything, and finished tutorials are kept as PlayerSettings flags.
 */
package food;

import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SkeletonListener;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.screens.GameplayView;
import app.shop.KitchenUpgradeScreen;
import app.shop.KitchenUpgradeListScreen;
import app.shop.LevelClearScreen;
import app.shop.UpgradeItemView;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SaveMeScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import game.hud.GameHud;

public class TutorialManager implements SkeletonListener {

    /**
     * Set by create and cleared by destroy; getInstance returns it, so it is null before create
     * and after destroy.
     */
    public static TutorialManager instance;

    /**
     * Plays the pointing mark; its skeleton also supplies the hit boxes of touchArea and the point
     * returned by getTarget.
     */
    public SpineAnimationPlayer hintAnim;
    /**
     * Plays the current step's panel, centred on the screen in showStep and update; its enter,
     * idle and exit animations come from setStep.
     */
    public SpineAnimationPlayer highlightAnim;
    /**
     * Plays the character skeleton, placed on characterBone and scaled by that bone's X scale;
     * events on track 10 choose its animation.
     */
    public SpineAnimationPlayer overlayAnim;
    /**
     * The "character" bone of highlightAnim's skeleton, looked up in load, so the character
     * follows the panel rather than the mark.
     */
    public Bone characterBone;
    /**
     * Hit areas of the mark skeleton; while hintBlocksTouch is set, isInTarget lets through only
     * taps that land on one of them.
     */
    public AnimatorImpl touchArea;

    /**
     * Screen position of the mark with the target's offset already added; update copies it to the
     * mark skeleton every frame.
     */
    public float hintX;
    public float hintY;
    public float hintScale = 1.0f;

    /**
     * Per-target shift set by setHighlightTarget and added in setHintPosition.
     */
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;

    /**
     * Reused by getTarget on every call, so a caller that keeps the point must copy it before the
     * next call.
     */
    public final Vector32 tempPosition = new Vector32(0, 0, 0);

    /**
     * The running step number; 0 means no step, and resetState returns to it.
     */
    public int state = 0;

    /**
     * Hashes of the current step's enter, idle and exit animations, written by setStep and matched
     * in animationStateCompleteOfSkeleton.
     */
    public int stepEnter;
    public int stepIdle;
    public int stepExit;
    /**
     * Hashes of the default mark animations, computed in load rather than when the class loads.
     */
    public int markEnter;
    public int markIdle;
    public int markExit;


    /**
     * Hashes of the named mark and highlight animations, computed once when the class loads and
     * compared in animationStateCompleteOfSkeleton with the hash of each finished animation.
     */
    public static int markDoubleTapEnter = PlatformService2.hashString("markDoubleTap_enter");
    public static int markDoubleTapIdle = PlatformService2.hashString("markDoubleTap_idle");
    public static int markNoFingerEnter = PlatformService2.hashString("markNoFingure_enter");
    public static int markNoFingerIdle = PlatformService2.hashString("markNoFingure_idle");
    public static int highlightEnter = PlatformService2.hashString("highlight_enter");
    public static int highlightIdle = PlatformService2.hashString("highlight_idle");
    public static int mark3Enter = PlatformService2.hashString("mark3_enter");
    public static int mark3Idle = PlatformService2.hashString("mark3_idle");

    /**
     * Set at the end of load; until then draw, update and isInTarget return at once.
     */
    public boolean initialized;
    /**
     * Draws a dark layer over the whole screen under the tutorial layers; isBlocking reports it.
     */
    public boolean dimBackground;
    /**
     * markVisible draws the mark with its touch areas; secondaryVisible draws the step panel and
     * the character.
     */
    public boolean markVisible;
    public boolean secondaryVisible;
    /**
     * While set, isInTarget accepts only taps on the mark's hit boxes; resetState leaves it
     * unchanged, so each step sets it itself.
     */
    public boolean hintBlocksTouch;
    /**
     * Set by every showStep and cleared by resetState; read through isExitRequested.
     */
    public boolean exitRequested;
    /**
     * Set when checkSaveMeHint shows a hint, after which that method returns at once and
     * canShowHint and isHintDismissed return true; advance clears it again for steps 13, 16, 27
     * and 28.
     */
    public boolean tutorialComplete;

    /**
     * Loaded from PlayerSettings flags in the constructor; kitchenUpgradeDone and
     * upgradeFoodTutDone are also written back when their hints are first shown, so each of those
     * shows once per player.
     */
    public boolean kitchenUpgradeDone;
    public boolean foodThrowDone;
    public boolean comboExtenderPending;
    public boolean upgradeFoodTutDone;
    public boolean puddingTutDone;

    /**
     * 1-based level number: load stores the current level's index plus one, e.g. index 6 gives 7,
     * the level startGetLikesHint checks for.
     */
    public int currentLevel;
    /**
     * Holds LevelManager.getCurrentStars() from load; the level checks below require it to equal
     * 1.
     */
    public int levelMode;

    /**
     * Static, so it outlives instances; the constructor turns it off when the
     * "upgradeScreenTutorial" flag is set.
     */
    public static boolean tutorialsEnabled = true;

    /**
     * Levels that have a hint, keyed "world-level"; built lazily by hasLevelHint and rebuilt by
     * load.
     */
    public static PropertyMap levelHints;
    /**
     * The upgrade screen passed to onPopUpShown or onFoodTutorialPopUp; step 21's exit reads its
     * priceBone, and dispose pauses it.
     */
    public KitchenUpgradeScreen highlightTarget;
    /**
     * The upgrade list screen used by extendPopupTimer and showColaPriceHint; showColaPriceHint
     * reads it without a null check.
     */
    public KitchenUpgradeListScreen popupSkeleton;

    /**
     * Last name passed to setHighlightTarget, shown in the debug text of draw.
     */
    public String currentHighlightName;

    /**
     * Reads the per-player progress flags once; the level fields, players and mark hashes are
     * filled later by load.
     */
    public TutorialManager() {
        kitchenUpgradeDone = PlayerSettings.isFlagEnabled("kitchenUpgrade");
        foodThrowDone = PlayerSettings.isFlagEnabled("foodThrow");

        // The combo extender hint is pending only when that booster was used and its gameplay
        // tutorial is not yet marked done.
        boolean comboDone = PlayerSettings.isFlagEnabled("comboBoosterTutorialGameplay");
        if (PlayerSettings.isBoosterUsed("comboExtender") && !comboDone) {
            comboExtenderPending = true;
        }

        upgradeFoodTutDone = PlayerSettings.isFlagEnabled("upgradeScreenFoodTut");

        if (PlayerSettings.isFlagEnabled("puddingTutorialGameplay")) {
            puddingTutDone = true;
        }

        if (PlayerSettings.isFlagEnabled("upgradeScreenTutorial")) {
            tutorialsEnabled = false;
        }
    }

    private void requestExit() {
        exitRequested = true;
    }

    /**
     * Replaces any earlier instance; the old one's players are not released here, so call dispose
     * on it first if it was loaded.
     */
    public static TutorialManager create() {
        instance = new TutorialManager();
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public static TutorialManager getInstance() {
        return instance;
    }


    /**
     * Only the key is checked; the numbers stored as values are not read here. E.g. world 6, level
     * 1 builds "6-1", which initHints lists, so the result is true; world 6, level 2 gives false.
     */
    public static boolean hasLevelHint(int world, int level) {
        if (levelHints == null) {
            initHints();
        }
        String key = world + "-" + level;
        return (levelHints.containsKey(key));
    }

    /**
     * Builds a fresh map on each call, replacing any earlier one.
     */
    public static void initHints() {
        levelHints = new PropertyMap();
        levelHints.put("1-1", 1);
        levelHints.put("6-1", 9);
        levelHints.put("7-1", 8);
        levelHints.put("13-1", 7);
        levelHints.put("15-2", 10);
        levelHints.put("21-3", 11);
        levelHints.put("9-1", 18);
    }

    /**
     * Runs when the current step's exit animation ends and decides what follows: some steps chain
     * to the next one, step 21 turns into a price mark, and steps 24, 26 and 29 end the tutorial.
     * Any other step stays as it is.
     */
    private void onExitComplete() {
        switch (state) {
            // Step 1 leads to step 2 with the mark on the patty container, the first of the
            // food-making marks.
            case 1:
                setStep(2);
                showStep();
                showMarkAt("pattyContainer");
                break;
            // Steps 14 and 18 lead to the second part of their throw-food hint, with a double-tap
            // mark that blocks other taps; 14 plays the mark's enter first, 18 starts straight in
            // its loop.
            case 14:
                setStep(15);
                showStep();
                hintBlocksTouch = true;
                hintAnim.setAnimationLooping(markDoubleTapEnter, false);
                break;
            case 18:
                setStep(19);
                showStep();
                hintBlocksTouch = true;
                hintAnim.setAnimationLooping(markDoubleTapIdle, true);
                break;
            // State stays 21: the panel is hidden and the mark moves to the price bone of
            // highlightTarget, which onPopUpShown set when step 21 began. "kitchenUpgradePrice"
            // has no scale case, so the mark keeps scale 1.9.
            case 21:
                Bone priceBone = highlightTarget.priceBone;
                secondaryVisible = false;
                hintBlocksTouch = true;
                markVisible = true;
                hintAnim.setAnimationLooping(markEnter, false);
                setHighlightTarget("kitchenUpgradePrice");
                setHintPosition(priceBone.getWorldX(), priceBone.getWorldY());
                break;
            // These steps finish: state returns to 0 and the panel, mark and dim layer are hidden.
            case 24:
            case 26:
            case 29:
                resetState();
                dimBackground = false;
                break;
        }
    }

    /**
     * Shows step 29 only on the level where the upgrade button unlocks, with levelMode 1, and
     * while GameSettings.isUpgradeButtonLevel(false) is false; the stored level-5 flag skips it
     * entirely.
     */
    public void onUpgradeButtonClicked(Bone upgradeBtnBone) {
        if (PlayerSettings.isFlagEnabled("level5UpgradeTutorial")) {
            return;
        }

        int unlockLevel = LevelSelectScreen.getUnlockLevel("upgradeButton", "misc");
        if (currentLevel == unlockLevel && levelMode == 1 && !GameSettings.isUpgradeButtonLevel(false)) {
            setStep(29);
            showStep();
            hintBlocksTouch = true;
            float posX = upgradeBtnBone.getWorldX();
            float posY = upgradeBtnBone.getWorldY();
            setHighlightTarget("levelClearEnter");
            setHintPosition(posX, posY);
            markVisible = true;
            // When this enter ends, animationStateCompleteOfSkeleton switches the mark to its
            // looping fingerless idle.
            hintAnim.setAnimation(markNoFingerEnter, 1);
        }
    }

    /**
     * Step 8 starts only on level 7 with levelMode 1 and while LevelManager allows tutorials.
     */
    public void startGetLikesHint() {
        if (LevelManager.tutorialsDisabled) return;
        if (currentLevel == 7 && levelMode == 1) {
            setStep(8);
            showStep();
        }
    }

    /**
     * A tap on the food-making area moves step 2 to 3, and step 4 to 5 with the mark hidden until
     * step 5's track-45 event places it on the order panel.
     */
    public void onFoodMakingTapped() {
        if (LevelManager.tutorialsDisabled) return;
        if (state == 2) {
            setStep(3);
            showStep();
        } else if (state == 4) {
            setStep(5);
            showStep();
            markVisible = false;
            hintBlocksTouch = false;
        }
    }

    /**
     * Chooses a hint for the save-me screen from its objective; each branch that shows one sets
     * tutorialComplete, so later calls return at once until advance clears it.
     */
    public void checkSaveMeHint() {
        if (tutorialComplete) return;

        if (SaveMeScreen.currentPlace == "noBurn") {
            setStep(16);
            showStep();
            // FoodOrder.findReadyFood must find an entity here; its world position is turned into
            // screen coordinates for the mark.
            GameEntity foodEntity = FoodOrder.findReadyFood();
            float posX = GameUtils.toScreenX(foodEntity.position.x);
            float posY = GameUtils.toScreenY(foodEntity.position.y);
            setHighlightTarget("saveMeBurnedFood");
            setHintPosition(posX, posY);
            markVisible = true;
            hintBlocksTouch = false;
            hintAnim.setAnimationLooping(markNoFingerEnter, false);
            tutorialComplete = true;
        } else if (SaveMeScreen.currentPlace == "noLeave") {
            setStep(28);
            showStep();
            // Without a saving customer the mark points at the HUD's tertiary objective bone
            // instead. The customer target subtracts 200 from y, e.g. a customer at screen y 500
            // puts the mark at y 300.
            GameEntity customer = SaveMeScreen.savingCustomer;
            if (customer == null) {
                Bone heartBone = GameHud.getTertiaryBone();
                setHighlightTarget("saveMeNoLeaveHUD");
                setHintPosition(heartBone.getWorldX(), heartBone.getWorldY());
            } else {
                float posX = GameUtils.toScreenX(customer.position.x);
                float posY = GameUtils.toScreenY(customer.position.y);
                setHighlightTarget("saveMeNoLeaveCustomer");
                setHintPosition(posX, posY);
            }
            markVisible = true;
            hintBlocksTouch = false;
            hintAnim.setAnimationLooping(markNoFingerEnter, false);
            tutorialComplete = true;
        } else if (SaveMeScreen.currentPlace == "noThrow") {
            setStep(27);
            showStep();
            Bone heartBone2 = GameHud.getTertiaryBone();
            setHighlightTarget("saveMeNoThrow");
            setHintPosition(heartBone2.getWorldX(), heartBone2.getWorldY());
            markVisible = true;
            hintBlocksTouch = false;
            hintAnim.setAnimationLooping(markNoFingerEnter, false);
            tutorialComplete = true;
        } else if (!kitchenUpgradeDone) {
            kitchenUpgradeDone = true;
            PlayerSettings.setStorageFlag("kitchenUpgrade", true);
            setStep(13);
            showStep();
            highlightAnim.update();
            highlightAnim.update();
            markVisible = false;
            hintBlocksTouch = false;
            tutorialComplete = true;
            dimBackground = true;
        }
    }

    /**
     * Only in step 22 and with a known list screen: restarts its delay timer with 2.0.
     */
    public void extendPopupTimer() {
        if (popupSkeleton != null && state == 22) {
            popupSkeleton.startDelayTimer(2.0f);
        }
    }

    /**
     * In step 21 the mark, with its mark3 animation, moves to the price text of the
     * "colaContainer" item and blocks other taps; popupSkeleton and that item must exist.
     */
    public void showColaPriceHint() {
        if (state == 21) {
            LevelClearScreen.sendTutorialAnalytics();
            UpgradeItemView colaItem = popupSkeleton.findItemByName("colaContainer");
            hintBlocksTouch = true;
            markVisible = true;
            hintAnim.setAnimationLooping(mark3Enter, false);
            Bone priceBone = colaItem.priceFontBone;
            setHighlightTarget("upgradePopUpPriceBone");
            setHintPosition(priceBone.getWorldX(), priceBone.getWorldY());
        }
    }

    /**
     * From step 20 it enters step 21, marks the pop-up's highlight bone and keeps the pop-up for
     * step 21's exit. From step 21 it moves to step 22 without showStep, so the panel keeps step
     * 21's animations while the mark moves to the price and blocks other taps.
     */
    public void onPopUpShown(KitchenUpgradeScreen item) {
        if (state == 20) {
            setStep(21);
            showStep();
            markVisible = true;
            hintBlocksTouch = false;
            Bone highlightBone = item.highlightBone;
            setHighlightTarget("upgradePopUpHighlightBone");
            setHintPosition(highlightBone.getWorldX(), highlightBone.getWorldY());
            highlightTarget = item;
            hintAnim.setAnimationLooping(markNoFingerEnter, false);
        } else if (state == 21) {
            setStep(22);
            Bone priceBone = item.priceBone;
            setHighlightTarget("upgradePopUpPriceBone");
            setHintPosition(priceBone.getWorldX(), priceBone.getWorldY());
            markVisible = true;
            hintBlocksTouch = true;
        }
    }

    /**
     * The food hint on the upgrade screen (step 24) shows once per player: its flag is stored
     * before the step starts.
     */
    public void onFoodTutorialPopUp(KitchenUpgradeScreen item) {
        if (!upgradeFoodTutDone) {
            upgradeFoodTutDone = true;
            PlayerSettings.setStorageFlag("upgradeScreenFoodTut", true);
            setStep(24);
            showStep();
            Bone highlightBone = item.highlightBone;
            setHighlightTarget("upgradePopUpHighlightBone");
            setHintPosition(highlightBone.getWorldX(), highlightBone.getWorldY());
            highlightTarget = item;
            markVisible = true;
            hintBlocksTouch = false;
            hintAnim.setAnimationLooping(markNoFingerEnter, false);
        }
    }

    /**
     * Drawn from the bottom up: dim layer, mark with touch areas, then panel and character, so the
     * panel covers the mark where they overlap.
     */
    public void draw(PolygonSpriteBatch renderer) {
        if (!initialized) return;

        if (dimBackground) {
            // Black at alpha 200 of 255, reaching 500 past each screen edge; e.g. a 1280 by 720
            // screen gets a rectangle at (-500, -500) of size 2280 by 1720.
            Bitmap.fillRect(renderer, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        }

        if (markVisible) {
            SpineAnimationPlayer.draw(renderer, hintAnim.skeleton);
            touchArea.draw(renderer, Vector32.ZERO);
        }

        if (secondaryVisible) {
            SpineAnimationPlayer.draw(renderer, highlightAnim.skeleton);
            SpineAnimationPlayer.draw(renderer, overlayAnim.skeleton);

            // Step 16 also paints the HUD's noBurn objective panel above the tutorial layers.
            if (state == 16) {
                GameHud.paintObjectivePanel("noBurn", renderer);
            }
        }

        // Debug text: the panel and mark animation names and the current target with its scale, at
        // 75, 80 and 85 percent of the screen height; any failure is swallowed so it cannot stop
        // drawing.
        if ((secondaryVisible || markVisible) && DebugManager.topLevelDebug) {
            try {
                String animName = PlatformService2.getCachedString(highlightAnim.animationIndex);
                GameSettings.whiteFont.drawString(animName, renderer, GameManager.screenWidth / 4,
                        0.75f * GameManager.screenHeight, 255, 255, 255, 255, 0.5f);
            } catch (Exception e) {}

            try {
                String animName = PlatformService2.getCachedString(hintAnim.animationIndex);
                GameSettings.whiteFont.drawString(animName, renderer, GameManager.screenWidth / 4,
                        0.8f * GameManager.screenHeight, 255, 255, 255, 255, 0.5f);
                GameSettings.whiteFont.drawString("scale: " + currentHighlightName + " : " + hintScale,
                        renderer, GameManager.screenWidth / 4,
                        0.85f * GameManager.screenHeight, 255, 255, 255, 255, 0.5f);
            } catch (Exception e) {}
        }
    }

    /**
     * Plays the exit only while the step's idle loops, so a tap during the enter or after the exit
     * began changes nothing; the exit's end reaches onExitComplete.
     */
    public final void stopHighlight() {
        if (highlightAnim.animationIndex == stepIdle) {
            highlightAnim.setAnimationLooping(stepExit, false);
        }
    }

    /**
     * Starts the panel of the step chosen by setStep, so setStep must run first, and load must
     * have created the players.
     */
    public final void showStep() {
        requestExit();
        secondaryVisible = true;
        highlightAnim.setAnimationLooping(stepEnter, false);
        // Panel at the screen centre, e.g. (640, 360) on a 1280 by 720 screen.
        highlightAnim.skeleton.setX(GameManager.screenWidth / 2);
        highlightAnim.skeleton.setY(GameManager.screenHeight / 2);
        highlightAnim.update();
        highlightAnim.update();
        // The character is placed after highlightAnim is stepped, and its root bone takes
        // characterBone's X scale.
        overlayAnim.skeleton.setX(characterBone.getWorldX());
        overlayAnim.skeleton.setY(characterBone.getWorldY());
        overlayAnim.skeleton.getRootBone().setScale(characterBone.getScaleX());
        overlayAnim.update();
        overlayAnim.update();
    }

    // Offset and scale of the hint marker for each highlight target
    public final void setHighlightTarget(String name) {
        // Offsets are cleared first so a name that falls to the default case does not keep the
        // previous target's shift.
        currentHighlightName = name;
        offsetX = 0.0f;
        offsetY = 0.0f;

        // 1.9 is the start value: "levelClearEnter" and "kitchenUpgradePrice" set no scale and
        // keep it, while an unknown name falls to the default 1.0.
        float scale = 1.9f;
        switch (name) {
            case "burnedFood":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.0f;
                break;
            case "burningPatty":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.6f;
                break;
            case "pickUpCookedPatty":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.6f;
                break;
            case "pattyContainer":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.5f;
                break;
            case "pan":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 2.3f;
                break;
            case "foodPanelOrderServe":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.6f;
                break;
            case "HUDCoin":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.3f;
                break;
            case "HUDTertiaryObjective":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.4f;
                break;
            case "saveMeBurnedFood":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.0f;
                break;
            case "saveMeNoThrow":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.0f;
                break;
            case "saveMeNoLeaveHUD":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.0f;
                break;
            case "HUDcomboBone":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.4f;
                break;
            // The only target with a horizontal shift: x minus 10.
            case "HUDSecondaryObjective":
                offsetX = -10.0f;
                offsetY = 0.0f;
                scale = 1.3f;
                break;
            // The only target with a vertical shift: y minus 200.
            case "saveMeNoLeaveCustomer":
                offsetX = 0.0f;
                offsetY = -200.0f;
                scale = 2.0f;
                break;
            case "puddingButtonGameplay":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.4f;
                break;
            case "puddingFoodOrderPanel":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.0f;
                break;
            case "closeBtn":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.5f;
                break;
            case "levelClearEnter":
                offsetX = 0.0f;
                offsetY = 0.0f;
                break;
            case "kitchenUpgradePrice":
                offsetX = 0.0f;
                offsetY = 0.0f;
                break;
            case "upgradePopUpPriceBone":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.8f;
                break;
            case "upgradePopUpHighlightBone":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 2.8f;
                break;
            case "upgradeScreenPan":
                offsetX = 0.0f;
                offsetY = 0.0f;
                scale = 1.7f;
                break;
            default:
                scale = 1.0f;
                break;
        }

        // Stored only here. update() applies it to the skeleton.
        hintScale = scale;
    }

    /**
     * Points the mark at a kitchen target. The cooking station's skeleton position is the default;
     * "pattyContainer" uses the "burgerPlate" container and "pan" the anchor bone of the pan's
     * first empty slot. The point is turned into screen coordinates, and setHighlightTarget runs
     * before setHintPosition so the target's offset is added.
     */
    public final void showMarkAt(String targetName) {
        float targetX = CookingStation.getInstance().animation.skeletonBridge.skeleton.getX();
        float targetY = CookingStation.getInstance().animation.skeletonBridge.skeleton.getY();

        if (targetName.equals("pattyContainer")) {
            FoodContainer container = FoodContainer.findContainerByName("burgerPlate");
            targetX = container.position.x;
            targetY = container.position.y;
        }

        if (targetName.equals("pan")) {
            FoodContainer panContainer = FoodContainer.findContainerByName("pan");
            // Needs an empty slot in the pan when the mark is placed.
            Bone slotBone = panContainer.getFirstEmptySlot().anchorBone;
            targetX = slotBone.getWorldX();
            targetY = slotBone.getWorldY();
        }

        float posX = GameUtils.toScreenX(targetX);
        float posY = GameUtils.toScreenY(targetY);

        hintAnim.setAnimationLooping(markEnter, false);
        hintAnim.update();
        hintAnim.update();

        setHighlightTarget(targetName);
        setHintPosition(posX, posY);
        markVisible = true;
        hintBlocksTouch = true;
    }

    /**
     * Adds the current target's offsets, so setHighlightTarget must run first; e.g.
     * "HUDSecondaryObjective" with a bone at (400, 50) gives (390, 50). An unchanged position
     * returns early without touching the skeleton, since update places it every frame anyway.
     */
    public void setHintPosition(float x, float y) {
        float finalX = x + offsetX;
        float finalY = y + offsetY;

        if (finalX == hintX && finalY == hintY) {
            hintX = finalX;
            hintY = finalY;
            return;
        }

        hintX = finalX;
        hintY = finalY;
        hintAnim.skeleton.setX(finalX);
        hintAnim.skeleton.setY(hintY);
        hintAnim.update();
        hintAnim.update();
    }

    /**
     * Stores the step and hashes its panel animation names "<name>_enter", "_idle" and "_exit". A
     * step with no case, such as 22, keeps the previous step's hashes; step 29 uses the
     * kitchenUpgradeTutorial1 names.
     */
    public final void setStep(int newState) {
        state = newState;
        switch (state) {
            case 1: {
                stepEnter = PlatformService2.hashString("firstFoodMakingTutorial1_enter");
                stepIdle = PlatformService2.hashString("firstFoodMakingTutorial1_idle");
                stepExit = PlatformService2.hashString("firstFoodMakingTutorial1_exit");
                break;
            }
            case 2: {
                stepEnter = PlatformService2.hashString("firstFoodMakingTutorial2_enter");
                stepIdle = PlatformService2.hashString("firstFoodMakingTutorial2_idle");
                stepExit = PlatformService2.hashString("firstFoodMakingTutorial2_exit");
                break;
            }
            case 3: {
                stepEnter = PlatformService2.hashString("firstFoodMakingTutorial3_enter");
                stepIdle = PlatformService2.hashString("firstFoodMakingTutorial3_idle");
                stepExit = PlatformService2.hashString("firstFoodMakingTutorial3_exit");
                break;
            }
            case 4: {
                stepEnter = PlatformService2.hashString("firstFoodMakingTutorial4_enter");
                stepIdle = PlatformService2.hashString("firstFoodMakingTutorial4_idle");
                stepExit = PlatformService2.hashString("firstFoodMakingTutorial4_exit");
                break;
            }
            case 5: {
                stepEnter = PlatformService2.hashString("firstFoodMakingTutorial5_enter");
                stepIdle = PlatformService2.hashString("firstFoodMakingTutorial5_idle");
                stepExit = PlatformService2.hashString("firstFoodMakingTutorial5_exit");
                break;
            }
            case 6: {
                stepEnter = PlatformService2.hashString("firstFoodMakingTutorial6_enter");
                stepIdle = PlatformService2.hashString("firstFoodMakingTutorial6_idle");
                stepExit = PlatformService2.hashString("firstFoodMakingTutorial6_exit");
                break;
            }
            case 7: {
                stepEnter = PlatformService2.hashString("noBurn_enter");
                stepIdle = PlatformService2.hashString("noBurn_idle");
                stepExit = PlatformService2.hashString("noBurn_exit");
                break;
            }
            case 8: {
                stepEnter = PlatformService2.hashString("getLikes_enter");
                stepIdle = PlatformService2.hashString("getLikes_idle");
                stepExit = PlatformService2.hashString("getLikes_exit");
                break;
            }
            case 9: {
                stepEnter = PlatformService2.hashString("timeLimit_enter");
                stepIdle = PlatformService2.hashString("timeLimit_idle");
                stepExit = PlatformService2.hashString("timeLimit_exit");
                break;
            }
            case 10: {
                stepEnter = PlatformService2.hashString("noThrowObjective_enter");
                stepIdle = PlatformService2.hashString("noThrowObjective_idle");
                stepExit = PlatformService2.hashString("noThrowObjective_exit");
                break;
            }
            case 11: {
                stepEnter = PlatformService2.hashString("noleave_enter");
                stepIdle = PlatformService2.hashString("noleave_idle");
                stepExit = PlatformService2.hashString("noleave_exit");
                break;
            }
            case 13: {
                stepEnter = PlatformService2.hashString("kitchenUpgradeHint1_enter");
                stepIdle = PlatformService2.hashString("kitchenUpgradeHint1_idle");
                stepExit = PlatformService2.hashString("kitchenUpgradeHint1_exit");
                break;
            }
            case 14: {
                stepEnter = PlatformService2.hashString("throwFoodTutorial_userBurnsFood1_enter");
                stepIdle = PlatformService2.hashString("throwFoodTutorial_userBurnsFood1_idle");
                stepExit = PlatformService2.hashString("throwFoodTutorial_userBurnsFood1_exit");
                break;
            }
            case 15: {
                stepEnter = PlatformService2.hashString("throwFoodTutorial_userBurnsFood2_enter");
                stepIdle = PlatformService2.hashString("throwFoodTutorial_userBurnsFood2_idle");
                stepExit = PlatformService2.hashString("throwFoodTutorial_userBurnsFood2_exit");
                break;
            }
            case 16: {
                stepEnter = PlatformService2.hashString("noBurn2_enter");
                stepIdle = PlatformService2.hashString("noBurn2_idle");
                stepExit = PlatformService2.hashString("noBurn2_exit");
                break;
            }
            case 17: {
                stepEnter = PlatformService2.hashString("comboExtender_enter");
                stepIdle = PlatformService2.hashString("comboExtender_idle");
                stepExit = PlatformService2.hashString("comboExtender_exit");
                break;
            }
            case 18: {
                stepEnter = PlatformService2.hashString("throwFoodTutorial1_enter");
                stepIdle = PlatformService2.hashString("throwFoodTutorial1_idle");
                stepExit = PlatformService2.hashString("throwFoodTutorial1_exit");
                break;
            }
            case 19: {
                stepEnter = PlatformService2.hashString("throwFoodTutorial2_enter");
                stepIdle = PlatformService2.hashString("throwFoodTutorial2_idle");
                stepExit = PlatformService2.hashString("throwFoodTutorial2_exit");
                break;
            }
            case 20: {
                stepEnter = PlatformService2.hashString("kitchenUpgradeTutorial2_enter");
                stepIdle = PlatformService2.hashString("kitchenUpgradeTutorial2_idle");
                stepExit = PlatformService2.hashString("kitchenUpgradeTutorial2_exit");
                break;
            }
            case 21: {
                stepEnter = PlatformService2.hashString("kitchenUpgradeTutorial3_enter");
                stepIdle = PlatformService2.hashString("kitchenUpgradeTutorial3_idle");
                stepExit = PlatformService2.hashString("kitchenUpgradeTutorial3_exit");
                break;
            }
            case 24: {
                stepEnter = PlatformService2.hashString("kitchenUpgradeTutorial4_enter");
                stepIdle = PlatformService2.hashString("kitchenUpgradeTutorial4_idle");
                stepExit = PlatformService2.hashString("kitchenUpgradeTutorial4_exit");
                break;
            }
            case 25: {
                stepEnter = PlatformService2.hashString("puddingTutorial1_enter");
                stepIdle = PlatformService2.hashString("puddingTutorial1_idle");
                stepExit = PlatformService2.hashString("puddingTutorial1_exit");
                break;
            }
            case 26: {
                stepEnter = PlatformService2.hashString("puddingTutorial2_enter");
                stepIdle = PlatformService2.hashString("puddingTutorial2_idle");
                stepExit = PlatformService2.hashString("puddingTutorial2_exit");
                break;
            }
            case 27: {
                stepEnter = PlatformService2.hashString("noThrow_enter");
                stepIdle = PlatformService2.hashString("noThrow_idle");
                stepExit = PlatformService2.hashString("noThrow_exit");
                break;
            }
            case 28: {
                stepEnter = PlatformService2.hashString("noleave2_enter");
                stepIdle = PlatformService2.hashString("noleave2_idle");
                stepExit = PlatformService2.hashString("noleave2_exit");
                break;
            }
            case 29: {
                stepEnter = PlatformService2.hashString("kitchenUpgradeTutorial1_enter");
                stepIdle = PlatformService2.hashString("kitchenUpgradeTutorial1_idle");
                stepExit = PlatformService2.hashString("kitchenUpgradeTutorial1_exit");
                break;
            }
        }
    }

    /**
     * Ends the current step by hiding every layer and returning to state 0; hintBlocksTouch,
     * tutorialComplete and the running animations keep their values.
     */
    public void resetState() {
        dimBackground = false;
        markVisible = false;
        secondaryVisible = false;
        exitRequested = false;
        state = 0;
    }

    /**
     * Per-frame placement: the mark gets its stored position and scale, the only place hintScale
     * reaches the skeleton; the panel is re-centred; the character follows characterBone after the
     * panel is stepped.
     */
    public void update() {
        if (!initialized) return;

        hintAnim.skeleton.setX(hintX);
        hintAnim.skeleton.setY(hintY);
        hintAnim.skeleton.getRootBone().setScale(hintScale);
        hintAnim.update();

        highlightAnim.skeleton.setX(GameManager.screenWidth / 2);
        highlightAnim.skeleton.setY(GameManager.screenHeight / 2);
        highlightAnim.update();

        // The touch areas are updated after the mark skeleton moves.
        touchArea.update();

        overlayAnim.skeleton.setX(characterBone.getWorldX());
        overlayAnim.skeleton.setY(characterBone.getWorldY());
        overlayAnim.skeleton.getRootBone().setScale(characterBone.getScaleX());
        overlayAnim.update();
    }

    /**
     * On track 10 the event name is the character animation to loop; on track 45 food-making steps
     * 3, 4 and 5 place their mark on the pan, the cooked patty and the order panel.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float trackTime, String eventName) {
        if (trackIndex == 10) {
            overlayAnim.setAnimationByNameLooping(eventName, true);
        } else if (trackIndex == 45) {
            if (state == 3) {
                showMarkAt("pan");
            }
            if (state == 4) {
                showMarkAt("pickUpCookedPatty");
            }
            if (state == 5) {
                showMarkAt("foodPanelOrderServe");
            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int replaceHashCode) {
    }

    /**
     * All three players report here, and hashes are compared with the current step and mark
     * animations, so an enter that ends turns into its looping idle. The end of a step's enter
     * also calls showBurnHint to mark HUD steps, and the end of its exit calls onExitComplete.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationHashCode) {
        if (animationHashCode == stepEnter) {
            highlightAnim.setAnimationLooping(stepIdle, true);
            showBurnHint();
        } else if (animationHashCode == stepExit) {
            onExitComplete();
        } else if (animationHashCode == markEnter) {
            hintAnim.setAnimationLooping(markIdle, true);
        } else if (animationHashCode == mark3Enter) {
            hintAnim.setAnimationLooping(mark3Idle, true);
        } else if (animationHashCode == markDoubleTapEnter) {
            hintAnim.setAnimationLooping(markDoubleTapIdle, true);
        } else if (animationHashCode == markNoFingerEnter) {
            hintAnim.setAnimationLooping(markNoFingerIdle, true);
        } else if (animationHashCode == highlightEnter) {
            hintAnim.setAnimationLooping(highlightIdle, true);
        }
    }

    /**
     * Releases the players and touch areas, pauses the kept screens and drops every reference.
     */
    public void dispose() {
        if (hintAnim != null) {
            hintAnim.release();
        }
        hintAnim = null;

        if (highlightAnim != null) {
            highlightAnim.release();
        }
        highlightAnim = null;

        if (overlayAnim != null) {
            overlayAnim.release();
        }
        overlayAnim = null;

        characterBone = null;

        if (touchArea != null) {
            touchArea.dispose();
        }
        touchArea = null;

        if (highlightTarget != null) {
            highlightTarget.onPause();
        }
        highlightTarget = null;

        if (popupSkeleton != null) {
            popupSkeleton.onPause();
        }
        popupSkeleton = null;
    }

    /**
     * World position of the mark skeleton's root bone, written into the shared tempPosition.
     */
    public Vector32 getTarget() {
        tempPosition.x = hintAnim.skeleton.getRootBone().getWorldX();
        tempPosition.y = hintAnim.skeleton.getRootBone().getWorldY();
        return tempPosition;
    }

    public boolean isFoodMakingState() {
        return (state == 4);
    }

    /**
     * True once a save-me hint was shown. With no step running it is true for the noBurn, noThrow
     * and noLeave objectives; otherwise false if no save-me was counted this session, if the
     * kitchen-upgrade hint is done, or for "noThrow", and true for other names. During a step it
     * is false.
     */
    public boolean canShowHint(String hintName) {
        if (tutorialComplete) {
            return true;
        }

        if (state == 0) {
            String currentObjective = SaveMeScreen.currentPlace;

            if (currentObjective != "noBurn" && currentObjective != "noThrow" && currentObjective != "noLeave") {
                int levelWithHint = SaveMeScreen.saveMeCountSession;
                if (levelWithHint == 0) {
                    return false;
                }

                if (kitchenUpgradeDone) {
                    return false;
                }

                if (hintName.equals("noThrow")) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Whether a tap may reach the game: no before load or while the panel's enter plays; with
     * hintBlocksTouch only on a hit box of the mark, shown by a non-empty hit-box name; otherwise
     * yes.
     */
    public boolean isInTarget(int x, int y) {
        if (!initialized) return false;

        if (secondaryVisible && highlightAnim.animationIndex == stepEnter) {
            return false;
        }

        if (hintBlocksTouch) {
            return (!touchArea.getHitBoxName(x, y).equals(""));
        }

        return true;
    }

    public boolean isComboExtenderState() {
        return (state == 17);
    }

    /**
     * Same value as tutorialComplete.
     */
    public boolean isHintDismissed() {
        if (tutorialComplete) return true;
        return false;
    }

    public boolean isUpgradeOpened() {
        return (state == 29);
    }

    public boolean isExitRequested() {
        return exitRequested;
    }

    /**
     * Must run before draw(), update() or isInTarget(), which all check initialized.
     * The two step players share one skeleton asset, while the overlay uses the player skeleton.
     */
    public void load() {
        GameAssets.loadNarrativeTutorial();
        GameAssets.loadPlayerNarrativeSkeleton();

        hintAnim = new SpineAnimationPlayer(this, GameAssets.narrativeTutorialSkeleton);

        highlightAnim = new SpineAnimationPlayer(this, GameAssets.narrativeTutorialSkeleton);
        characterBone = highlightAnim.skeleton.findBone("character");

        overlayAnim = new SpineAnimationPlayer(this, GameAssets.playerNarrativeSkeleton);

        touchArea = new AnimatorImpl(hintAnim.skeleton);

        currentLevel = LevelManager.getCurrentLevel().getIndex() + 1;
        levelMode = LevelManager.getCurrentStars();

        markEnter = PlatformService2.hashString("mark_enter");
        markIdle = PlatformService2.hashString("mark_idle");
        markExit = PlatformService2.hashString("mark_exit");

        // Set only after every player exists, since update and draw use them all once it is true.
        initialized = true;
        // Rebuilds the level hint table for the newly loaded level.
        initHints();
    }

    /**
     * Returns true when the tap is consumed by a step. Steps 2 to 5 hide the mark and panel
     * only while the cooking station has a target.
     */
    public boolean advance() {
        switch (state) {
            // Food-making steps do not consume the tap; the layers hide only while the cooking
            // station has a target, and the step waits for its own event to move on.
            case 2:
            case 3:
            case 4:
            case 5: {
                if (CookingStation.getInstance().hasTarget()) {
                    markVisible = false;
                    hintBlocksTouch = false;
                    secondaryVisible = false;
                }
                break;
            }
            // Information steps end on the tap and consume it.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 17: {
                resetState();
                return true;
            }
            // Step 20 starts the exit but lets the tap through; step 22 also hides the mark, and
            // its exit hashes are still step 21's.
            case 20: {
                stopHighlight();
                break;
            }
            case 22: {
                markVisible = false;
                stopHighlight();
                break;
            }
            // Steps 1, 14, 24 and 25 consume the tap and play the exit; its end then leads on in
            // onExitComplete, 1 to 2, 14 to 15, and 24 to a reset.
            case 1:
            case 14:
            case 24:
            case 25: {
                stopHighlight();
                return true;
            }
            // Save-me and kitchen-upgrade hints: the tap closes them, opens the fail screen and
            // clears tutorialComplete so checkSaveMeHint can show a hint again.
            case 13:
            case 16:
            case 27:
            case 28: {
                resetState();
                GameplayView.showFailScreen();
                tutorialComplete = false;
                return true;
            }
            // Steps 21 and 29 hide the mark and play the exit but let the tap through; step 21's
            // exit then moves the mark to the price.
            case 21:
            case 29: {
                markVisible = false;
                stopHighlight();
                break;
            }
        }

        // State 0, unlisted steps and the cases that break above do not consume the tap.
        return false;
    }

    /**
     * In step 26 it plays the exit, which onExitComplete turns into a reset; the result is false
     * in both cases.
     */
    public boolean onPuddingTutorialDone() {
        if (state == 26) {
            stopHighlight();
            return false;
        }
        return false;
    }

    public void readTouchCount() {
        int levelType = LevelManager.levelType;
    }

    /**
     * Called when a step's enter ends: HUD steps place a fingerless mark on their HUD element
     * without blocking taps. Steps 6 and 8 point at the primary bone, 7, 10 and 11 at the tertiary
     * objective bone, and 9 at the secondary count bone; other steps are left unchanged.
     */
    public final void showBurnHint() {
        if (state == 6) {
            hintAnim.setAnimationLooping(markNoFingerEnter, false);
            Bone coinBone = GameHud.getPrimaryBone();
            setHighlightTarget("HUDCoin");
            setHintPosition(coinBone.getWorldX(), coinBone.getWorldY());
            markVisible = true;
            hintBlocksTouch = false;
        }

        if (state == 7 || state == 10 || state == 11) {
            hintAnim.setAnimationLooping(markNoFingerEnter, false);
            Bone heartBone = GameHud.getTertiaryBone();
            setHighlightTarget("HUDTertiaryObjective");
            setHintPosition(heartBone.getWorldX(), heartBone.getWorldY());
            markVisible = true;
            hintBlocksTouch = false;
        }

        if (state == 8) {
            hintAnim.setAnimationLooping(markNoFingerEnter, false);
            Bone coinBone = GameHud.getPrimaryBone();
            setHighlightTarget("HUDCoin");
            setHintPosition(coinBone.getWorldX(), coinBone.getWorldY());
            markVisible = true;
            hintBlocksTouch = false;
        }

        if (state == 9) {
            hintAnim.setAnimationLooping(markNoFingerEnter, false);
            Bone artBone = GameHud.findSecondaryCountBone();
            setHighlightTarget("HUDSecondaryObjective");
            setHintPosition(artBone.getWorldX(), artBone.getWorldY());
            markVisible = true;
            hintBlocksTouch = false;
        }
    }

    public void onDataLoaded(FoodOrder data) {

    }

    /**
     * Placing the pan in step 3 moves to step 4; the mark stays hidden until step 4's track-45
     * event points at the cooked patty.
     */
    public void onPanPlaced() {
        if (LevelManager.tutorialsDisabled) return;
        if (state == 3) {
            setStep(4);
            showStep();
            markVisible = false;
            hintBlocksTouch = false;
        }
    }

    /**
     * On level 21 with levelMode 1, commits the pending additions of the active customers.
     */
    public void onColaLevelStart() {
        if (LevelManager.tutorialsDisabled) return;
        if (currentLevel == 21 && levelMode == 1) {
            CustomerOrderBubble.activeCustomers.commitAdditions();
        }
    }

    /**
     * Serving in step 5 moves to step 6, whose enter end shows the coin mark through showBurnHint.
     */
    public void onServeStarted() {
        if (LevelManager.tutorialsDisabled) return;
        if (state == 5) {
            setStep(6);
            showStep();
            markVisible = false;
            hintBlocksTouch = false;
        }
    }

    /**
     * Ends the throw-food hints: steps 14 and 15 unpause the level, and step 19 also unlocks the
     * cooking station; each resets the state. The second check sees state 0 after a first-branch
     * reset, so at most one branch runs.
     */
    public void onNoThrowComplete() {
        if (state == 14 || state == 15) {
            GameplayView.getLevel().setPaused(false);
            resetState();
        }

        if (state == 19) {
            CookingStation.getInstance().unlock();
            GameplayView.getLevel().setPaused(false);
            resetState();
        }
    }

    public void setFocus(GameEntity entity) {

    }

    /**
     * A step is running while state is not 0.
     */
    public boolean isActive() {
        return initialized && state != 0;
    }

    /**
     * A step that dims the background holds the gameplay update.
     */
    public boolean isBlocking() {
        return dimBackground;
    }
}
