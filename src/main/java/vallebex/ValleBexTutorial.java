package vallebex;

import analytics.Analytics;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.collections2.ObjectMap;
import app.screens.GameplayView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector32;

/**
 * Runs the two-step first-run merge tutorial. Almost every method returns early unless active, so
 * the class does nothing once the shown flag is stored.
 */
public class ValleBexTutorial {

    /* ---- Public state ---- */

    public boolean active;       // tutorial is running
    /**
     * This is null until start() activates the tutorial. The step methods compare it only after
     * checking active.
     */
    public String step;         // "tut1", "tut2", or ""
    public boolean hintVisible;  // hint popup visible
    public boolean pairMode;     // a pair is highlighted for merging

    /* ---- Internal ---- */

    public final TutorialController helper = new TutorialController();
    public final ValleBexScreen screen;

    /* ---- Construction ---- */

    public ValleBexTutorial(ValleBexScreen screen) {
        this.screen = screen;
    }

    /* ================================================================
       Static helpers
       ================================================================ */

    public static boolean isTutorialShown() {
        return Boolean.parseBoolean(PreferencesStore.getString("valleBexTutorialShown", "false"));
    }

    /* ================================================================
       Screen-facing API
       ================================================================ */

    /** Entry point: start tutorial if not yet shown, set up Tutorial1. */
    public void start() {
        // The helper is cleared even when the tutorial was already shown, so no leftover hint
        // survives into normal play.
        active = !isTutorialShown();
        helper.clearTutorial();
        if (!active) return;

        // Saving stays suppressed for the whole tutorial. clearTutorialState() is the place here that turns it
        // back on and saves.
        ValleBexScreen.instance.restaurantData.suppressSave = true;

        step = "tut1";
        hintVisible = true;

        screen.spawnCount             = ValleBexConfig.foodToGenerateTutorial;
        screen.freeSpawn               = true;
    }

    /** Touch hits a named tutorial box, unless the blank animation is playing. */
    public boolean isTouchAllowed(float x, float y) {
        // While the blank animation plays, no touch is blocked. Otherwise a non-empty box name
        // means a tutorial box was hit.
        if (helper.skeleton.animationIndex == TutorialController.blankAnimation) return false;
        return !helper.collision.hitTestName(x, y).equals("");
    }

    /** Returns whether the helper's popup is visible. */
    public boolean isBlocking() {
        return helper.isPopupVisible();
    }

    public void onFoodSpawned() {
        if (!active) return;
        if (!step.equals("tut2")) return;

        // With four or more occupied slots the player is shown a pair to merge. With fewer, the
        // hand points at the generator.
        if (screen.countOccupiedSlots() >= 4) {
            highlightPair();
        } else {
            Bone genPos = screen.generatorBone;
            helper.moveCursorTo(new Vector32(genPos.getWorldX(), genPos.getWorldY()));
            helper.showIdle();
        }
    }

    /** Shows the popup of the current step. */
    public void nextStep() {
        if (!active) return;

        if (step.equals("tut1")) {
            helper.moveCursorTo(new Vector32(GameManager.screenWidth / 2, GameManager.screenHeight / 2));
            helper.showPopup1();
        } else if (step.equals("tut2")) {
            // The step is cleared before the second popup shows. After this, onFoodSpawned, onFoodMerged and
            // onGameplayStarted match no step.
            step = "";
            helper.moveCursorTo(new Vector32(GameManager.screenWidth / 2, GameManager.screenHeight / 2));
            helper.showPopup2();
            hintVisible  = false;
            pairMode     = false;
        }
    }

    /** Partial cleanup of the current step. */
    public void onFoodMerged() {
        if (!active) return;

        if (step.equals("tut1")) {
            screen.lockedSlotA = null;
            screen.lockedSlotB = null;
            helper.clearTutorial();
        } else if (step.equals("tut2")) {
            if (screen.countFilledSlots() == 1) {
                helper.clearTutorial();
            } else {
                highlightPair();
            }
        }
    }

