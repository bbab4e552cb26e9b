package app.normetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.newgameproject.GameplayTestSetup;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job: special customers (bundled list, purchase, unlocked folders for the level). */
class SpecialCustomersTest {

    @BeforeEach
    void setUp() {
        GameplayTestSetup.freshPlayer();
        SpecialCustomers.load();
    }

    @Test
    void bundledCustomersLoadLockedAndTheCheapestIsOfferedFirst() {
        assertEquals(2, SpecialCustomers.getAllCustomers().size());
        assertEquals(0, SpecialCustomers.getUnlockedFolders().size());
        NormeTia cheapest = SpecialCustomers.findCheapestAvailable();
        assertEquals("specialCustomer1", cheapest.id);
        assertEquals(200, cheapest.cost);
    }

    @Test
    void aPurchasedCustomerStaysUnlockedAfterAReload() {
        SpecialCustomers.markPurchased(SpecialCustomers.findCheapestAvailable());
        SpecialCustomers.load();
        assertTrue(SpecialCustomers.findById("specialCustomer1").purchased);
        assertEquals("[specialCustomer1]", SpecialCustomers.getUnlockedFolders().toString());
        assertEquals("specialCustomer2", SpecialCustomers.findCheapestAvailable().id);

        SpecialCustomers.markPurchased(SpecialCustomers.findCheapestAvailable());
        assertNull(SpecialCustomers.findCheapestAvailable());
    }
}
