/*
 * Runs the task panel shown during gameplay and on the level select screen. The panel is a Spine
 * skeleton that follows a reference bone, with a progress bar driven by the "scale" bone's X
 * scale, a reward icon and a task icon. loadTask and refreshTask read the current TaskInfo and
 * compare its progress with the progress last shown, stored in preferences under
 * "taskBarVisualProgress", so the bar animates from the old value to the new one. update runs each
 * frame: it replaces expired tasks, keeps the icons on their bones, animates the bar only while
 * the idle animation plays, and follows the anchor. A full bar leads to onTaskComplete, which
 * either shows the reward panel on level select or marks the reward for onResize to show during
 * gameplay.
 */
package food;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections.SkeletonListener;
import app.levelselect.LevelSelectScreen;
import app.levelselect.TaskRewardScreen;
import app.screens.GameplayView;
import app.task.TaskRunner;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.platform.SpineAnimationPlayer;
import app.shop2.DurationFormat;

public class TaskHud implements SkeletonListener {
    /**
     * Animation ids are hashes of the animation names. They are compared with the skeleton's
     * current animation index and with the ids sent to the listener callbacks.
     */
    public int blankAnim = PlatformService2.hashString("blank"), idleAnim = PlatformService2.hashString("task_idle");
    public int enterAnim = PlatformService2.hashString("task_enter"), exitAnim = PlatformService2.hashString("task_exit");
    /**
     * Real progress as a bar fraction clamped to 0..1; scaleXCurrent is the fraction currently
     * drawn, which moves toward this value.
     */
    public float scaleXTarget;
    public float scaleXCurrent;
    /**
     * Numeric counterparts of the two bar fractions, used for the "x/target" text.
     */
    public float progressCurrent;
    public int progressTarget;
    public TaskInfo currentTask;
    /**
     * Adds a 0.5 delay between the bar reaching full and onTaskComplete.
     */
    public FrameTimer progressTimer;
    public SpineAnimationPlayer skeleton;
    public float posX;
    public float posY;
    public Bone taskIconBone;
    public Bone scaleBone;
    public Bone rewardIconBone;
    public Bone taskStatusBone;
    public Bone timeBone;
    public Bone taskNoteBone;
    public Bone anchorBone;
    public int currentRound;
    public boolean taskDone;
    /**
     * Only onTaskComplete sets it, and nothing here clears it. It stops the reward from being
     * requested twice and gates onResize.
     */
    public boolean rewardRequested;
    public BoosterWidget taskItem;
    public SpineAnimationPlayer fallbackSkeleton;
    public PropertyMap rewardTask;
    public FoodOrder trayVisual;

    public TaskHud(Bone reference) {
        posX = reference.getWorldX();
        posY = reference.getWorldY();
        GameAssets.loadRewardBoosters();
        GameAssets.loadTaskPanel();
        skeleton = new SpineAnimationPlayer(this, GameAssets.taskPanelSkeleton);
        skeleton.skeleton.setPosition(posX, posY);
        skeleton.update();
        skeleton.update();
        taskIconBone = skeleton.skeleton.findBone("taskIcon");
        scaleBone = skeleton.skeleton.findBone("scale");
        rewardIconBone = skeleton.skeleton.findBone("rewardIcon");
        taskStatusBone = skeleton.skeleton.findBone("taskStatus");
        timeBone = skeleton.skeleton.findBone("time");
        taskNoteBone = skeleton.skeleton.findBone("taskNote");
        // Only the reference is kept; update reads the bone's world position and scale again every
        // frame so the panel follows it.
        anchorBone = reference;
        progressTimer = new FrameTimer(0.5f);
    }

