package app.screens;

import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;

import app.economy.Currency;
import app.economy.PlayerSettings;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.WindowGame;
import com.taltavik.newgameproject.shop.CrateOpenState;
import com.taltavik.newgameproject.shop.CrateShopState;
import com.taltavik.newgameproject.shop.LootCrate;
import org.junit.jupiter.api.Test;

/**
 * Job: crates in a real window (DISPLAY set). A player on the map with the free common crate and a rare one at
 * rank 1: WAREHOUSE opens the warehouse, its common OPEN the crate view; the crate opens to three cards that turn
 * on a tap, and the next tap brings the warehouse back with the crate's coins and gems granted, which the map's
 * counters show; the rare crate's OPEN says it waits for rank 4 and keeps the crate.
 */
class CrateTest {

    @Test
    void aCommonCrateFromTheWarehouseGrantsItsItemsAndTheRareOneWaitsForRank4() throws Exception {
        WindowGame.play(WindowGame.home("crate-test", "<entry key=\"lastLevelUnlocked_NEW\">5</entry>\n<entry key=\"enteredMeta\">true</entry>\n"
                + "<entry key=\"hasPlayerVistedCrate\">true</entry>\n<entry key=\"rareLootCrate\">1</entry>\n"),
                Session.class, 200, "1: no level select, 2: WAREHOUSE did not open the warehouse, 3: its OPEN did not open the common crate, "
                + "4: the crate did not open to its cards, 5: the cards did not turn, 6: the warehouse did not come back with the items "
                + "granted and the crate gone, 7: the map's counters did not show the balance, 8: the rare crate below rank 4 did not say "
                + "so or was used");
    }

    /** Runs the launcher and taps through the views' own input handlers (press, release). */
    public static class Session {
        static int play() throws Exception {
            if (WindowGame.levelSelect() == null) return 1;
            float[] expected = {Currency.getBalance(1), Currency.getBalance(0)};
            tap("warehouseButton");
            if (!waitFor(() -> GameManager.currentCanvas instanceof WarehouseScreen)) return 2;
            tap("chest_GUI_Button.001");
            if (!waitFor(() -> GameManager.currentCanvas instanceof CrateShopState && ((CrateShopState) GameManager.currentCanvas).crateAnimation != null)) return 3;
            CrateShopState crate = (CrateShopState) GameManager.currentCanvas;
            for (LootCrate.LootItem item : crate.lootCrate.items) expected[item.id.equals("PremiumCurrency") ? 1 : 0] += item.count;
            tap(GameManager.screenWidth / 2, GameManager.screenHeight / 2 + 50);
            if (!waitFor(() -> crate.currentView == crate.revealView)) return 4;
            CrateOpenState cards = (CrateOpenState) crate.revealView;
            // a tap turns a card where its hit box lies, once the box has followed the card (the view's first frame)
            for (CrateRevealScreen card : cards.itemCards) {
                if (!waitFor(() -> !"".equals(((AnimatorImpl) card.collision).hitTest(card.position.x, card.position.y)))) return 5;
                tap(card.position.x, card.position.y);
            }
            if (!waitFor(cards::allRevealed)) return 5;
            tap(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
            if (!waitFor(() -> GameManager.currentCanvas instanceof WarehouseScreen && ((WarehouseScreen) GameManager.currentCanvas).screenId == 527)
                    || Currency.getBalance(1) != expected[0] || Currency.getBalance(0) != expected[1] || PlayerSettings.getCommonCratesOrZero() != 0) return 6;

            tap("mapButton");
            if (WindowGame.levelSelect() == null || !waitFor(() -> Currency.rcDisplay == expected[0] && Currency.pcDisplay == expected[1])) return 7;
            tap("warehouseButton");
            if (!waitFor(() -> GameManager.currentCanvas instanceof WarehouseScreen)) return 2;
            tap("chest_GUI_Button.004");
            return waitFor(() -> GameManager.currentCanvas.getPopups().size() > 0) && GameManager.currentCanvas instanceof WarehouseScreen
                    && PlayerSettings.getRareCratesOrZero() == 1 ? 0 : 8;
        }
    }
}