    /** Spawn pre-placed Tutorial1 items at locked slots. */
    public void setupDragPair() {
        if (!active) return;

        String name = screen.restaurantData.getRecipeName(1);
        TargetSlot slotA = screen.findSlotAt(0, 0);
        TargetSlot slotB = screen.findSlotAt(0, 2);
        screen.lockedSlotA = slotA;
        screen.lockedSlotB = slotB;

        CardSlot item1 = new CardSlot(new Vector32(slotA.position), screen.foodSkeleton);
        item1.changeFood(name);
        slotA.setCard(item1);
        screen.addEntity(item1);

        CardSlot item2 = new CardSlot(new Vector32(slotB.position), screen.foodSkeleton);
        item2.changeFood(name);
        slotB.setCard(item2);
        screen.addEntity(item2);
    }

    /** Position and show the hand for the current step. */
    public void onGameplayStarted() {
        if (!active) return;

        if (step.equals("tut1")) {
            GameEntity targetSlot = screen.findSlotAt(0, 0);
            helper.moveCursorTo(targetSlot.position);
            helper.playSwipeMerge();
        } else if (step.equals("tut2")) {
            Bone genPos = screen.generatorBone;
            helper.moveCursorTo(new Vector32(genPos.getWorldX(), genPos.getWorldY()));
            helper.showIdle();
        }
    }

    /** Tutorial finished. Resume saving and normal spawn. */
    public void clearTutorialState() {
        // Saving is turned back on before the forced save. The stored shown flag stops start()
        // from running the tutorial again.
        active = false;
        ValleBexScreen.instance.restaurantData.suppressSave = false;
        ValleBexScreen.instance.restaurantData.save();
        ValleBexScreen.instance.freeSpawn              = false;
        screen.spawnCount              = ValleBexConfig.foodToGenerate;
        hintVisible                     = false;
        PreferencesStore.putString("valleBexTutorialShown", "true");
        logCompletion();
    }

    /* ================================================================
       Internal helpers
       ================================================================ */

    /** Updates the helper each frame. */
    public void update() {
        if (!active) return;
        helper.updateSwipeTarget();
        if (helper.isPopupVisible()) hintVisible = true;
    }

    /** Dismisses the popup; moves on to tut2 if the first popup was idle. */
    public void skipMessage() {
        // Only dismissing during popup1Idle moves on to tut2. Dismissing in any other animation
        // keeps the current step.
        if (helper.skeleton.animationIndex == TutorialController.popup1Idle) {
            step = "tut2";
        }
        helper.dismissPopup();
    }

    /** Decides the next action of the second step. */
    public void checkSecondStep() {
        if (!active || !step.equals("tut2")) return;

        if (screen.countFilledSlots() == 1) {
            helper.clearTutorial();
        } else {
            highlightPair();
        }
    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        if (!active) return;
        // The hand is not drawn while the transition screen is on the view stack.
        if (GameplayView.getInstance().viewStack.contains(GameplayView.bonusScreen)) return;
        helper.draw(spriteBatch);
    }

    /* ---- Helpers ---- */

    public final void highlightPair() {
        hintVisible = false;
        pairMode    = true;

        // findLowestLevelPair must return at least two slots, or get(1) throws. The hand swipes
        // from the first slot to the second.
        ObjectArrayList<TargetSlot> slots = screen.findLowestLevelPair();
        helper.moveCursorTo(slots.get(0).position);
        helper.setTarget(slots.get(1).position);
        helper.startLongSwipe();
    }

    public final void logCompletion() {
        // An analytics failure is caught and printed, so clearTutorialState() still completes.
        try {
            Analytics.logEvent("MergeTutorialComplete", new ObjectMap<>(), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The grid exists: start the tutorial if due and place the Tutorial1 pair on it. */
    public void onGridCreated() {
        start();
        setupDragPair();
    }

    /** A card moved to an empty slot: the second step re-checks its hint. */
    public void onFoodMoved() {
        checkSecondStep();
    }

    /** New orders are shown: the second step points at the generator or at a pair. */
    public void onServeRequested() {
        onFoodSpawned();
    }
}