    /**
     * Works on a copy of the current task. factor is progress divided by target, e.g. 3 of 5 gives
     * 0.6. A stored visual progress of 2 then starts the bar at 0.4, and animateProgress moves it
     * to 0.6. When factor reaches 1, the reward for this round is taken before the task is marked
     * done and the next one is selected.
     */
    public void refreshTask() {

        DebugManager.logInfo("----  task checkProgress ---- ");

        TaskInfo task = TaskInfo.getCurrent().copy();
        currentTask = task;
        currentRound = TaskInfo.roundNumber;

        int currentProgress = task.progress;
        // This is float division, so a targetValue of 0 throws nothing: any positive progress
        // gives Infinity and counts as complete.
        float factor = (float) currentProgress / (float) task.targetValue;
        DebugManager.logInfo("currentTask: " + currentTask);
        DebugManager.logInfo("round: " + currentRound);
        DebugManager.logInfo("factor: " + factor);

        boolean isCompleted = factor >= 1f;
        if (isCompleted) {
            rewardTask = currentTask.scaledRewards(currentRound);
            currentTask.markDone();
            TaskInfo.selectNextTask(currentTask.taskName);
            taskDone = true;
        }
        // Only whole numbers are written under this key here; anything non-numeric stored there
        // makes parseInt throw.
        int currentProgressVisual = Integer.parseInt(PreferencesStore.getString("taskBarVisualProgress", "0"));
        float factorVisual = (float) currentProgressVisual / (float) currentTask.targetValue;
        DebugManager.logInfo("taskBarVisualProgress: " + currentProgressVisual);
        DebugManager.logInfo("factorVisual: " + factorVisual);

        scaleXTarget = GameUtils.clamp(0, 1, factor);
        scaleXCurrent = GameUtils.clamp(0, 1, factorVisual);
        progressCurrent = (float) currentProgressVisual;
        progressTarget = currentProgress;

        if (isCompleted) {
            // Records the progress now shown, so the next refresh animates from here; a completed
            // task resets it to 0 for the next task.
            PreferencesStore.putString("taskBarVisualProgress", "0");
        } else {
            PreferencesStore.putString("taskBarVisualProgress", currentProgress + "");
        }



        DebugManager.logInfo("scaleX_target: " + scaleXTarget);
        DebugManager.logInfo("scaleX_current: " + scaleXCurrent);
        DebugManager.logInfo("currentProgress_current: " + progressCurrent);
        DebugManager.logInfo("currentProgress_target: " + progressTarget);

        scaleBone.setScaleX(scaleXCurrent);

        // reward icon
        PropertyMap reward = currentTask.scaledRewards(currentRound);
        // Only the first reward key decides the icon, so the reward map must have at least one
        // entry.
        Object[] keys = reward.keyArray();
        String key = (String) keys[0];
        String value = (String) reward.get(key);
        long number = Long.parseLong(value);

        BoosterWidget icon;
        // Three kinds of icon. A key containing "customer" in any case, but without "more", gets a
        // customer thumbnail. A key containing "-999" is a duration reward: for a key such as
        // "boost-999", the name before the first dash gives the animation "task_boost2_idle" and
        // the amount is shown as a long duration. Any other key uses its own "task_<key>_idle"
        // animation.
        if (key.toLowerCase().contains("customer") && !key.contains("more")) {
            icon = new LabeledBitmapObject(key, rewardIconBone, (int) number, GameAssets.loadCustomerThumbnail(key), 0.5f);
        } else if (key.contains("-999")) {
            value = key.split("-")[0];
            icon = new BoosterWidget(value, rewardIconBone, (int) number, true, GameAssets.rewardBoostersSkeleton, 2, "task_" + value + "2_idle", GameSettings.brownFont);

            icon.setLongText(DurationFormat.formatLong(number));
            icon.setTextRenderer(GameSettings.brownFont2);
            icon.useShortFormat = true;


        } else {
            value = key;
            String animation = getTaskIdleAnimation(value);
            icon = new BoosterWidget("", rewardIconBone, (int) number, true, GameAssets.rewardBoostersSkeleton, -1, animation, GameSettings.brownFont);

        }
        taskItem = icon;
        // Duration rewards keep brownFont2; all other icons switch to the white font.
        if (!key.contains("-999")) taskItem.setTextRenderer(GameSettings.whiteFont);

        // The panel stays blank after a refresh. update moves the bar only while idleAnim plays,
        // so the bar holds still until playEnterAnimation runs and the enter animation finishes.
        skeleton.setAnimationLooping(blankAnim, true);
        skeleton.update();
        skeleton.update();
        setupTaskVisual();
        DebugManager.logInfo("---- end task checkProgress ---- ");
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loop) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        // The enter animation plays once and then hands over to the idle loop, which is what lets
        // update start moving the bar.
        if (animId == enterAnim) skeleton.setAnimationLooping(idleAnim, true);
    }

    /**
     * Disposes both Spine players this panel created. update and draw use skeleton without a
     * check, so neither may run after this.
     */
    public void dispose() {
        rewardIconBone = null;
        anchorBone = null;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        scaleBone = null;
        taskIconBone = null;
        currentTask = null;
        timeBone = null;
        taskStatusBone = null;
        rewardTask = null;
        taskItem = null;
        if (fallbackSkeleton != null) fallbackSkeleton.dispose();
        fallbackSkeleton = null;
        trayVisual = null;
        taskNoteBone = null;
    }

    public final String getTaskLabel() {

        // descriptionParts must have at least two parts; e.g. ["Serve","dishes"] with target 10
        // gives "Serve 10 dishes".
        String[] parts = currentTask.descriptionParts;
        return parts[0] + " " + currentTask.targetValue + " " + parts[1];
    }

    public final String getIdleAnimationName(String taskName) {
        switch (taskName) {
            case "clearLevel":
                return "task_clearLevel_idle";
            case "earnCoins":
                return "inGameHUD_earnCoin_idle";
            case "serveDishes":
                return "inGameHUD_serveDishes_idle";
            case "serveCustomers":
                return "inGameHUD_custLimit_idle";
            case "playLevel":
                return "task_playLevel_idle";
            case "getLikes":
                return "inGameHUD_getLikes_idle";
        }
        // Any task name not listed gives null.
        return null;
    }

    public final String getProgressText() {
        // The count is truncated, so 3.7 of 5 shows as "3/5".
        return (int) progressCurrent + "/" + currentTask.targetValue;
    }

    public final String getTaskIdleAnimation(String taskStage) {
        return "task_" + taskStage + "_idle";
    }

    public boolean isDone() {
        return taskDone;
    }

    /**
     * Each call moves both the count and the bar toward their targets. Once the bar is within 0.01
     * of its target, the count snaps to the target. It returns true only when the bar has settled
     * short of full. When the bar is full it returns false and keeps calling until the timer fires
     * and onTaskComplete runs.
     */
    public final boolean animateProgress() {
        progressCurrent = GameUtils.lerp(progressCurrent, progressTarget, 0.1f);
        scaleXCurrent = GameUtils.lerp(scaleXCurrent, scaleXTarget, 0.1f);
        scaleBone.setScaleX(scaleXCurrent);

        if (Math.abs(scaleXCurrent - scaleXTarget) <= 0.01f) {
            progressCurrent = progressTarget;
            if (scaleXTarget != 1f) return true;
            if (!progressTimer.isActive()) progressTimer.activate();
            if (progressTimer.update()) {
                progressTimer.deactivate();
                onTaskComplete();
            }
        }
        return false;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Later draws appear on top: the panel first, then its texts at their bones, then the
        // reward icon, and last the task icon.
        SpineAnimationPlayer.draw(polygonSpriteBatch, skeleton.skeleton);
        if (currentTask != null) {
            GameSettings.whiteFont.drawAtBone(polygonSpriteBatch, getProgressText(), taskStatusBone);
            GameSettings.brownFont2.drawAtBone(polygonSpriteBatch, getTaskLabel(), taskNoteBone);
            String time = currentTask.remainingTime();
            // remainingTime can be null, and then no time text is drawn.
            if (time != null) GameSettings.whiteFont.drawAtBone(polygonSpriteBatch, time, timeBone);
        }
        if (taskItem != null) taskItem.drawWithOverlay(polygonSpriteBatch);
        if (trayVisual != null) trayVisual.drawFood(polygonSpriteBatch, Vector32.ZERO);
        if (fallbackSkeleton != null) SpineAnimationPlayer.draw(polygonSpriteBatch, fallbackSkeleton.skeleton);
        if (DebugManager.topLevelDebug && currentTask != null) {
            GameSettings.yellowFont.drawScaled(polygonSpriteBatch,  currentTask.taskName, anchorBone.getWorldX() - 150, anchorBone.getWorldY() + 50, 0.4f);
        }
    }

    public void playEnterAnimation() {
        skeleton.setAnimationLooping(enterAnim, false);
    }

    /**
     * The clear screen hands its drags here while the task is done. Once the full bar has asked
     * for the reward, the reward card opens over the level; closing it loads the next task.
     */
    public void onResize(float oldWidth, float oldHeight) {
        if (!rewardRequested) return;
        taskDone = false;
        TaskRewardScreen card = new TaskRewardScreen(410, GameplayView.getInstance(), "ScreenTaskReward");
        card.setRewards(rewardTask, this);
        GameplayView.getInstance().setPendingView(card);
    }

    /**
     * Unlike refreshTask, this uses the current task itself rather than a copy. It neither checks
     * for completion nor writes preferences, and it starts the enter animation at once. The drawn
     * fraction is not clamped here.
     */
    public void loadTask() {
        taskDone = false;
        TaskInfo task = TaskInfo.getCurrent();
        currentTask = task;
        currentRound = TaskInfo.roundNumber;

        int currentProgress = task.progress;
        float factor = (float) currentProgress / (float) task.targetValue;
        int currentProgressVisual = Integer.parseInt(PreferencesStore.getString("taskBarVisualProgress", "0"));
        float factorVisual = (float) currentProgressVisual / (float) currentTask.targetValue;


        scaleXTarget = GameUtils.clamp(0, 1, factor);
        scaleXCurrent = factorVisual;
        progressCurrent = (float) currentProgressVisual;
        progressTarget = currentProgress;

        scaleBone.setScaleX(scaleXCurrent);
        skeleton.setAnimationLooping(enterAnim, false);


        // reward icon
        PropertyMap reward = currentTask.scaledRewards(currentRound);
        Object[] keys = reward.keyArray();
        String key = (String) keys[0];
        String value = (String) reward.get(key);
        long number = Long.parseLong(value);

        BoosterWidget icon;
        if (key.toLowerCase().contains("customer") && !key.contains("more")) {
            icon = new LabeledBitmapObject(key, rewardIconBone, (int) number, GameAssets.loadCustomerThumbnail(key), 0.5f);
        } else if (key.contains("-999")) {
            value = key.split("-")[0];
            icon = new BoosterWidget(value, rewardIconBone, (int) number, true, GameAssets.rewardBoostersSkeleton, -1, "task_" + value + "2_idle", GameSettings.brownFont);

            icon.setLongText(DurationFormat.formatLong(number));
            icon.setTextRenderer(GameSettings.yellowFont);
            icon.useShortFormat = true;

        } else {
            String animation = getTaskIdleAnimation(key);
            icon = new BoosterWidget("", rewardIconBone, (int) number, true, GameAssets.rewardBoostersSkeleton, -1, animation, GameSettings.brownFont);

        }
        taskItem = icon;

        // Places the reward icon on its bone now so that it is already in place before update
        // runs.
        taskItem.placeWithScale(rewardIconBone.getWorldX(), rewardIconBone.getWorldY(), rewardIconBone.getScaleX() * 1f, rewardIconBone.getScaleX() * 1f);
        setupTaskVisual();
    }

    /**
     * Clears both task visuals first, so at most one is set. A "serveSpecificFood" task is shown
     * as a hidden FoodOrder made from its food stages on a tray. The first stage creates the order
     * and the rest are added to it. Any other task is shown with an idle animation from the level
     * start boosters skeleton.
     */
    public final void setupTaskVisual() {
        fallbackSkeleton = null;
        trayVisual = null;
        if (currentTask.taskName.contains("serveSpecificFood")) {
            String[] stages = currentTask.foodStages;
            FoodOrder order = FoodOrder.createHidden(stages[0], new Vector32(10, 10), 0, 7);
            for (int i = 1; i < stages.length; i++) {
                order.addStage(stages[i]);
            }
            order.refreshAnimation();
            trayVisual = order;

            // Food trays are drawn at half the task's icon scale.
            trayVisual.setScale(currentTask.iconScale * 0.5f);

            trayVisual.offsetX = (currentTask.iconOffsetX);
            trayVisual.offsetY = (currentTask.iconOffsetY);
            trayVisual.animation.skeletonBridge.skeleton.setAttachment("tray", "tray");
            // The tray follows taskIconBone through parentBone, and update sets it again every
            // frame.
            trayVisual.parentBone = taskIconBone;
            trayVisual.update();
            trayVisual.update();
        } else {
            GameAssets.loadLevelStartBoosters();
            fallbackSkeleton = new SpineAnimationPlayer(this, GameAssets.levelStartBoostersSkeleton);
            fallbackSkeleton.setAnimationLooping(PlatformService2.hashString(getIdleAnimationName(currentTask.taskName)), true);
            fallbackSkeleton.skeleton.setX(taskIconBone.getWorldX() + (currentTask.iconOffsetX));
            fallbackSkeleton.skeleton.setY(taskIconBone.getWorldY() + (currentTask.iconOffsetY));
            fallbackSkeleton.skeleton.getRootBone().setScale(currentTask.iconScale);
            fallbackSkeleton.update();
            fallbackSkeleton.update();
        }
    }

    /**
     * Runs at most once per TaskHud because of rewardRequested. Only the level select screen shows
     * the reward card here. During gameplay the request is only marked, and the clear screen's
     * next drag opens the card (onResize).
     */
    public final void onTaskComplete() {
        if (!rewardRequested) {
            if (GameManager.currentCanvas instanceof LevelSelectScreen) {
                LevelSelectScreen.cardPanel.setRewards(rewardTask, this);
                LevelSelectScreen.getInstance().showPanel(LevelSelectScreen.cardPanel);
            } else if (GameManager.currentCanvas instanceof GameplayView) {
                // nothing is shown during gameplay
            }
            rewardRequested = true;
        }
    }

    public void update() {
        // finishTargetTime is compared with the current time in milliseconds. When it passes
        // before the task is done, the task is closed and replaced without any reward, and the
        // stored visual progress is reset.
        if (currentTask != null && !taskDone && PlatformService2.getTimeMillis() > currentTask.finishTargetTime) {
            currentTask.markDone();
            PreferencesStore.putString("taskBarVisualProgress", "0");
            TaskInfo.selectNextTask(currentTask.taskName);
            loadTask();
        }
        if (trayVisual != null) {
            trayVisual.parentBone = taskIconBone;
            trayVisual.update();
        } else if (fallbackSkeleton != null) {
            fallbackSkeleton.skeleton.setX(taskIconBone.getWorldX() + (currentTask.iconOffsetX));
            fallbackSkeleton.skeleton.setY(taskIconBone.getWorldY() + (currentTask.iconOffsetY));
            fallbackSkeleton.skeleton.getRootBone().setScale(currentTask.iconScale);
            fallbackSkeleton.update();
        }
        if (taskItem != null)
            taskItem.placeWithScale(rewardIconBone.getWorldX(), rewardIconBone.getWorldY(), rewardIconBone.getScaleX() * 1f, rewardIconBone.getScaleX() * 1f);


        // Until the idle animation plays, the bar holds its drawn fraction. In gameplay it
        // animates freely. On level select it animates only while the task runner's current step
        // matches that custom task, and it marks that step pending once the bar settles short of
        // full with no reward requested.
        if (skeleton.animationIndex != idleAnim) scaleBone.setScaleX(scaleXCurrent);
        else if (GameManager.currentCanvas instanceof GameplayView) {
            animateProgress();
        } else if (GameManager.currentCanvas instanceof LevelSelectScreen) {
            TaskRunner taskManager = LevelSelectScreen.getInstance().taskRunner;
            if (taskManager.isCurrentTaskMatching("customTask-moveTaskProgressBarForward")) {
                boolean done = animateProgress();
                if (done && !rewardRequested) taskManager.setCustomTaskPending(true);
            }
        }

        // Keeps the panel on the anchor bone and matches its root scale to the anchor's X scale.
        posX = anchorBone.getWorldX();
        posY = anchorBone.getWorldY();
        skeleton.skeleton.setPosition(posX, posY);
        skeleton.skeleton.getRootBone().setScale(anchorBone.getScaleX());
        skeleton.update();
    }

}
