/*
 * Tests for the wallet in Currency and the reward grants in PlayerSettings, each run on a fresh
 * headless player. They check balances by currency index, persistence across save and reload,
 * whole-gem truncation, negative balances after spending, affordability, and how reward names are
 * parsed.
 */
package app.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.ObjectArrayList;
import com.taltavik.newgameproject.HeadlessGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Coins (1), gems (0), hammers (4), coupons (3) and the rewards that grant them. */
class CurrencyRewardTest {

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
    }

    @Test
    void rewardsLandInTheWalletAndStayThereNextSession() {
        assertEquals(0f, Currency.getBalance(1));
        Currency.grantFirstTimeDefaults();
        // The second call adds nothing: the defaults are granted only once, so coins stay at 300
        // rather than 600.
        Currency.grantFirstTimeDefaults();
        assertEquals(300f, Currency.getBalance(1));
        assertEquals(30f, Currency.getBalance(0));

        ObjectArrayList rewards = new ObjectArrayList();
        rewards.add("coins-100");
        rewards.add("gems-5");
        rewards.add("hammer-3");
        rewards.add("coupon-2");
        // Worked numbers: coins 300 + 100 − 50 = 350, gems 30 + 5 = 35, hammers 3, coupons 2.
        PlayerSettings.giveAllRewards(rewards);
        Currency.spend(50, 1);
        // The wallet is saved before loadGame, so the assertions below read the stored values.
        PlayerSettings.save();

        HeadlessGame.loadGame();
        assertEquals(350f, Currency.getBalance(1));
        assertEquals(35f, Currency.getBalance(0));
        assertEquals(3f, Currency.getHcBalance());
        assertEquals(2f, Currency.getBalance(3));
        assertEquals(50f, Currency.spentRc);
    }

    @Test
    void gemsAreWholeAndSpendingCanGoBelowZero() {
        // 2.7 gems become 2, so gems are cut down to whole numbers, while coins keep the 2.5.
        Currency.addAmount(2.7f, 0);
        Currency.addAmount(2.5f, 1);
        assertEquals(2f, Currency.getBalance(0));
        assertEquals(2.5f, Currency.getBalance(1));
        Currency.spend(2, 0);
        // The second spend is not refused at a zero balance: 2 − 2 − 2 = −2.
        Currency.spend(2, 0);
        assertEquals(-2f, Currency.getBalance(0));
    }

    @Test
    void affordabilityPerCurrency() {
        Currency.addAmount(100, 1);
        assertTrue(Currency.canAfford(100, 1));
        assertFalse(Currency.canAfford(101, 1));
        // A negative amount is never affordable, even with 100 coins held.
        assertFalse(Currency.canAfford(-1, 1));
        assertFalse(Currency.canAfford(1, 0));
        // Index 2 is affordable at 999 with nothing added to it.
        assertTrue(Currency.canAfford(999, 2));
        assertEquals(3, Currency.unitsNeeded(120));
        assertEquals(2, Currency.unitsNeeded(100));
    }

    @Test
    void rewardNamesIgnoreCaseAndUnknownOnesGrantNothing() {
        // " Coins " is trimmed and matched without case, "HAMMERS" reaches the hammer balance with
        // its fraction kept, and "treasure" grants nothing.
        PlayerSettings.giveReward(" Coins ", "", "40", "test");
        PlayerSettings.giveReward("HAMMERS", "", "2.9", "test");
        PlayerSettings.giveReward("treasure", "", "7", "test");
        assertEquals(40f, Currency.getBalance(1));
        assertEquals(2.9f, Currency.getHcBalance(), 0.001f);
        assertEquals(0f, Currency.getBalance(0));
    }
}
