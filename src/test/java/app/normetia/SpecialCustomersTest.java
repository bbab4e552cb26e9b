package app.normetia;

import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.economy.Currency;
import app.economy.PlayerSettings;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.WindowGame;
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
        NormeTia won = (NormeTia) SpecialCustomers.getAllCustomers().get(1);
        PlayerSettings.giveReward(won.id, "", "1", "eventReward");
        SpecialCustomers.load();
        assertTrue(SpecialCustomers.findById(won.id).purchased);
        // the gameplay loader picks its special customers among the unlocked folders
        assertEquals("[" + won.folderName + "]", SpecialCustomers.getUnlockedFolders().toString());
    }

    @Test
    void aRewardNamingASpecialCustomerIsKeptAsNamed() {
        String reward = "specialCustomer-" + ((NormeTia) SpecialCustomers.getAllCustomers().get(2)).id;
        assertEquals(reward, PlayerSettings.resolveCustomerReward(reward));
    }

    /**
     * Job: buying in view 511, in a real window (DISPLAY set). The map's SPECIAL button opens the view; a card's buy
     * button spends the card's gems and shows the customer bought; with too few gems left the next card's buy button
     * opens the shop and spends nothing, and the shop's CLOSE goes back to the view.
     */
    @Test
    void aCardsBuyButtonSpendsItsGemsAndTooFewOpenTheShop() throws Exception {
        WindowGame.play(WindowGame.home("special-customer-test", "<entry key=\"lastLevelUnlocked_NEW\">5</entry>\n<entry key=\"PC\">350</entry>\n"),
                Purchase.class, 150, "1: no level select, 2: SPECIAL did not open view 511 with its VFX pool, 3: the buy did not spend the card's gems and "
                + "show the customer bought, 4: too few gems did not open the shop or spent some, 5: the shop's CLOSE did not go back to the view "
                + "(a pack's booster beneath took the tap)");
    }

    /** Runs the launcher and taps through the map's and the view's own input. */
    public static class Purchase {
        static int play() throws Exception {
            if (WindowGame.levelSelect() == null) return 1;
            // the thumbnails the map preloads, which the cards show: a download the view has to wait for goes back to the map
            if (!waitFor(() -> BundleManager.isBundlePreloaded("restaurantAssets_thumbnails")
                    && BundleManager.isBundlePreloaded("customerServerAssets_thumbnails"))) return 2;
            tap("specialCharacterButton");
            if (!waitFor(() -> ViewSpecialCharacter.instance != null && ViewSpecialCharacter.instance.cards[1].visible)) return 2;
            ViewSpecialCharacter view = ViewSpecialCharacter.instance;
            if (VFX.getPool().pools.get(VFX.class) == null) return 2;
            // The second and third cards, whose buy buttons lie inside the view's scroll edges
            CustomerCard first = view.cards[1];
            CustomerCard second = view.cards[2];
            tap(first.cardView.skeleton.findBone("button_box"));
            if (!waitFor(() -> view.viewStack.peek() == ViewSpecialCharacter.normeTiaPurchaseScreen) || !first.customer.purchased
                    || Currency.getBalance(0) != 350 - first.cardCost) return 3;
            NormeTiaScreen bought = ViewSpecialCharacter.normeTiaPurchaseScreen;
            if (!waitFor(() -> bought.mainView.animationIndex == bought.idleAnim)) return 3;
            tap(bought.mainView.skeleton.findBone("close_box"));
            if (!waitFor(() -> view.viewStack.size() == 0)) return 3;

            tap(second.cardView.skeleton.findBone("button_box"));
            if (!waitFor(() -> view.viewStack.peek() == ViewSpecialCharacter.shopScreen) || second.customer.purchased
                    || Currency.getBalance(0) != 350 - first.cardCost) return 4;
            tap(ViewSpecialCharacter.shopScreen.mainSkeleton.skeleton.findBone("close_box"));
            return waitFor(() -> view.viewStack.size() == 0) ? 0 : 5;
        }
    }
}
