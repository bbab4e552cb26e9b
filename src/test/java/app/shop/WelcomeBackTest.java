package app.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.riextensions.ExtensionsConfig;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rewards for coming back (jsonFiles/cafe/corner/rewardNotificationConfig.json). */
class WelcomeBackTest {

    static final long HOUR = 3600000L;

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
        WelcomeBackRewardInfo.loadConfig();
        ExtensionsConfig.sessionCount = 2;
    }

    private void away(long millis) {
        PreferencesStore.putString("wbReward_lastTimeGamePaused", "" + (System.currentTimeMillis() - millis));
    }

    @Test
    void aDayAwayBringsTheConfiguredReward() {
        assertEquals(1, WelcomeBackRewardInfo.welcomeBackRewards.size());
        away(25 * HOUR);
        ObjectArrayList due = WelcomeBackRewards.getPendingRewards();
        assertEquals(1, due.size());
        WelcomeBackRewardInfo info = (WelcomeBackRewardInfo) due.get(0);
        assertEquals("coins-100", info.rewardsToGive[0]);
        assertEquals(24 * HOUR, info.timeThresholdMs);
    }

    @Test
    void nothingOnTheFirstStartInTheFirstSessionOrAfterAShortBreak() {
        assertNull(WelcomeBackRewards.getPendingRewards());
        assertTrue(Long.parseLong(PreferencesStore.getString("wbReward_lastTimeGamePaused", "-1")) > 0);
        away(25 * HOUR);
        ExtensionsConfig.sessionCount = 1;
        assertNull(WelcomeBackRewards.getPendingRewards());
        ExtensionsConfig.sessionCount = 2;
        away(2 * HOUR);
        assertNull(WelcomeBackRewards.getPendingRewards());
    }

    @Test
    void theCoinGiftIsDueAfterTwelveHoursAway() {
        away(11 * HOUR);
        assertFalse(WelcomeBackCoinScreen.isRewardDue());
        away(12 * HOUR + 1000);
        assertTrue(WelcomeBackCoinScreen.isRewardDue());
        assertFalse(WelcomeBackCoinScreen.isLongAbsence());
        away(49 * HOUR);
        assertTrue(WelcomeBackCoinScreen.isLongAbsence());
    }
}
