/*
 * Tests of TaskRunner, a queue of "function-value" task strings run one at a time by repeated
 * updateTasks calls. An update makes the head task current and executing. It stays current until
 * its own condition is met: setScreen waits for a matching trackScreen, print is done at once, and
 * customTask moves on once setCustomTaskPending is set. setEnabled(false) holds the queue back,
 * and reset empties it.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The scripted task queue: "function-value" tasks run one at a time, each until it reports done. */
class TaskRunnerTest {

    @Test
    void tasksRunInTurnAndEachWaitsUntilItsScreenOrStepReportsDone() {
        TaskRunner runner = new TaskRunner();
        runner.addTask("setScreen-iapPack2");
        runner.addTask("setScreen-shop");
        runner.addTask("customTask-quickPlayPress");

        // The first update takes the head task; the other two stay queued, which
        // hasPendingTaskContaining still finds.
        runner.updateTasks();
        assertEquals("setScreen-iapPack2", runner.getCurrentTask().getTask());
        assertTrue(runner.getCurrentTask().isExecuting());
        assertTrue(runner.hasPendingTaskContaining("shop"));
        runner.updateTasks();
        assertTrue(runner.isCurrentTaskMatching("iapPack2"));

        // The tracked name "IAPPACK2" differs from the task's "iapPack2" only in case, and the
        // task still counts as done.
        runner.trackScreen("IAPPACK2");
        runner.updateTasks();
        assertTrue(runner.getCurrentTask().isDone());
        // Two more updates pass between one task being done and the next being current.
        runner.updateTasks();
        runner.updateTasks();
        assertEquals("setScreen-shop", runner.getCurrentTask().getTask());

        runner.log("rewardAd");
        runner.updateTasks();
        runner.updateTasks();
        runner.updateTasks();
        assertEquals("customTask", runner.getCurrentTask().getFunction());
        runner.setCustomTaskPending(true);
        runner.updateTasks();
        runner.updateTasks();
        runner.updateTasks();
        assertNull(runner.getCurrentTask());
        assertFalse(runner.hasPendingFlags());
    }

    @Test
    void aDisabledRunnerWaitsAndAResetDropsTheQueue() {
        TaskRunner runner = new TaskRunner();
        runner.setEnabled(false);
        runner.addTask("setScreen-shop");
        runner.addTask("showTutorial-level2");
        runner.updateTasks();
        assertNull(runner.getCurrentTask());
        runner.setEnabled(true);
        // Nothing ran while disabled; the first enabled update starts the queued head.
        runner.updateTasks();
        assertTrue(runner.getCurrentTask().isExecuting());
        runner.reset();
        assertNull(runner.getCurrentTask());
        // Besides the current task, reset empties taskQueue, so the tutorial task never runs.
        assertEquals(0, runner.taskQueue.size());
    }

    @Test
    void aPrintTaskIsDoneAtOnceAndTheQueueMovesOn() {
        TaskRunner runner = new TaskRunner();
        runner.addTask("print-hello");
        runner.addTask("setScreen-shop");
        // Three updates take the print task through done and on to the shop task.
        runner.updateTasks();
        runner.updateTasks();
        runner.updateTasks();
        assertEquals("setScreen-shop", runner.getCurrentTask().getTask());
    }
}
