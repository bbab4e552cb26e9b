/*
 * Tests the restaurant task system as play reports to it. This covers progress from tracked
 * events, progress kept across a reload, new rounds with higher targets and rewards, the level
 * gate, and payment through reward cards on the level clear screen and on the map. Setup turns the
 * system on by putting "SHOW_TASK_SYSTEM_AFTER_LEVEL" into remote config before GameSettings reads
 * it, then reloads the task state. Teardown removes that key and resets MAX_LEVEL. The windowed
 * test runs RewardCards.play in a game seeded with preferences. It reports the number of the first
 * step that failed, or 0.
 */
package food;

import static com.taltavik.newgameproject.HeadlessGame.playUntil;
import static com.taltavik.newgameproject.WindowGame.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.levelselect.LevelSelectScreen;
import app.levelselect.TaskRewardScreen;
import app.normetia.ViewSpecialCharacter;
import app.screens.GameplayView;
import app.shop.GameOverScreen;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.WindowGame;
import com.taltavik.riextensions.ExtensionsConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The restaurant's tasks (jsonFiles/cafe/corner/tasks.json) as play reports them: progress, rounds, rewards. */
class RestaurantTaskTest {

    @BeforeEach
    void freshPlayerWithTasksOn() {
        HeadlessGame.freshPlayer();
        // remote config turns the task system on past a level
        ExtensionsConfig.configValues.put("SHOW_TASK_SYSTEM_AFTER_LEVEL", "0");
        GameSettings.populateRemoteConfigValues();
        // With no current task held, loadState picks the task from the fresh player's stored
        // state.
        TaskInfo.currentTask = null;
        TaskInfo.loadState();
    }

    @AfterEach
    void tasksOffAgain() {
        ExtensionsConfig.configValues.remove("SHOW_TASK_SYSTEM_AFTER_LEVEL");
        // Undoes the MAX_LEVEL of 5 that nothingCountsBeforeTheTaskSystemsLevel sets, so later
        // tests aren't gated by it.
        TaskInfo.MAX_LEVEL = 999999;
    }

    @Test
    void servedFoodAdvancesTheTaskWhichIsKeptAndThenGivesWayToTheNext() {
        TaskInfo task = TaskInfo.getCurrent();
        assertEquals("serveDishes", task.taskName);
        assertEquals(5, task.targetValue);
        // Only events named after the current task count: three serves give progress 3, and the
        // getLikes event adds nothing.
        for (int i = 0; i < 3; i++) TaskInfo.trackEvent(null, "serveDishes", 1);
        TaskInfo.trackEvent(null, "getLikes", 1);
        assertEquals(3, task.progress);
        // Flushed so that the reload below reads the saved progress from storage.
        PreferencesStore.flushAll();

        TaskInfo.currentTask = null;
        TaskInfo.loadState();
        assertEquals("serveDishes", TaskInfo.getCurrent().taskName);
        assertEquals(3, TaskInfo.getCurrent().progress);

        // A report of 100 leaves progress at the target of 5, not at 103.
        TaskInfo.onProgress("", 100);
        assertEquals(5, TaskInfo.getCurrent().progress);
        assertEquals("100", TaskInfo.getCurrent().scaledRewards(TaskInfo.roundNumber).get("coins"));
        TaskInfo.getCurrent().markDone();
        // Selecting next after the finished serveDishes gives serveSpecificFood_burger, starting
        // from 0.
        TaskInfo.selectNextTask("serveDishes");
        assertEquals("serveSpecificFood_burger", TaskInfo.getCurrent().taskName);
        assertEquals(0, TaskInfo.getCurrent().progress);
    }

