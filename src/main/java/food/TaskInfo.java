/*
 * Holds a rotating series of timed tasks for each restaurant and keeps progress, round, deadline
 * and the done list in PreferencesStore. loadState parses task JSON into tasksByRestaurant, then
 * either restores the saved current task or calls selectNextTask. selectNextTask starts the
 * lowest-order task that passes its level threshold and is not yet done this round; when none
 * remain, the round advances, targets are recomputed and the done list is cleared. The static
 * fields are shared state, so loadState must run before events are tracked. Targets and rewards
 * grow with roundNumber.
 */
package food;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantManager;
import app.shop2.DurationFormat;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;

import java.util.Comparator;

public class TaskInfo {
    //------------------------------------------------------------------------
    // STATIC
    //------------------------------------------------------------------------
    public static TaskInfo currentTask;
    /**
     * Maps a restaurant number, parsed from a task group's name, to that restaurant's tasks in
     * JSON order.
     */
    public static PropertyMap tasksByRestaurant;
    /**
     * The list the current task was drawn from; resetAll recomputes targets only for this list.
     */
    public static ObjectArrayList currentTaskList;
    /**
     * Round within the current restaurant, starting at 1 and persisted as "tasksRoundNumber"; it
     * scales targets and rewards.
     */
    public static int roundNumber = 1;
    public static int restaurantNumber;
    /**
     * Highest restaurant number seen by parseTasks; its list is used whenever the current
     * restaurant has none.
     */
    public static int maxRestaurantNumber = 0;
    /**
     * trackEvent counts nothing unless the last unlocked level is above this value.
     */
    public static int MAX_LEVEL = 999999;



    //------------------------------------------------------------------------
    // CONFIG (loaded from JSON)
    //------------------------------------------------------------------------
    public String taskName;

    /**
     * The description split around the "$value" placeholder into the text before and after it, so
     * a target can be shown between them.
     */
    public String[] descriptionParts;
    public float targetBaseValue;
    public float targetMultiplier;
    public PropertyMap rewards;
    /**
     * Upper bound for targetValue; 0 or less means no cap.
     */
    public float maxValue;

    /**
     * Minimum last unlocked level for the task to be eligible; -1 makes it eligible at any level.
     */
    public int levelThreshold;
    /**
     * Index in its restaurant's JSON list; among eligible tasks the lowest order is picked first.
     */
    public int order;
    /**
     * Sequence that serveSpecificFood tasks compare against an order: the recipe displayName
     * followed by the stage names.
     */
    public String[] foodStages;
    /**
     * Length of the task window, which start adds to the current time to set the deadline.
     */
    public long duration;
    public float iconOffsetX;
    public float iconOffsetY;
    public float iconScale;

    //------------------------------------------------------------------------
    // RUNTIME STATE
    //------------------------------------------------------------------------

    public int targetValue;
    /**
     * Clamped to targetValue by addProgress and persisted as "taskProgress".
     */
    public int progress;
    /**
     * Absolute deadline on the platform clock, persisted as "taskFinishTargetTime".
     */
    public long finishTargetTime;

    //------------------------------------------------------------------------
    // FACTORY: parse JSON
    //------------------------------------------------------------------------

