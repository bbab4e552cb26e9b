package food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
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
        TaskInfo.currentTask = null;
        TaskInfo.loadState();
    }

    @AfterEach
    void tasksOffAgain() {
        ExtensionsConfig.configValues.remove("SHOW_TASK_SYSTEM_AFTER_LEVEL");
        TaskInfo.MAX_LEVEL = 999999;
    }

    @Test
    void servedFoodAdvancesTheTaskWhichIsKeptAndThenGivesWayToTheNext() {
        TaskInfo task = TaskInfo.getCurrent();
        assertEquals("serveDishes", task.taskName);
        assertEquals(5, task.targetValue);
        for (int i = 0; i < 3; i++) TaskInfo.trackEvent(null, "serveDishes", 1);
        TaskInfo.trackEvent(null, "getLikes", 1);
        assertEquals(3, task.progress);
        PreferencesStore.flushAll();

        TaskInfo.currentTask = null;
        TaskInfo.loadState();
        assertEquals("serveDishes", TaskInfo.getCurrent().taskName);
        assertEquals(3, TaskInfo.getCurrent().progress);

        TaskInfo.onProgress("", 100);
        assertEquals(5, TaskInfo.getCurrent().progress);
        assertEquals("100", TaskInfo.getCurrent().scaledRewards(TaskInfo.roundNumber).get("coins"));
        TaskInfo.getCurrent().markDone();
        TaskInfo.selectNextTask("serveDishes");
        assertEquals("serveSpecificFood_burger", TaskInfo.getCurrent().taskName);
        assertEquals(0, TaskInfo.getCurrent().progress);
    }

    @Test
    void whenEveryTaskIsDoneANewRoundAsksAndPaysMore() {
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
        TaskInfo.MAX_LEVEL = 5;
        TaskInfo.trackEvent(null, "serveDishes", 2);
        assertEquals(0, TaskInfo.getCurrent().progress);
        assertNull(TaskInfo.tasksByRestaurant.get(3));
        assertEquals(2, TaskInfo.maxRestaurantNumber);
    }
}
