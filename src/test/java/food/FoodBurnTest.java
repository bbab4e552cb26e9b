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
     * What FoodOrder.update leaves when a burn timer ends: the cooked look saved, the burned idle
     * shown, ready (= to be thrown). The bundled foods have no burn animations (no station of the
     * data cooks), so "touch" stands in for the burned idle.
     */
    private void burn(FoodOrder food) {
        food.animation.select(FoodOrder.BLANK_ANIM, true, -1); // its cooked look
        food.saveAnimState();
        food.animation.select(FoodOrder.TOUCH_ANIM, true, -1);
        food.ready = true;
        food.idleTimer.start();
    }

    @Test
    void theNoBurnContinueCooksTheBurntFoodAgain() {
        burn(burger);

        GameplayView.resetObjectivesCounters();

        assertFalse(burger.isReady());
        assertFalse(burger.autoReady);
        assertEquals(FoodOrder.BLANK_ANIM, burger.animation.rows);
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
