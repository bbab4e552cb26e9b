package app.normetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.economy.PlayerSettings;
import app.selvotec.SelvoTec;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job: special customers (bundled list, a customer won as a reward or bought, its folder for the levels). */
class SpecialCustomersTest {

    @BeforeEach
    void setUp() {
        HeadlessGame.freshPlayer();
        SpecialCustomers.load();
    }

    @Test
    void aCustomerWonAsARewardIsUnlockedForTheLevelsAndStaysSoAfterAReload() {
        assertEquals(0, SpecialCustomers.getUnlockedFolders().size());
        assertEquals("normeTia1", SpecialCustomers.findCheapestAvailable().id);

        PlayerSettings.giveReward("normeTia2", "", "1", "eventReward");
        SpecialCustomers.load();
        assertTrue(SpecialCustomers.findById("normeTia2").purchased);
        // the gameplay loader picks its special customers among the unlocked "specialCustomer4" folders
        assertEquals("[specialCustomer4/specialCustomer2]", SpecialCustomers.getUnlockedFolders().toString());
        assertTrue(SpecialCustomers.getUnlockedFolders().get(0).toString().contains("specialCustomer4"));
    }

    @Test
    void buyingInTurnLeavesNothingToOffer() {
        for (int i = 0; i < SpecialCustomers.getAllCustomers().size(); i++) {
            SpecialCustomers.markPurchased(SpecialCustomers.findCheapestAvailable());
        }
        assertNull(SpecialCustomers.findCheapestAvailable());
    }

    /** Job: SelvoTec turns the meta level that selvoTec.json names into a hard level with its attempts. */
    @Test
    void theFifthMetaLevelIsAHardLevelWithThreeAttempts() {
        PlayerSettings.setMetaWins(1, 4);
        LevelManager.startLevelWithStars(1, 2); // the map's fifth key of restaurant 1, "2-2"
        SelvoTec.loadLevelVariations(); // as the level's loading screen does
        LevelManager.restoreCurrentLevel();
        assertTrue(LevelManager.isHardLevel());
        assertEquals(3, SelvoTec.getVariationForType(LevelManager.getLevelType()).maxAttempts - SelvoTec.getHardLevelAttemptsDone());

        PlayerSettings.setMetaWins(1, 5);
        LevelManager.startLevelWithStars(1, 3);
        LevelManager.restoreCurrentLevel();
        assertTrue(LevelManager.isNormalLevel());
    }
}
