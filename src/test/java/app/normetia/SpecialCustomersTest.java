package app.normetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.economy.PlayerSettings;
import com.taltavik.newgameproject.HeadlessGame;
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
}