    public TaskInfo(JsonValue task, int order) {
        // The task's JSON key becomes taskName, which is matched against saved names and against
        // food names in events.
        this.taskName = task.name;
        this.order = order;

        descriptionParts = new String[2];
        String description = task.getString("description");
        // Example: "Serve $value burgers" gives "Serve" and "burgers"; pieces after the second are
        // dropped.
        if (description.contains("$value")) {
            String[] split = GameUtils.splitByDelimiter(description, "$value");
            descriptionParts[0] = split[0].trim();
            descriptionParts[1] = split[1].trim();
        } else {
            descriptionParts[0] = description;
            descriptionParts[1] = "";
        }
        this.duration = DurationFormat.parseDuration(task.getString("duration"));
        this.iconOffsetX = task.getFloat("taskIconOffsetX", 0.0F);
        this.iconOffsetY = task.getFloat("taskIconOffsetY", 0.0F);
        this.iconScale = task.getFloat("taskIconScale", 1.0F);
        this.targetBaseValue = task.getFloat("targetBaseValue");
        this.targetMultiplier = task.getFloat("targetMultiplier");
        this.maxValue = task.getFloat("maxValue", 0.0F);
        this.levelThreshold = task.getInt("levelThreshold", -1);

        String foodStagesString = task.getString("foodStages", "");

        // A missing "foodStages" splits into one empty entry, so the array length is 1.
        foodStages = (foodStagesString).split(",");
        for (int i = 0; i < foodStages.length; i++)
            foodStages[i] = foodStages[i].trim();


        // The target uses the static roundNumber at construction time, so tasks parsed after the
        // round is restored get that round's target.
        computeTarget();


        rewards = new PropertyMap();
        for (JsonValue reward : task.get("reward")) {

            String type = reward.name;
            type = type.trim();
            String value = reward.getString("baseValue");
            String multiplier = reward.getString("multiplier");
            String maxValue = reward.getString("maxValue");

            // An unknown reward type becomes a fixed coins reward instead of being dropped.
            // Because keys are resolved types, a later reward that resolves to the same type
            // replaces an earlier one.
            String resolvedType = PlayerSettings.resolveCustomerReward(type);
            if (resolvedType == null) {
                resolvedType = "coins";
                value = "500";
                multiplier = "1.2";
                maxValue = "2500";
            }

            // Stored as "base-multiplier-max" and split back on '-' by scaledRewards.
            rewards.put(resolvedType, value + "-" + multiplier + "-" + maxValue);
        }

    }

    //------------------------------------------------------------------------
    // FACTORY: selection
    //------------------------------------------------------------------------
    public static int getOrder(TaskInfo task) {
        return task.order;
    }

    /**
     * Sorts the given pool in place by ascending order and returns its first element, so the pool
     * must be non-empty. Callers pass copies from filterByLevel or excludeDone, so the stored
     * restaurant lists keep their JSON order.
     */
    public static TaskInfo pickFirst(ObjectArrayList pool) {
        pool.sortWith(new Comparator() {
            public int compareByOrder(TaskInfo a, TaskInfo b) {
                if (getOrder(a) > getOrder(b)) {
                    return 1;
                } else if (getOrder(a) < getOrder(b)) {
                    return -1;
                }
                return 0;
            }

            @Override
            public int compare(Object a, Object b) {
                return this.compareByOrder((TaskInfo) a, (TaskInfo) b);
            }
        });
        return (TaskInfo) pool.get(0);
    }

    /**
     * Returns a new list without the tasks named in done; the index steps back after each removal
     * because later elements shift down.
     */
    public static ObjectArrayList excludeDone(ObjectArrayList pool, ObjectArrayList done) {
        ObjectArrayList result = new ObjectArrayList(pool);

        if (done.size() == 0) {
            return result;
        }

        for (int i = 0; i < result.size(); i++) {
            TaskInfo task = (TaskInfo) result.get(i);
            if (done.contains(task.taskName)) {
                result.removeAt(i);
                i--;
            }
        }
        return result;
    }

    /**
     * Returns a copy that keeps tasks with threshold -1 or a threshold at most the last unlocked
     * level. Example: at level 9, a threshold of 10 is dropped and a threshold of 9 is kept.
     */
    public static ObjectArrayList filterByLevel(ObjectArrayList pool) {
        int currentLevel = LevelManager.getLastUnlockedLevel();
        ObjectArrayList result = new ObjectArrayList(pool);


        for (int i = 0; i < result.size(); i++) {
            TaskInfo task = (TaskInfo) result.get(i);
            int threshold = task.levelThreshold;
            if (threshold == -1) {
                continue;
            }
            if (task.levelThreshold > currentLevel) {
                result.removeAt(i);
                i--;
            }
        }

        return result;
    }

    //------------------------------------------------------------------------
    // STATIC HELPERS
    //------------------------------------------------------------------------

    public static TaskInfo getCurrent() {
        return currentTask;
    }

    /**
     * The next round is persisted before the in-memory counter advances, and the two match
     * afterwards.
     */
    public static void incrementRound() {
        PreferencesStore.putString("tasksRoundNumber", roundNumber + 1 + "");
        roundNumber += 1;
    }

