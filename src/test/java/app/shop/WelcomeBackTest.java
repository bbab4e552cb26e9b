package app.shop;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
     * Job, in a window (DISPLAY set): a player's first visit to the map schedules the welcome-back notification of the
     * config's reward, due a day later, and stores which reward it announced; in the second session, a day later, the
     * map shows the welcome-back popup with that reward, and its collect pays the coins.
     */
    @Test
    void aDayAwayBringsTheAnnouncedRewardOnTheMap() throws Exception {
        Path home = WindowGame.home("welcome-back-test", "<entry key=\"lastLevelUnlocked_NEW\">5</entry>\n<entry key=\"enteredMeta\">true</entry>\n");
        long start = System.currentTimeMillis();
        WindowGame.play(home, FirstVisit.class, 150, "1: the first visit to the map stored no announced welcome-back reward");
        long end = System.currentTimeMillis();
        WelcomeBackRewardInfo reward = (WelcomeBackRewardInfo) WelcomeBackRewardInfo.welcomeBackRewards.get(0);
        // the notification handed to the phone (the LocalNotificationManager stand-in logs it), due when the reward is
        Matcher notification = Pattern.compile("LocalNotificationManager: scheduled " + reward.rewardId + " at (\\d+): .* - "
                + Pattern.quote(reward.rewardMessages[0])).matcher(Files.readString(home.resolve("game.log")));
        assertTrue(notification.find(), "no notification of the reward " + reward.rewardId + " was scheduled; see " + home.resolve("game.log"));
        long due = Long.parseLong(notification.group(1));
        assertTrue(due >= start + reward.timeThresholdMs && due <= end + reward.timeThresholdMs, "the notification is not due a reward's wait after the visit");
        Path prefs = home.resolve(".prefs/com.taltavik.CookingStarChef");
        String stored = Files.readString(prefs);
        assertTrue(stored.contains("<entry key=\"scheduledNotificationRewards\">" + reward.rewardId + "-0</entry>"), "the announced reward was not stored");
        // a day later: the visit's stored time moves a day and an hour back
        String dayLater = stored.replaceFirst("<entry key=\"wbReward_lastTimeGamePaused\">\\d+</entry>",
                "<entry key=\"wbReward_lastTimeGamePaused\">" + (System.currentTimeMillis() - 25 * HOUR) + "</entry>");
        assertNotEquals(stored, dayLater, "the visit stored no time");
        Files.writeString(prefs, dayLater);
        WindowGame.play(home, Back.class, 150, "1: no welcome-back popup on the map, 2: its collect did not pay 100 coins");
    }

    /** In the game's JVM: the first visit, until the map's start has stored the announced reward and the preferences are written. */
    public static class FirstVisit {
        static int play() throws Exception {
            return WindowGame.waitFor(() -> GameManager.currentCanvas instanceof LevelSelectScreen && ((LevelSelectScreen) GameManager.currentCanvas).loaded)
                    && WindowGame.waitFor(() -> !PreferencesStore.getString("scheduledNotificationRewards", "").isEmpty() && !PreferencesStore.dirty) ? 0 : 1;
        }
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
}