    @Test
    void whenEveryTaskIsDoneANewRoundAsksAndPaysMore() {
        // Finishing both tasks starts round 2 back at serveDishes, with a target of 7 instead of
        // 5. The coin reward is 120 for round 2 and 500 when scaled for round 9.
        TaskInfo.getCurrent().markDone();
        TaskInfo.selectNextTask("serveDishes");
        TaskInfo.getCurrent().markDone();
        TaskInfo.selectNextTask("serveSpecificFood_burger");
        assertEquals(2, TaskInfo.roundNumber);
        assertEquals("serveDishes", TaskInfo.getCurrent().taskName);
        assertEquals(7, TaskInfo.getCurrent().targetValue);
        PropertyMap rewards = TaskInfo.getCurrent().scaledRewards(TaskInfo.roundNumber);
        assertEquals("120", rewards.get("coins"));
        assertEquals("500", TaskInfo.getCurrent().scaledRewards(9).get("coins"));
    }

    @Test
    void nothingCountsBeforeTheTaskSystemsLevel() {
        // With MAX_LEVEL at 5, a fresh player's serve event leaves progress at 0.
        TaskInfo.MAX_LEVEL = 5;
        TaskInfo.trackEvent(null, "serveDishes", 2);
        assertEquals(0, TaskInfo.getCurrent().progress);
    }

