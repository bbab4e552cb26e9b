package food;

import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.HeadlessGame.playUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.ObjectArrayList;
import app.economy.Currency;
import app.economy.PlayerEntity;
import app.screens.GameplayView;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.ComboTextVFX;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.SaveMeScreen;
import game.hud.GameHud;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Job: level 1 is played. The gameplay view loads the level-1 map, a customer comes and orders, the
 * player taps the food's container, the waitress fetches the food and, on a tap on the customer,
 * carries it over; the order is served and the level's coin objective moves. Left unserved, the
 * customers leave and the level ends with the save-me offer, whose continue brings more customers. Real frames of the
 * game loop (a GL that draws nothing: nothing is drawn, only updated).
 */
class ServeOrderTest {

    private static WaitingCustomer waitingCustomer() {
        for (int i = 0; WaitingCustomer.activeCustomers != null && i < WaitingCustomer.activeCustomers.size(); i++) {
            WaitingCustomer c = (WaitingCustomer) WaitingCustomer.activeCustomers.get(i);
            if (c.state == 3 && !c.leaving && c.speechBubble.foods.size() > 0) return c;
        }
        return null;
    }

    @BeforeEach
    void startLevelOne() {
        HeadlessGame.freshPlayer(); // level 1, one star: earnCoin-50 within the spawner's 5 customers
        assertTrue(HeadlessGame.playLevel());
    }

    @Test
    void customersLeftUnservedEndTheLevelWithTheSaveMeOffer() {
        // a player who taps nothing: the idle help hand, which holds the customers' patience while it shows, stays away
        CookingStation.getInstance().lock();
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.peek() instanceof SaveMeScreen, 60 * 60 * 5),
                "no save-me after the customers left");
        assertEquals(CustomerSpawner.instance.maxCustomers, CustomerSpawner.instance.customersExited);
        assertFalse(GameHud.objectiveReached);
        assertEquals("customers", SaveMeScreen.currentPlace);
        // the offer comes up and waits for a tap
        SaveMeScreen saveMe = (SaveMeScreen) GameplayView.instance.viewStack.peek();
        assertTrue(playUntil(() -> saveMe.screenAnim.animationIndex == saveMe.levelIdleId, 600));

        // the continue ("customers"): the level goes on with more customers and can end again
        int exited = CustomerSpawner.instance.customersExited;
        GameplayView.instance.handleLevelEvent("customers", false, 3);
        assertTrue(playUntil(() -> CustomerSpawner.instance.customersExited > exited, 60 * 60 * 3),
                "no customer came after the continue");
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.peek() instanceof SaveMeScreen, 60 * 60 * 5),
                "the level did not end again");
    }

    /** A praise text placed at a point has no bone to move with, so it stays at that point. */
    @Test
    void aComboTextPlacedAtAPointToMoveWithABoneStaysThere() {
        ComboTextVFX text = ComboTextVFX.createVFX(ComboTextVFX.getRandom2XComboVFX(), 640f, 360f, true, 1, null);
        text.update();
        assertEquals(640f, text.position.x);
    }

    /** Also as a SelvoTec hard level in the streak DDA, whose end is judged as the last customer leaves. */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void aGoalMetByTheLastServeClearsTheLevelBeforeItsCoinsLandAndTheCoinsReachTheWallet(boolean hard) throws InterruptedException {
        if (hard) {
            LevelManager.levelType = 1;
            DdaManager.ddaState = 11;
        }
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.size() == 0 && waitingCustomer() != null, 3000),
                "no customer came to order");
        WaitingCustomer last = waitingCustomer();
        // the map updates each entity once a frame: the customer's patience (the level data's wait
        // in seconds, 60 ticks a second) runs out no faster than the frames go by
        int waited = last.patienceTimer.getTicks();
        playUntil(() -> false, 60);
        waited = last.patienceTimer.getTicks() - waited;
        assertTrue(waited > 0 && waited <= 60, "patience ticks in 60 frames: " + waited);
        // the order bubble's patience bar fills from the patience left
        assertTrue(last.speechBubble.healthBar.trailingHP > 0, "the patience bar stays empty");

        // the others have left and paid 40 of the level's 50 coins: this serve's exit ends the level before it pays
        CustomerSpawner.instance.customersExited = CustomerSpawner.instance.maxCustomers - 1;
        LevelSession.addScore(40);
        float wallet = Currency.getBalance(1);
        ObjectArrayList order = last.speechBubble.foods;
        PlayerEntity waitress = GameplayView.getLevel();
        for (int k = 0; k < order.size(); k++) {
            String food = ((FoodOrder) order.get(k)).recipe.displayName;
            FoodContainer source = FoodContainer.findContainerByFoodId(food);
            tap(GameUtils.worldToScreenX(source.position.x), GameUtils.worldToScreenY(source.position.y));
            int held = k + 1;
            assertTrue(playUntil(() -> waitress.activeItems.size() == held, 600), "the waitress did not fetch " + food);
            assertEquals(food, waitress.activeItems.get(k).recipe.displayName);
        }
        tap(GameUtils.worldToScreenX(last.position.x), GameUtils.worldToScreenY(last.position.y));
        assertTrue(playUntil(() -> GameHud.isFlagShown() || GameplayView.instance.viewStack.peek() instanceof SaveMeScreen, 600));
        assertTrue(GameHud.isFlagShown(), "the level failed with its goal met");
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.peek() == GameplayView.levelClearScreen, 600), "no clear screen");
        assertEquals(wallet + LevelSession.getScore(), Currency.getBalance(1));
    }
}