    /**
     * Both remote and bundled data are unwrapped only by the shared get("tasks") below. If the
     * stored restaurant has no tasks, the list of the highest restaurant number is used. A saved
     * name absent from that list leads to a fresh selection.
     */
    public static void loadState() {
        // Missing preferences default to round 1 and restaurant 1; stored text that is not a
        // number makes parseInt throw.
        roundNumber = Integer.parseInt(PreferencesStore.getString("tasksRoundNumber", "1"));
        restaurantNumber = Integer.parseInt(PreferencesStore.getString("tasksRestaurantNumber", "1"));

        String fileData;


        try {
            fileData = GameSettings.getRemoteConfigString("tasks");
        } catch (Exception ex) {
            ex.printStackTrace();
            fileData = null;
        }

        JsonValue taskList;
        if (!GameSettings.remoteConfigFetchFailed && fileData != null && !fileData.equals("")) {
            taskList = new JsonReader().parse(fileData);
        } else {
            taskList = new JsonReader().parse(BundleManager.getBundleFile("jsonFiles/cafe/corner/tasks.json"));
        }

        taskList = taskList.get("tasks");


        parseTasks(taskList);

        String currentTaskName = PreferencesStore.getString("currentTaskName", "");
        // Uses the restored restaurant number with the same fallback to the highest restaurant
        // that selectNextTask uses.
        currentTaskList = (ObjectArrayList) tasksByRestaurant.get(restaurantNumber);
        if (currentTaskList == null)
            currentTaskList = (ObjectArrayList) tasksByRestaurant.get(maxRestaurantNumber);
        if (currentTaskName.equals("")) {
            selectNextTask(currentTaskName);
        } else {
            // A match restores the saved progress and deadline instead of restarting the task.
            for (int i = 0; i < currentTaskList.size(); i++) {
                TaskInfo task = (TaskInfo) currentTaskList.get(i);
                if (task.taskName.equals(currentTaskName)) {
                    currentTask = (TaskInfo) currentTaskList.get(i);
                    currentTask.loadProgress();
                }
            }
            if (currentTask == null)
                selectNextTask("");
        }
    }

    /**
     * Each child of taskList is one restaurant's group; its number is parsed from the characters
     * after the first ten of the child's name. Each task's order is its index in the group, and a
     * later group with the same number replaces an earlier one.
     */
    public static void parseTasks(JsonValue taskList) {
        PropertyMap taskListMap = new PropertyMap();
        maxRestaurantNumber = 0;

        for (int i = 0; i < taskList.size; i++) {
            JsonValue rList = taskList.get(i);

            ObjectArrayList restaurantTasks = new ObjectArrayList();
            int rNumber = Integer.parseInt(rList.name.substring(10));

            for (int j = 0; j < rList.size; j++) {
                JsonValue jsonTask = rList.get(j);
                TaskInfo task = new TaskInfo(jsonTask, j);
                restaurantTasks.add(task);
            }

            if (rNumber > maxRestaurantNumber)
                maxRestaurantNumber = rNumber;

            taskListMap.put(rNumber, restaurantTasks);
        }

        // With no groups parsed, the previous map is kept, although maxRestaurantNumber has
        // already been reset to 0.
        if (taskListMap.size() > 0) {
            tasksByRestaurant = taskListMap;
        }
    }

    /**
     * Recomputes the targets of the current list from the present roundNumber, after a restaurant
     * change or a new round.
     */
    public static void resetAll() {
        for (int i = 0; i < currentTaskList.size(); i++) {
            TaskInfo task = (TaskInfo) currentTaskList.get(i);
            task.computeTarget();
        }
    }

