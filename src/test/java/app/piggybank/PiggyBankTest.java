package app.piggybank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.economy.Currency;
import app.economy.PlayerSettings;
import app.screens.GameplayView;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import food.IapPack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The piggy bank: tiers from the shop config, gems saved up to the tier's cap, broken by a purchase. */
class PiggyBankTest {

    IapPack bank;

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
        IapPack.loadAllPacks();
        // as level select's piggy bank button reads it
        PiggyBankManager.loadConfig(IapPack.packsJson);
        bank = IapPack.findPackById("piggyBankIAP");
    }

    private void fill(int times) {
        for (int i = 0; i < times; i++) PlayerSettings.addGems(PiggyBankManager.getCurrentPiggyBank().gemsToAdd);
    }

    @Test
    void theBankOpensAtItsLevelFillsUpToItsCapAndOnlyAPaidPurchaseEmptiesItIntoTheWallet() throws InterruptedException {
        assertFalse(PiggyBankManager.shouldUnlock());
        LevelManager.saveLastUnlockedLevel(1);
        assertTrue(PiggyBankManager.shouldUnlock());

        fill(4);
        assertFalse(PiggyBankManager.isReady());
        fill(30);
        assertTrue(PiggyBankManager.isReady());
        assertEquals(200, PlayerSettings.getGemsInPiggyBank());

        HeadlessGame.paidStoreAnswer(bank.productId, "ScreenPiggyBank");
        assertEquals(200f, Currency.getBalance(0));
        assertEquals(0, PlayerSettings.getGemsInPiggyBank());
        PlayerSettings.loadGems();
        assertEquals(0, PlayerSettings.getGemsInPiggyBank());
    }

    @Test
    void theLastTierStaysAndIsKeptAcrossSessions() {
        assertEquals(0, PiggyBankManager.getTargetIndex());
        PiggyBankManager.saveLastUnlocked(1);
        assertEquals(1, PiggyBankManager.getTargetIndex());
        assertEquals(null, PiggyBankManager.getNextPiggyBank());
        PiggyBankManager.loadConfig(IapPack.packsJson);
        assertEquals(1, PiggyBankManager.lastUnlockedIndex);
    }

    @Test
    void aClearedLevelDropsTheOpenTiersGemsIntoTheBank() {
        // a session that began in a level (a new player's first levels open straight into play): no map has
        // built its piggy bank button, which reads the tiers too
        PiggyBankManager.entries = null;
        HeadlessGame.loadGame();
        // level 1 cleared: the player reaches level 2, the first tier's level
        new GameplayView().onLevelCleared();
        assertEquals(10, PlayerSettings.getGemsInPiggyBank());
    }
}