    @Test
    void aTaskFinishedInALevelPaysOnceFromTheClearScreenWhichThenLeaves() throws InterruptedException {
        assertTrue(HeadlessGame.playLevel());
        // Waits up to 600 frames for the level's opening screens to leave the view stack before
        // the task is completed.
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.size() == 0, 600));
        // Five serves meet the target of 5 before the level is cleared, so the clear screen's task
        // bar fills.
        TaskInfo.trackEvent(null, "serveDishes", 5);
        GameplayView.instance.onLevelCleared();
        GameOverScreen clear = GameplayView.levelClearScreen;
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.peek() == clear && clear.taskPanel.rewardRequested, 600),
                "the clear screen's task bar did not fill");
        // Coins are read before the tap so the payment can be checked as exactly 100.
        long coins = (long) Currency.getBalance(1);

        // the next tap on the clear screen opens the task's reward card, whose OK pays it
        tap(clear.mainAnim.skeleton.findBone("exit_box"));
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.peek() instanceof TaskRewardScreen, 10), "no reward card");
        TaskRewardScreen card = (TaskRewardScreen) GameplayView.instance.viewStack.peek();
        // OK is tapped only once the card sits in its idle animation with its timer stopped.
        assertTrue(playUntil(() -> card.animator.animationIndex == TaskRewardScreen.idleState && !card.taskTimer.isRunning(), 600));
        tap(card.animator.skeleton.findBone("ok_box"));
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.peek() == clear, 1200), "the reward card did not close");
        // The reward is paid once. The panel then shows the next task, not yet done, so the next
        // exit tap leaves.
        assertEquals(coins + 100, (long) Currency.getBalance(1));
        assertEquals("serveSpecificFood_burger", clear.taskPanel.currentTask.taskName);
        assertFalse(clear.taskPanel.isDone());

        // then the clear screen's exit leaves for the map
        tap(clear.mainAnim.skeleton.findBone("exit_box"));
        // The same exit tap now loads view 505, the map, and the coin total stays the same.
        assertTrue(playUntil(() -> GameManager.loadedLevelId == 505, 600), "the clear screen's exit did not leave");
        assertEquals(coins + 100, (long) Currency.getBalance(1));
        LevelSelectScreen.instance = null; // the map is left unloaded here: no later test meets it
    }

    @Test
    void aTaskFinishedAsItsTimeRunsOutStillPaysFromTheClearScreen() throws InterruptedException {
        assertTrue(HeadlessGame.playLevel());
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.size() == 0, 600));
        TaskInfo.trackEvent(null, "serveDishes", 5);
        // A finish time 1 ms in the past checks that running out of time doesn't stop the card
        // from opening.
        TaskInfo.getCurrent().finishTargetTime = System.currentTimeMillis() - 1;
        GameplayView.instance.onLevelCleared();
        GameOverScreen clear = GameplayView.levelClearScreen;
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.peek() == clear && clear.taskPanel.rewardRequested, 600),
                "the clear screen's task bar did not fill");
        tap(clear.mainAnim.skeleton.findBone("exit_box"));
        assertTrue(playUntil(() -> GameplayView.instance.viewStack.peek() instanceof TaskRewardScreen, 10), "no reward card");
    }

    /**
     * Job: the map's task reward card (a game in a window). A player on the map whose task is done: the card opens, OK pays
     * and closes it, and the map's coin counter shows the reward; after the special-customer view, the next task's card
     * closes too.
     */
    @Test
    void theMapsRewardCardPaysToTheCoinCounterAndClosesAfterTheSpecialCustomerView() throws Exception {
        // The seeded preferences give 2000 coins and a done getLikes task whose time ends an hour
        // later. The run expects 2100 after the map's card and 2200 after the next task's card.
        // The message maps each returned step number to its failure.
        WindowGame.play(WindowGame.home("task-test", "<entry key=\"lastLevelUnlocked_NEW\">5</entry>\n<entry key=\"enteredMeta\">true</entry>\n"
                + "<entry key=\"firstTimeCurrencyRead\">false</entry>\n<entry key=\"RC\">2000</entry>\n<entry key=\"tasksRestaurantNumber\">2</entry>\n"
                + "<entry key=\"currentTaskName\">getLikes</entry>\n<entry key=\"taskProgress\">5</entry>\n"
                + "<entry key=\"taskFinishTargetTime\">" + (System.currentTimeMillis() + 3_600_000) + "</entry>\n"),
                RewardCards.class, 200, "1: the map opened no reward card, 2: OK did not close it with "
                + "2100 on the coin counter, 3: SPECIAL opened no special-customer view, 4: its CLOSE did not lead back to the map's next "
                + "card, 5: that card did not close with 2200 on the counter");
    }

    /** In the game's JVM: the map's card and its OK, SPECIAL and its CLOSE, the next task done, the next card and its OK. */
    public static class RewardCards {
        static int play() throws Exception {
            // claim returns 1 or 2 on failure and 0 on success, and play goes on only after
            // success.
            int step = claim(1, 2100);
            if (step != 0) return step;
            WindowGame.tap("specialCharacterButton");
            if (!WindowGame.waitFor(() -> GameManager.currentCanvas instanceof ViewSpecialCharacter && ViewSpecialCharacter.instance.hotspots != null)) return 3;
            // Runs on the game's thread and completes the next task while the special-customer
            // view is open.
            WindowGame.onGame(() -> TaskInfo.onProgress("", 100)); // as a level played meanwhile reports it
            // CLOSE takes the tap once the view's hot spots have followed its skeleton
            Bone close = ViewSpecialCharacter.instance.mainSkeleton.skeleton.findBone("close_box");
            // The CLOSE bone's world point must resolve to "close_box" in the view's hot spots
            // before the tap, or the tap may miss.
            if (!WindowGame.waitFor(() -> "close_box".equals(ViewSpecialCharacter.instance.hotspots.getHotspotName(close.getWorldX(), close.getWorldY())))) return 4;
            tap(close);
            // Steps 4 and 5 cover the next card, which is paid 100 more, to 2200.
            return claim(4, 2200);
        }

        /** 0 when the map's reward card opens and its OK closes it with coins on the coin counter; else the failed step. */
        static int claim(int step, int coins) throws Exception {
            // A one-element array lets the wait condition keep the card it finds for the tap
            // below.
            TaskRewardScreen[] card = {null};
            if (!WindowGame.waitFor(() -> GameManager.currentCanvas instanceof LevelSelectScreen
                    && ((LevelSelectScreen) GameManager.currentCanvas).viewStack.peek() instanceof TaskRewardScreen
                    && (card[0] = (TaskRewardScreen) ((LevelSelectScreen) GameManager.currentCanvas).viewStack.peek()).animator.animationIndex == TaskRewardScreen.idleState
                    && !card[0].taskTimer.isRunning())) return step;
            tap(card[0].animator.skeleton.findBone("ok_box"));
            // Success needs an empty view stack and the coin counter's displayed value equal to
            // coins. Otherwise it reports the next step.
            return WindowGame.waitFor(() -> ((LevelSelectScreen) GameManager.currentCanvas).viewStack.size() == 0 && Currency.rcDisplay == coins) ? 0 : step + 1;
        }
    }
}