    public static void selectNextTask(String currentTaskName) {
        // "---" stands for an empty done list.
        String doneString = PreferencesStore.getString("tasksDone", "---");
        ObjectArrayList done = new ObjectArrayList();
        if (!doneString.equals("---")) {
            done = GameUtils.toStringList(doneString.split(","));
        }

        int playerRestaurant = RestaurantManager.findRestaurantForLevel(LevelManager.getLastUnlockedLevel()).getRestaurantIndex();
        // Moving to a higher restaurant, or an empty current task name, restarts the player's
        // restaurant at round 1 with an empty done list.
        if (playerRestaurant > restaurantNumber || currentTaskName.equals("")) {
            restaurantNumber = playerRestaurant;
            PreferencesStore.putString("tasksRestaurantNumber", playerRestaurant + "");
            roundNumber = 1;
            PreferencesStore.putString("tasksRoundNumber", 1 + "");

            PreferencesStore.putString("tasksDone", "---");

            ObjectArrayList restaurantTasks = (ObjectArrayList) tasksByRestaurant.get(restaurantNumber);
            if (restaurantTasks == null)
                restaurantTasks = (ObjectArrayList) tasksByRestaurant.get(maxRestaurantNumber);
            currentTaskList = restaurantTasks;
            resetAll();

            // The done list is not consulted here because it was just cleared.
            ObjectArrayList available = filterByLevel(restaurantTasks);
            currentTask = pickFirst(available);
            currentTask.start();
            PreferencesStore.putString("currentTaskName", currentTask.taskName);

        } else {
            ObjectArrayList restaurantTasks = (ObjectArrayList) tasksByRestaurant.get(restaurantNumber);
            if (restaurantTasks == null)
                restaurantTasks = (ObjectArrayList) tasksByRestaurant.get(maxRestaurantNumber);

            ObjectArrayList filteredTasks = filterByLevel(restaurantTasks);

            ObjectArrayList excludeDone = excludeDone(filteredTasks, done);
            if (excludeDone.size() > 0) {
                currentTask = pickFirst(excludeDone);
                currentTask.start();
                PreferencesStore.putString("currentTaskName", currentTask.taskName);

            } else {
                // Every eligible task is done: the round advances, targets are recomputed for it,
                // the done list is cleared and the lowest-order eligible task starts again.
                incrementRound();
                resetAll();
                PreferencesStore.putString("tasksDone", "---");
                currentTask = pickFirst(filteredTasks);
                currentTask.start();
                PreferencesStore.putString("currentTaskName", currentTask.taskName);

            }
        }

    }

    //------------------------------------------------------------------------
    // PUBLIC API
    //------------------------------------------------------------------------

    public static void trackEvent(FoodOrder completedOrder, String foodName, int amount) {
        if (LevelManager.getLastUnlockedLevel() <= MAX_LEVEL) {
            return;
        }

        if (currentTask == null)
            return;

        // A serveSpecificFood task needs its name to contain foodName and the order to match
        // foodStages; any other task needs its name to equal foodName exactly.
        if (currentTask.taskName.contains("serveSpecificFood")
                && currentTask.taskName.contains(foodName)) {
            if (currentTask.matchesServeSequence(completedOrder)) {
                currentTask.addProgress(amount);
            }
        } else if (currentTask.taskName.equals(foodName)) {
            currentTask.addProgress(amount);
        }

    }

    /**
     * category is not read, so every call adds to the current task.
     */
    public static void onProgress(String category, int amount) {
        if (currentTask == null)
            return;

        currentTask.addProgress(amount);
    }

    //------------------------------------------------------------------------
    // INTERNALS
    //------------------------------------------------------------------------
    public final void computeTarget() {
        // Example: base 10 with multiplier 1.5 gives 10 in round 1, 15 in round 2 and 30 in round
        // 3, with casts truncating. With maxValue 20, round 3 is capped at 20.
        if (roundNumber == 1)
            targetValue = (int) this.targetBaseValue;
        else
            this.targetValue = (int) (this.targetBaseValue * this.targetMultiplier * (roundNumber - 1));

        if (maxValue > 0 && targetValue > maxValue) {
            targetValue = (int) maxValue;
        }
    }

    public TaskInfo copy() {
        return new TaskInfo(this);
    }

    /**
     * Returns reward name mapped to the amount for a given round. For numeric rewards, rounds
     * after the first use base * multiplier * (round - 1), capped at max. Example "500-1.2-2500":
     * round 1 gives 500, round 3 gives 1200, round 6 gives 3000, capped to 2500.
     */
    public PropertyMap scaledRewards(int round) {
        PropertyMap scaled = new PropertyMap();
        CursorIterator iterator = rewards.iterator2();
        while (iterator.advance()) {
            String rewardName = (String) iterator.current();
            String storedData = (String) rewards.get(rewardName);
            String[] rewardData = storedData.split("-");
            long base, max;
            float multiplier;
            // Names containing "-999" hold durations: all three parts are parsed as durations, and
            // the multiplier is added once per round after the first instead of multiplied.
            boolean isTime = rewardName.contains("-999");

            if (isTime) {
                base = DurationFormat.parseDuration(rewardData[0]);
                multiplier = DurationFormat.parseDuration(rewardData[1]);
                max = DurationFormat.parseDuration(rewardData[2]);
            } else {
                base = Long.parseLong(rewardData[0]);
                multiplier = Float.parseFloat(rewardData[1]);
                max = Long.parseLong(rewardData[2]);
            }

            if (round != 1)
                base = (long) (isTime ? base + multiplier * (round - 1) : (base * multiplier * (round - 1)));

            if (base > max)
                base = max;

            scaled.put(rewardName, base + "");
        }
        return scaled;
    }

