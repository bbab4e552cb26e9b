package food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.camera.CameraController;
import app.collections.ObjectArrayList;
import app.screens.GameplayView;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job: foods on the cooking stations burn when left, and the save-me after a burn (noBurn,
 * "Reset over cook?") cooks them again. Real foods on the level-1 skeletons (a GL that draws nothing).
 */
class FoodBurnTest {

    private FoodOrder burger;

    @BeforeEach
    void setUp() {
        HeadlessGame.freshPlayer();
        LevelManager.startLevelById(0); // one star: no noBurn goal, so a burn fails nothing here
        CameraController.camRect = new Bounds(0, 0, 800, 480); // the map's camera, for the food's depth
        FoodOrder.activeFoods = new ObjectArrayList();
        burger = FoodOrder.createHidden("burger", new Vector32(10, 10), 0, 7);
        FoodOrder.activeFoods.add(burger);
    }

    /**
     * A food whose burn ran out, as the continue reads it: ready (= burnt, to be thrown), its look from before the burn
     * saved. FoodOrder.update's burn can't run on the bundled foods, which have no burn animations (no station of the
     * data cooks), so the food shows another look than its saved one.
     */
    private void burn(FoodOrder food) {
        food.saveAnimState();
        food.animation.select(FoodOrder.TOUCH_ANIM, true, -1);
        food.setReady(true);
    }

    @Test
    void theNoBurnContinueCooksTheBurntFoodAgain() {
        int cooked = burger.animation.rows;
        burn(burger);

        GameplayView.resetObjectivesCounters();

        assertFalse(burger.isReady());
        assertFalse(burger.autoReady);
        assertEquals(cooked, burger.animation.rows);
    }

    @Test
    void theContinueLeavesServedAndUnburntFoodsAsTheyAre() {
        FoodOrder coffee = FoodOrder.createHidden("coffee", new Vector32(10, 10), 0, 7);
        FoodOrder.activeFoods.add(coffee);
        burn(burger);
        burger.state = 8; // served: the tick plays on it
        int coffeeAnim = coffee.animation.rows;

        GameplayView.resetObjectivesCounters();

        assertTrue(burger.isReady());
        assertEquals(coffeeAnim, coffee.animation.rows);
    }
}
