package app.shop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.economy.Currency;
import app.levelselect.LevelSelectScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.WindowGame;
import com.taltavik.riextensions.ExtensionsConfig;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import java.nio.file.Files;
import java.nio.file.Path;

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

    /**
     * Job, in a window (DISPLAY set): a player whose last visit was a day ago, in a second session, with the reward that
     * the visit's notification announced, gets the welcome-back popup on the map; its collect pays the coins.
     */
    @Test
    void aDayAwayBringsTheAnnouncedRewardOnTheMap() throws Exception {
        Path home = WindowGame.home("welcome-back-test", "<entry key=\"lastLevelUnlocked_NEW\">5</entry>\n<entry key=\"enteredMeta\">true</entry>\n"
                + "<entry key=\"wbReward_lastTimeGamePaused\">" + (System.currentTimeMillis() - 25 * HOUR) + "</entry>\n"
                + "<entry key=\"scheduledNotificationRewards\">5000-0</entry>\n");
        Files.writeString(home.resolve(".prefs/com.taltavik.riextensions"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n<entry key=\"ri_launch_count\">1</entry>\n</properties>\n");
        WindowGame.play(home, Back.class, 150, "1: no welcome-back popup on the map, 2: its collect did not pay 100 coins");
    }

    /** In the game's JVM: the popup that level select opens, and a tap on its collect box. */
    public static class Back {
        static int play() throws Exception {
            if (!WindowGame.waitFor(() -> GameManager.currentCanvas instanceof LevelSelectScreen
                    && ((LevelSelectScreen) GameManager.currentCanvas).viewStack.peek() instanceof WelcomeBackRewards
                    && popup().rewardAnimator.animationIndex == WelcomeBackRewards.idleState && !popup().cooldownTimer.isRunning())) return 1;
            float coins = Currency.getBalance(1);
            WindowGame.tap(popup().hud, "coinBox");
            return WindowGame.waitFor(() -> Currency.getBalance(1) == coins + 100) ? 0 : 2;
        }

        static WelcomeBackRewards popup() {
            return (WelcomeBackRewards) LevelSelectScreen.activeDialog;
        }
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