    public String remainingTime() {
        // Returns the formatted time left, or null once the deadline has been reached.
        long diff = finishTargetTime - PlatformService2.getTimeMillis();
        if (diff > 0)
            return DurationFormat.formatWithTenths(diff);
        else
            return null;
    }

    //------------------------------------------------------------------------
    // CONSTRUCTOR (copy)
    //------------------------------------------------------------------------
    public TaskInfo(TaskInfo other) {
        // Copies configuration and runtime state; descriptionParts and foodStages get fresh
        // arrays, so replacing the copy's entries leaves the original's arrays unchanged.
        this.taskName = other.taskName;
        this.descriptionParts = new String[other.descriptionParts.length];
        for (int i = 0; i < descriptionParts.length; i++)
            this.descriptionParts[i] = other.descriptionParts[i];
        this.targetBaseValue = other.targetBaseValue;
        this.targetMultiplier = other.targetMultiplier;
        this.rewards = new PropertyMap(other.rewards);
        this.targetValue = other.targetValue;
        this.progress = other.progress;
        this.maxValue = other.maxValue;
        this.levelThreshold = other.levelThreshold;

        this.foodStages = other.foodStages.clone();
        this.order = other.order;
        this.finishTargetTime = other.finishTargetTime;
        this.duration = other.duration;
        this.iconOffsetX = other.iconOffsetX;
        this.iconOffsetY = other.iconOffsetY;
        this.iconScale = other.iconScale;
    }


    /**
     * Appends the static currentTask's name, not necessarily this task's, to the persisted
     * comma-separated done list; names are not deduplicated.
     */
    public void markDone() {
        String doneString = PreferencesStore.getString("tasksDone", "---");
        ObjectArrayList done = new ObjectArrayList();

        if (!doneString.equals("---")) {
            done = GameUtils.toStringList(doneString.split(","));
            done.add(currentTask.taskName);
        } else {
            done.add(currentTask.taskName);
        }
        String str = "";
        for (int i = 0; i < done.size(); i++) {
            String s = (String) done.get(i);
            str += s;
            if (i < done.size() - 1)
                str += ",";
        }
        PreferencesStore.putString("tasksDone", str);
    }

    /**
     * Example: foodStages ["burger","cooked","sauced"] match an order whose recipe displayName is
     * "burger" with stages ["cooked","sauced"]. The length check runs first so that the index loop
     * stays in bounds.
     */
    public final boolean matchesServeSequence(FoodOrder order) {
        ObjectArrayList completedStages = new ObjectArrayList(order.stages);
        if (completedStages.size() + 1 != foodStages.length) {
            return false;
        }
        completedStages.insert(0, order.recipe.displayName);
        for (int i = 0; i < foodStages.length; i++) {
            if (!foodStages[i].equals(completedStages.get(i)))
                return false;
        }
        return true;
    }

    public void loadProgress() {
        // Both values default to 0 when nothing is stored.
        progress = Integer.parseInt(PreferencesStore.getString("taskProgress", "0"));
        finishTargetTime = Long.parseLong(PreferencesStore.getString("taskFinishTargetTime", "0"));
    }

    public void start() {
        // Progress and the deadline (now plus duration) are saved so that loadProgress can restore
        // the task after a restart.
        progress = 0;
        PreferencesStore.putString("taskProgress", progress + "");
        finishTargetTime = PlatformService2.getTimeMillis() + duration;
        PreferencesStore.putString("taskFinishTargetTime", finishTargetTime + "");
    }

    public String toString() {
        return "CarromTaskInfo{" +
                "taskName='" + taskName + '\'' +
                ", target=" + targetValue +
                ", currentProgress=" + progress +
                '}';
    }

    public final void addProgress(int amount) {
        // Progress is capped at targetValue and persisted on every call.
        progress += amount;

        if (progress > targetValue)
            progress = targetValue;

        PreferencesStore.putString("taskProgress", progress + "");
    }

}
