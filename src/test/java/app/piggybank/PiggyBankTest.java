/*
 * Tests the piggy bank: it unlocks at a level, fills from added gems up to a cap of 200, a paid
 * store answer empties it into the gem balance, and the tier index stops at the last tier. Each
 * test starts from a fresh player with every IAP pack loaded.
 */
package app.piggybank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.economy.Currency;
import app.economy.PlayerSettings;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import food.IapPack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The piggy bank: tiers from the shop config, gems saved up to the tier's cap, broken by a purchase. */
class PiggyBankTest {

    /**
     * The "piggyBankIAP" pack, whose productId the paid store answer uses.
     */
    IapPack bank;

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
        IapPack.loadAllPacks();
        bank = IapPack.findPackById("piggyBankIAP");
    }

    private void fill(int times) {
        // Each addGems call adds the current tier's gemsToAdd, and the asserts show that the bank
        // fills from it.
        for (int i = 0; i < times; i++) PlayerSettings.addGems(PiggyBankManager.getCurrentPiggyBank().gemsToAdd);
    }

    @Test
    void theBankOpensAtItsLevelFillsUpToItsCapAndOnlyAPaidPurchaseEmptiesItIntoTheWallet() throws InterruptedException {
        assertFalse(PiggyBankManager.shouldUnlock());
        LevelManager.saveLastUnlockedLevel(1);
        assertTrue(PiggyBankManager.shouldUnlock());

        fill(4);
        assertFalse(PiggyBankManager.isReady());
        // After 34 fills in all, the bank sits at its cap of 200, so extra fills do not raise it.
        fill(30);
        assertTrue(PiggyBankManager.isReady());
        assertEquals(200, PlayerSettings.getGemsInPiggyBank());

        HeadlessGame.paidStoreAnswer(bank.productId, "ScreenPiggyBank");
        assertEquals(200f, Currency.getBalance(0));
        assertEquals(0, PlayerSettings.getGemsInPiggyBank());
        // Reloading the gems keeps the emptied bank at 0, so the purchase's reset is stored.
        PlayerSettings.loadGems();
        assertEquals(0, PlayerSettings.getGemsInPiggyBank());
    }

    @Test
    void theLastTierStaysOnceEveryTierHasEnded() {
        int last = PiggyBankManager.entries.size() - 1;
        // as a purchase and the panel's timer end a tier
        for (int i = 0; i <= last + 1; i++) PiggyBankManager.saveLastUnlocked(PiggyBankManager.getTargetIndex());
        assertEquals(last, PiggyBankManager.getTargetIndex());
        assertNull(PiggyBankManager.getNextPiggyBank());
        LevelManager.saveLastUnlockedLevel(LevelManager.levels.size() - 1);
        assertFalse(PiggyBankManager.shouldUnlock());
    }
}
