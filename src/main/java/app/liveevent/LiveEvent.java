/*
 * Keeps one player's state for a single live event on top of a shared definition, and writes that
 * state to preferences. Race events add AI opponents and a stage timer, while task events track
 * checkpoint claims. start() resets the counters and sets the end time. setParticipating() then
 * joins the stage, and for race events it assigns opponents and starts the stage clock.
 * addProgress() raises the player's progress up to the stage target, and getRankOf() orders the
 * player against the opponents. Most mutators call save(), which writes a "qxz"-separated map that
 * loadFromPreferences() reads back for each event type. Once eventState is 2, save() writes
 * nothing.
 */
package app.liveevent;

import app.shop2.DurationFormat;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;

import app.economy.Currency;
import app.economy.PlayerSettings;

import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;

import java.util.Comparator;

public class LiveEvent {
    /**
     * Shared configuration read by almost every method; per-stage maps inside it are keyed by the
     * current stage number.
     */
    public LiveEventData definition;
    /**
     * The local player; loadFromPreferences replaces it with a fresh instance before restoring
     * progress and rank.
     */
    public LiveEventPlayer playerState;

    /**
     * Opponents for race events. Stays null until generateEnemies or a load with saved enemies
     * fills it, which is why several methods check for null first.
     */
    public ObjectArrayList enemyProgress;

    /**
     * Any value above zero makes hasPreviousStage true, which in turn makes isRequirementMet
     * return false.
     */
    public int previousStage; // updated when moved to next stage.
    public int numberOfStagesWon;
    public int numberOfStagesLost;
    /**
     * Highest stage the player has joined, raised in setParticipating; isStageUnlocked compares it
     * with the current stage to waive repeated entry fees.
     */
    public int latestStageParticipated;

    /**
     * Absolute time in milliseconds from getTimeMillis; getTimeLeft goes negative once it has
     * passed.
     */
    public long endTime;
    public boolean participating;
    public boolean assignedAI;
    /**
     * Time at which assignAI last built the opponents; it is stored for race events only.
     */
    public long startTimeAI;
    public boolean mainScreenTutorialsShown;
    public boolean introScreenTutorialsShown;
    public boolean infoScreenTutorialShown;
    /**
     * Gates isRequirementMet: 0 means the requirement counts as met, 1 means the stage entry
     * requirement is checked, and any other value means it is not met.
     */
    public int participationAutPopup;
    /**
     * The value 2 is treated as completed: save writes nothing, shouldShowPrompt returns false and
     * isJoinable returns false. moveToStage sets it back to 0.
     */
    public int eventState;
    /**
     * Display copies of playerState.progress that lag behind it until updateScreenProgress or
     * updateButtonProgress copies the value across.
     */
    public float playerProgressOnScreen;
    public float playerProgressOnButton;

    /**
     * Map from the key passed as addRewardClaim's first argument to "&"-joined tiers, e.g. "2" ->
     * "1&3"; getClaimedRewards looks it up with the current stage number.
     */
    public PropertyMap rewardsClaimedOnCheckpoint;

    /**
     * Start of the race stage clock; isStageTimeExpired adds the stage duration to it.
     */
    public long stageStartTime;
    /**
     * Current stage, starting at 1 after start(); used as the key into the definition's per-stage
     * maps.
     */
    public int stage;

    /**
     * Variations run from 1 upward; pickAnimationVariation draws the current one so that it
     * differs from the previous one.
     */
    public int currentAnimationVariation;

    public int previousAnimationVariation;


    /**
     * Snapshot of total meta wins taken when the event or stage starts, used as the baseline for
     * "clearLevel" requirements.
     */
    public int levelsPlayedAtStartOfEvent;

    public float getPlayerProgressOnScreen() {
        return playerProgressOnScreen;

    }


    public int getPreviousStage() {
        return previousStage;
    }

    /**
     * Only ranks 1 to 3 have reward tables; any other rank returns null. The stage indexes the
     * chosen rank's table.
     */
    public String[] getStageRewards(int playerRank, int stage) {
        String[] rewards = null;

        switch (playerRank) {
            case 1:
                rewards = (String[]) definition.rank1Rewards.get(stage);
                break;
            case 2:
                rewards = (String[]) definition.rank2Rewards.get(stage);
                break;
            case 3:
                rewards = (String[]) definition.rank3Rewards.get(stage);
                break;
        }
        return rewards;
    }


    /**
     * With a range of 1 or less this always returns 1. Otherwise it keeps drawing until the value
     * differs from previousAnimationVariation, so the same variation does not play twice in a row.
     */
    public int pickAnimationVariation() {
        int finalVariationToPlay = 1;
        if (definition.animationVariationRange > 1) {
            finalVariationToPlay = PlatformService2.randomIntRange(1, definition.animationVariationRange + 1);
            while (finalVariationToPlay == previousAnimationVariation) {
                finalVariationToPlay = PlatformService2.randomIntRange(1, definition.animationVariationRange + 1);
            }
        }
        return finalVariationToPlay;

    }

    /**
     * Only the definition and an empty player are set here; the other fields keep their Java
     * defaults until start() or loadFromPreferences() runs.
     */
    public LiveEvent(LiveEventData eventData) {
        definition = eventData;
        playerState = new LiveEventPlayer();
    }

    /**
     * The duration is read for the current stage and compared against getTimeMillis values in
     * isStageTimeExpired and drawDebug.
     */
    public long getStageDuration() {
        return (long) definition.stageDurations.get(stage);
    }


    /**
     * Never returns null: when nothing matches, it returns an empty list, which is what
     * hasRewardOfType relies on.
     */
    public ObjectArrayList getRewardsOfType(String rewardType) {

        ObjectArrayList result = new ObjectArrayList();

        // The participation type returns every participation message, with no filtering by type or
        // stage.
        if (rewardType.equals("participationRewardMessage")) {
            RewardMessage[] actualRewards = definition.participationRewardMessages;
            if (actualRewards != null) {
                for (int i = 0; i < actualRewards.length; i++) result.add(actualRewards[i]);
            }
        } else {
            if (definition.stageMessages != null && definition.stageMessages.size() > 0) {
                // For all other types, only the current stage's messages are scanned, and each one
                // is kept if its type equals the requested string.
                RewardMessage[] actualRewards = (RewardMessage[]) definition.stageMessages.get(stage);
                for (int i = 0; i < actualRewards.length; i++) {
                    RewardMessage item = actualRewards[i];
                    if (item.type.equals(rewardType)) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Positive while the event runs and negative after endTime has passed.
     */
    public long getTimeLeft() {
        return endTime - PlatformService2.getTimeMillis();
    }

    public boolean isNextStageAvailable() {
        return isStageAvailable(stage + 1);
    }

    public final boolean hasPreviousStage() {

        return previousStage > 0;
    }


    /**
     * Based on the definition's participation rewards array being present and non-empty.
     */
    public boolean hasRequirements() {
        return getTasks() != null && getTasks().length > 0;
    }


    /**
     * A stage counts as available only if the definition has an objective for it, so the
     * objectives map sets the stage count.
     */
    public boolean isStageAvailable(int stage) {
        return definition.stageObjectives.hasEntry(stage);
    }


    public boolean hasRewardOfType(String rewardType) {
        return getRewardsOfType(rewardType) != null && getRewardsOfType(rewardType).size() > 0;
    }

    /**
     * Race events: claimable when progress has reached the stage target and rank is below 4. Task
     * events: claimable when some checkpoint of the current stage is reached but not yet claimed,
     * e.g. thresholds 10 and 20, progress 15 and no claims gives true. Any other event type gives
     * false.
     */
    public boolean hasClaimableReward() {
        boolean hasClaimable = false;

        if (definition.eventType == "RaceEvent") {
            int rank = getPlayerRank();
            int targetValToComplete = getTargetValue(false);
            if (getPlayerProgress() >= targetValToComplete) {
                if (rank < 4) {
                    hasClaimable = true;
                }
            }
        } else if (definition.eventType == "TaskEvent") {
            ObjectArrayList rewards = (ObjectArrayList) definition.stageCheckPoints.get(stage);
            for (int i = 0; i < rewards.size(); i++) {
                CheckpointReward reward = (CheckpointReward) rewards.get(i);
                if (getPlayerProgress() >= reward.rewardAmount && !getClaimedRewards().contains(reward.checkpointNumber)) {
                    hasClaimable = true;
                    break;
                }

            }
        }

        return hasClaimable;
    }


    /**
     * Resets the player's saved rank to 0, so the player leaves the pedestal, and replaces the
     * whole opponent list. The number of opponents comes from getStageTarget for the current
     * stage.
     */
    public void generateEnemies() {
        playerState.setSavedRank(0);
        enemyProgress = new ObjectArrayList();
        int opponentCount = getStageTarget(stage);
        ObjectArrayList uniqueAvatarIndices = new ObjectArrayList();
        for (int i = 0; i < opponentCount; i++) {
            int index = PlatformService2.randomIntRange(1, 13);
            while (uniqueAvatarIndices.contains(index)) {
                index = PlatformService2.randomIntRange(1, 13);
            }
            uniqueAvatarIndices.add(index);

            String userAvatar = "avatar" + PlatformService2.randomIntRange(1, 5);
            // The list built so far is passed in, so name selection can see the names already
            // given.
            String username = LiveEventManager.chooseUserName(enemyProgress);
            LiveEventPlayer liveEventPlayer = new LiveEventPlayer(username, userAvatar, true);
            enemyProgress.add(liveEventPlayer);

        }

    }

    /**
     * Exact float comparison; true only after updateButtonProgress has copied the current
     * progress.
     */
    public boolean isButtonProgressAtPlayer() {
        return playerProgressOnButton == playerState.progress;
    }

    public boolean isScreenProgressAtPlayer() {
        return playerProgressOnScreen == playerState.progress;
    }

    public boolean isParticipating() {
        return participating;
    }

    public void drawDebug(PolygonSpriteBatch g) {

        float x = GameManager.screenWidth * 0.75f;
        float y = GameManager.screenHeight * 0.8f;
        ObjectArrayList texts = new ObjectArrayList();
        String[] taskData = getCurrentTask();
        texts.add("live event obj: " + taskData[0]);
        texts.add("participating: " + participating);

        if (definition.eventType.equals("RaceEvent")) {
            long stageDuration = getStageDuration();
            long margin = (stageStartTime + stageDuration) - PlatformService2.getTimeMillis();
            if (margin < 0) {
                margin = 0;
            }
            texts.add("stage time remaining: " + DurationFormat.formatWithTenths(margin));
        }


        for (int i = 0; i < texts.size(); i++) {
            String text = (String) texts.get(i);
            Bitmap.drawTextRed(g, text, x, y + 25 * i);
        }
    }

    /**
     * Only participating race events can prompt. A prompt is due when three other entities hold
     * saved ranks 1 to 3, or when the stage timer has expired.
     */
    public boolean shouldShowPrompt() {
        if(getEventState() == 2){
            //The event is completed.
            return false;
        }

        if (participating && definition.eventType == "RaceEvent") {
            ObjectArrayList temp = new ObjectArrayList();
            temp.add(playerState);
            temp.addAllFrom(enemyProgress);
            ObjectArrayList pedestalEntities = new ObjectArrayList();
            for (int i = 0; i < temp.size(); i++) {
                LiveEventPlayer player = (LiveEventPlayer) temp.get(i);

                int rank = player.savedRank;
                if (rank == 1 || rank == 2 || rank == 3) {
                    pedestalEntities.add((LiveEventPlayer) temp.get(i));
                }
            }

            //If the pedestal is full and the player is not on it
            if (pedestalEntities.size() >= 3 && !pedestalEntities.contains(playerState)) {
                return true;
            }

            //Stage timer has expired
            if (isStageTimeExpired()) {
                return true;
            }

        }

        return false;
    }

    public int getNumberOfStagesLost() {
        return numberOfStagesLost;
    }


    /**
     * The "---" default marks a missing save, in which case nothing changes. Keys missing from the
     * save fall back to per-field defaults; stageStartTime falls back to the current time. Event
     * types other than race and task leave every field as it was.
     */
    public void loadFromPreferences() {
        String string = PreferencesStore.getString("liveEventData_" + definition.eventId, "---");
        if (!string.equals("---")) {
            // The separator must match the one used in save(), or the fields would not split
            // apart.
            PropertyMap eventSaveData = PropertyMap.parseWithSeparator(string, "qxz");
            if (definition.eventType.equals("RaceEvent")) {
                stage = Integer.parseInt((String) eventSaveData.getOrDefault("stage", "1"));
                previousStage = Integer.parseInt((String) eventSaveData.getOrDefault("previousStage", "0"));
                latestStageParticipated = Integer.parseInt((String) eventSaveData.getOrDefault("latestStageParticipated", "0"));
                numberOfStagesWon = Integer.parseInt((String) eventSaveData.getOrDefault("numberOfStagesWon", "0"));
                numberOfStagesLost = Integer.parseInt((String) eventSaveData.getOrDefault("numberOfStagesLost", "0"));
                participationAutPopup = Integer.parseInt((String) eventSaveData.getOrDefault("participationAutPopup", "0"));
                endTime = Long.parseLong((String) eventSaveData.getOrDefault("endTime", "0"));
                playerState = new LiveEventPlayer();
                playerState.progress = Float.parseFloat((String) eventSaveData.getOrDefault("playerProgress", "0"));
                playerState.savedRank = Integer.parseInt((String) eventSaveData.getOrDefault("playerRank", "0"));
                playerState.isEnemyAI = false;
                participating = Boolean.parseBoolean((String) eventSaveData.getOrDefault("par", "false"));
                assignedAI = Boolean.parseBoolean((String) eventSaveData.getOrDefault("assignedAI", "false"));
                mainScreenTutorialsShown = Boolean.parseBoolean((String) eventSaveData.getOrDefault("mainScreenTutorialsShown", "false"));
                introScreenTutorialsShown = Boolean.parseBoolean((String) eventSaveData.getOrDefault("introScreenTutorialsShown", "false"));
                infoScreenTutorialShown = Boolean.parseBoolean((String) eventSaveData.getOrDefault("infoScreenTutorialShown", "false"));
                startTimeAI = Long.parseLong((String) eventSaveData.getOrDefault("startTimeAI", "0"));
                stageStartTime = Long.parseLong((String) eventSaveData.getOrDefault("stageStartTime", PlatformService2.getTimeMillis() + ""));
                playerProgressOnScreen = Float.parseFloat((String) eventSaveData.getOrDefault("playerProgressOnScreen", "0"));
                playerProgressOnButton = Float.parseFloat((String) eventSaveData.getOrDefault("playerProgressOnButton", "0"));
                levelsPlayedAtStartOfEvent = Integer.parseInt((String) eventSaveData.getOrDefault("levelsPlayedAtStartOfEvent", "0"));
                eventState = Integer.parseInt((String) eventSaveData.getOrDefault("eventState", "0"));
                // "NA" is what serializeEnemyIds writes when there are no opponents; in that case
                // enemyProgress is left as it was.
                String enemyProgressString = (String) eventSaveData.getOrDefault("enemyProgress", "NA");
                if (!enemyProgressString.equals("NA")) {
                    // Each comma-separated entry is one opponent's save string, rebuilt through
                    // the LiveEventPlayer string constructor.
                    String[] enemyIds = enemyProgressString.split(",");
                    enemyProgress = new ObjectArrayList(enemyIds.length);
                    for (int i = 0; i < enemyIds.length; i++) {
                        LiveEventPlayer player = new LiveEventPlayer(enemyIds[i]);
                        enemyProgress.add(player);
                    }
                }
            } else if (definition.eventType == "TaskEvent") {
                stage = Integer.parseInt((String) eventSaveData.getOrDefault("stage", "1"));
                previousStage = Integer.parseInt((String) eventSaveData.getOrDefault("previousStage", "0"));
                latestStageParticipated = Integer.parseInt((String) eventSaveData.getOrDefault("latestStageParticipated", "0"));
                numberOfStagesWon = Integer.parseInt((String) eventSaveData.getOrDefault("numberOfStagesWon", "0"));
                numberOfStagesLost = Integer.parseInt((String) eventSaveData.getOrDefault("numberOfStagesLost", "0"));
                participationAutPopup = Integer.parseInt((String) eventSaveData.getOrDefault("participationAutPopup", "0"));
                endTime = Long.parseLong((String) eventSaveData.getOrDefault("endTime", "0"));
                playerState = new LiveEventPlayer();
                playerState.progress = Float.parseFloat((String) eventSaveData.getOrDefault("playerProgress", "0"));
                playerState.isEnemyAI = false;
                participating = Boolean.parseBoolean((String) eventSaveData.getOrDefault("par", "false"));
                mainScreenTutorialsShown = Boolean.parseBoolean((String) eventSaveData.getOrDefault("mainScreenTutorialsShown", "false"));
                introScreenTutorialsShown = Boolean.parseBoolean((String) eventSaveData.getOrDefault("introScreenTutorialsShown", "false"));
                infoScreenTutorialShown = Boolean.parseBoolean((String) eventSaveData.getOrDefault("infoScreenTutorialShown", "false"));
                playerProgressOnScreen = Float.parseFloat((String) eventSaveData.getOrDefault("playerProgressOnScreen", "0"));
                playerProgressOnButton = Float.parseFloat((String) eventSaveData.getOrDefault("playerProgressOnButton", "0"));
                currentAnimationVariation = Integer.parseInt((String) eventSaveData.getOrDefault("currentAnimationVariation", "0"));
                previousAnimationVariation = Integer.parseInt((String) eventSaveData.getOrDefault("previousAnimationVariation", "0"));
                eventState = Integer.parseInt((String) eventSaveData.getOrDefault("eventState", "0"));
                levelsPlayedAtStartOfEvent = Integer.parseInt((String) eventSaveData.getOrDefault("levelsPlayedAtStartOfEvent", "0"));

                String rewardsClaimedData = (String) eventSaveData.getOrDefault("rewardsClaimedOnCheckpoint", "---");
                if (!rewardsClaimedData.equals("---")) {
                    // The pipe is escaped as a regex here, which matches the plain "|" and "-"
                    // separators that save() passes to toKeyedString.
                    rewardsClaimedOnCheckpoint = PropertyMap.parseWithKeys(rewardsClaimedData, "\\|", "-");
                }
            }
        }
    }

    /**
     * Moves every opponent's progress forward against this event; this does nothing until
     * opponents exist.
     */
    public void onRaceStart() {
        if (enemyProgress == null) return;
        for (int i = 0; i < enemyProgress.size(); i++) {
            ((LiveEventPlayer) enemyProgress.get(i)).updateProgress(this);
        }
    }

    /**
     * Lets each opponent record its finishing rank if it has completed the stage.
     */
    public void onRaceEnd() {
        if (enemyProgress == null) return;
        for (int i = 0; i < enemyProgress.size(); i++) {
            ((LiveEventPlayer) enemyProgress.get(i)).recordRankIfComplete(this);
        }
    }

    /**
     * Sets a new win baseline and zeroes the player's real and displayed progress, then resets
     * each opponent. The early return only skips the opponent reset.
     */
    public void resetProgress() {
        levelsPlayedAtStartOfEvent = PlayerSettings.getTotalMetaWins();
        playerState.progress = 0;
        playerProgressOnScreen = 0;
        playerProgressOnButton = 0;
        if (enemyProgress == null) return;

        for (int i = 0; i < enemyProgress.size(); i++) {
            ((LiveEventPlayer) enemyProgress.get(i)).resetProgress();
        }
    }

    /**
     * The race branch stores opponents, AI timing and saved rank. The task branch stores animation
     * variations and checkpoint claims. Any other event type writes an empty map under the same
     * key.
     */
    public void save() {
        if(eventState == 2){
            //Event is already completed, we don't save anything here.
            return;
        }

        PropertyMap eventSaveData = new PropertyMap();
        if (definition.eventType == "RaceEvent") {
            eventSaveData.put("stage", "" + stage);
            eventSaveData.put("previousStage", "" + previousStage);
            eventSaveData.put("latestStageParticipated", "" + latestStageParticipated);
            eventSaveData.put("numberOfStagesWon", "" + numberOfStagesWon);
            eventSaveData.put("numberOfStagesLost", "" + numberOfStagesLost);
            eventSaveData.put("participationAutPopup", "" + participationAutPopup);
            eventSaveData.put("playerProgress", "" + playerState.progress);

            eventSaveData.put("enemyProgress", serializeEnemyIds());
            eventSaveData.put("endTime", "" + endTime);
            eventSaveData.put("par", "" + participating);
            eventSaveData.put("assignedAI", "" + assignedAI);
            eventSaveData.put("startTimeAI", "" + startTimeAI);
            eventSaveData.put("playerProgressOnScreen", "" + playerProgressOnScreen);
            eventSaveData.put("playerProgressOnButton", "" + playerProgressOnButton);
            eventSaveData.put("playerRank", "" + playerState.getSavedRank());
            eventSaveData.put("stageStartTime", "" + stageStartTime);
            eventSaveData.put("levelsPlayedAtStartOfEvent", "" + levelsPlayedAtStartOfEvent);
            eventSaveData.put("mainScreenTutorialsShown", "" + mainScreenTutorialsShown);
            eventSaveData.put("introScreenTutorialsShown", "" + introScreenTutorialsShown);
            eventSaveData.put("infoScreenTutorialShown", "" + infoScreenTutorialShown);
            eventSaveData.put("eventState", "" + eventState);
        } else if (definition.eventType == "TaskEvent") {
            eventSaveData.put("stage", "" + stage);
            eventSaveData.put("previousStage", "" + previousStage);
            eventSaveData.put("latestStageParticipated", "" + latestStageParticipated);
            eventSaveData.put("numberOfStagesWon", "" + numberOfStagesWon);
            eventSaveData.put("numberOfStagesLost", "" + numberOfStagesLost);
            eventSaveData.put("participationAutPopup", "" + participationAutPopup);
            eventSaveData.put("playerProgress", "" + playerState.progress);
            eventSaveData.put("endTime", "" + endTime);
            eventSaveData.put("par", "" + participating);
            eventSaveData.put("playerProgressOnScreen", "" + playerProgressOnScreen);
            eventSaveData.put("playerProgressOnButton", "" + playerProgressOnButton);
            eventSaveData.put("currentAnimationVariation", "" + currentAnimationVariation);
            eventSaveData.put("previousAnimationVariation", "" + previousAnimationVariation);
            eventSaveData.put("eventState", "" + eventState);
            eventSaveData.put("levelsPlayedAtStartOfEvent", "" + levelsPlayedAtStartOfEvent);

            String claimedRewardsString = PropertyMap.toKeyedString(rewardsClaimedOnCheckpoint, "|", "-");
            // A null or empty claim map is stored as "---", which loadFromPreferences treats as
            // "no claims" and skips.
            if (rewardsClaimedOnCheckpoint != null && rewardsClaimedOnCheckpoint.size() > 0) {
                eventSaveData.put("rewardsClaimedOnCheckpoint", "" + claimedRewardsString);
            } else {
                eventSaveData.put("rewardsClaimedOnCheckpoint", "---");
            }


            eventSaveData.put("mainScreenTutorialsShown", "" + mainScreenTutorialsShown);
            eventSaveData.put("introScreenTutorialsShown", "" + introScreenTutorialsShown);
            eventSaveData.put("infoScreenTutorialShown", "" + infoScreenTutorialShown);

        }
        String string = PropertyMap.toSeparatedString(eventSaveData, "qxz");
        // The key includes the event id, so each event keeps a separate save slot.
        PreferencesStore.putString("liveEventData_" + definition.eventId, string);
    }

    /**
     * Appends the tier to any existing entry with "&", e.g. claiming tiers 1 then 3 under key 2
     * gives "1&3". Duplicates are not filtered. Each claim is saved straight away.
     */
    public void addRewardClaim(int checkpointID, int rewardTier) {
        if (rewardsClaimedOnCheckpoint == null)
            rewardsClaimedOnCheckpoint = new PropertyMap();

        if (rewardsClaimedOnCheckpoint.hasEntry(checkpointID + "")) {
            String val = (String) rewardsClaimedOnCheckpoint.get(checkpointID + "");
            val += "&" + rewardTier;
            rewardsClaimedOnCheckpoint.put(checkpointID + "", val);
        } else {
            rewardsClaimedOnCheckpoint.put(checkpointID + "", rewardTier + "");
        }

        save();
    }


    public void setEventState(int newState) {
        this.eventState = newState;
        save();
    }

    /**
     * Sets endTime to now plus the event duration, returns to stage 1, clears the stage counters
     * and takes a new win baseline. It does not change participation, progress or opponents.
     */
    public void start() {
        this.endTime = PlatformService2.getTimeMillis() + definition.durationMillis;
        this.stage = 1;
        this.previousStage = 0;
        this.latestStageParticipated = 0;
        this.numberOfStagesWon = 0;
        this.numberOfStagesLost = 0;
        this.participationAutPopup = 0;
        this.levelsPlayedAtStartOfEvent = PlayerSettings.getTotalMetaWins();


        if (definition.eventType == "TaskEvent" && !definition.playCheckPointEnterAnims) {
            //Without checkpoint enter anims the info screen tutorial counts as shown.
            this.infoScreenTutorialShown = true;
        }

        save();
    }

    /**
     * The state is set to 0 first so that this and the following saves are not skipped when the
     * event was marked completed. The old stage is copied into previousStage before it is
     * overwritten.
     */
    public void moveToStage(int newStage) {
        setEventState(0);
        this.previousStage = this.stage;
        this.stage = newStage;
        resetProgress();
        save();
    }

    /**
     * True only for a participating task event in which at least one checkpoint has rewards and
     * every such checkpoint is claimed for the current stage. For example, rewarded checkpoints 1
     * and 3 with claims [1, 3] give true, but claims [1] give false. Checkpoints without rewards
     * are ignored.
     */
    public boolean isTaskComplete() {
        if (!participating) return false;
        boolean claimable = false;

        if (definition.eventType == "TaskEvent") {
            ObjectArrayList rewards = (ObjectArrayList) definition.stageCheckPoints.get(stage);
            for (int i = 0; i < rewards.size(); i++) {
                CheckpointReward reward = (CheckpointReward) rewards.get(i);
                if (reward.rewards == null || reward.rewards.length == 0) continue;
                claimable = true;
                if (!getClaimedRewards().contains(reward.checkpointNumber)) {
                    claimable = false;
                    break;
                }
            }
        }

        return claimable;
    }

    public void setNumberOfStagesLost(int stagesLost) {
        this.numberOfStagesLost = stagesLost;
        save();
    }

    /**
     * A global settings flag bypasses the check; otherwise the event's server asset bundle must
     * already be preloaded.
     */
    public boolean isEventAvailable() {
        if (GameSettings.eventsAlwaysAvailable) return true;
        return BundleManager.isBundlePreloaded(definition.getServerAssetsFolderName());
    }

    public void setNumberOfStagesWon(int numberOfStagesWon) {
        this.numberOfStagesWon = numberOfStagesWon;
        save();
    }

    /**
     * Runs once per participation, because setParticipating clears assignedAI when the player
     * leaves. Opponent i takes AI profile i, so the profile list must be at least as long as the
     * opponent count from generateEnemies.
     */
    public final void assignAI() {
        if (assignedAI) return;
        startTimeAI = PlatformService2.getTimeMillis();

        // The restaurant is looked up one position below the current meta restaurant number.
        RestaurantConfig config = RestaurantManager.getRestaurant(PlayerSettings.getCurrentMetaRestaurant() - 1);
        ObjectArrayList aiProfiles = LiveEventManager.getAiProfilesForStage(stage, config.getRestaurantIndex());
        ObjectArrayList names = LiveEventManager.getInterpolationNames();

        generateEnemies();
        for (int i = 0; i < enemyProgress.size(); i++) {
            LiveEventPlayer liveEventPlayer = (LiveEventPlayer) enemyProgress.get(i);

            String randomName = (String) names.randomElement();
            liveEventPlayer.resetProgress();
            liveEventPlayer.applyServerProgress((AIProfile) aiProfiles.get(i), randomName);
        }
        assignedAI = true;
    }


    /**
     * latestStageParticipated only ever rises. In race events the AI is assigned before the stage
     * clock starts, and "InfiniteBoosterEvent" resets endTime on each join. Leaving clears
     * assignedAI so the next join builds fresh opponents. Every call, whether joining or leaving,
     * also draws a new animation variation and saves.
     */
    public void setParticipating(boolean participating) {
        this.participating = participating;
        if (latestStageParticipated < stage) {
            latestStageParticipated = stage;
        }

        if (this.participating) {
            if (definition.eventType.equals("RaceEvent")) {
                assignAI();
                this.stageStartTime = PlatformService2.getTimeMillis();
            } else if (definition.eventType.equals("InfiniteBoosterEvent")) {
                this.endTime = PlatformService2.getTimeMillis() + definition.durationMillis;
            }

        } else {
            assignedAI = false;
        }


        //Set the animation variation to play.
        if (previousAnimationVariation != currentAnimationVariation) {
            previousAnimationVariation = currentAnimationVariation;
        }
        currentAnimationVariation = pickAnimationVariation();

        save();
    }


    public int getPlayerRank() {
        return getRankOf(playerState);
    }


    public void setInfoScreenTutorialShown() {
        infoScreenTutorialShown = true;
        save();
    }

    /**
     * Entities with saved ranks 1 to 3 come first, in rank order, followed by the rest sorted by
     * descending progress. The result is the entity's position plus one, matched by identity, or 0
     * if it is not found. For example, enemy A with rank 1, enemy B with progress 8 and the player
     * with progress 5 give the player rank 3.
     */
    public int getRankOf(LiveEventPlayer playerEntity) {
        if (enemyProgress == null || enemyProgress.size() == 0) {
            //There is always only 1 player, so rank will always be 1 without enemies
            return 1;
        }
        ObjectArrayList temp = new ObjectArrayList();
        temp.add(playerState);
        if (enemyProgress != null && enemyProgress.size() > 0) {
            temp.addAllFrom(enemyProgress);
        }

        PropertyMap rankEntityMap = new PropertyMap();
        for (int i = 0; i < temp.size(); i++) {
            LiveEventPlayer playerEntry = (LiveEventPlayer) temp.get(i);
            int rank = playerEntry.getSavedRank();
            if (rank != 0) {
                rankEntityMap.put(rank, playerEntry);
                // The index steps back after a removal so that the element shifted into this slot
                // is still checked.
                temp.removeAt(i);
                i--;
            }
        }

        temp.sortWith(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByProgress((LiveEventPlayer) o1, (LiveEventPlayer) o2);
            }

            public int compareByProgress(LiveEventPlayer o1, LiveEventPlayer o2) {
                if (o1.progress > o2.progress) {
                    return -1;
                } else if (o1.progress < o2.progress) {
                    return 1;
                }
                return 0;
            }
        });

        ObjectArrayList list = new ObjectArrayList();
        if (rankEntityMap.size() > 0) {
            for (int i = 1; i <= 3; i++) {
                LiveEventPlayer entity = (LiveEventPlayer) rankEntityMap.get(i);
                if (entity != null) list.add(entity);

            }
        }
        list.addAllFrom(temp);

        for (int i = 0; i < list.size(); i++) {
            LiveEventPlayer entity = (LiveEventPlayer) list.get(i);
            if (entity == playerEntity) return i + 1;
        }
        return 0;
    }

    public void setIntroScreenTutorialShown() {
        this.introScreenTutorialsShown = true;
        save();
    }


    /**
     * Requires participation, an event that is removed on loss, and a state other than completed.
     */
    public boolean isJoinable() {
        return this.participating && definition.removeEventOnLose && isParticipating() && getEventState() != 2;
    }

    public void setMainScreenTutorialShown() {
        this.mainScreenTutorialsShown = true;
        save();
    }

    /**
     * Entry fees are waived for a stage the player has already joined, or for an event that is
     * completed, each only when the matching manager flag is on.
     */
    public final boolean isStageUnlocked() {
        return (LiveEventManager.disableEntryFeeForRepeatedStages && this.stage <= latestStageParticipated) || (LiveEventManager.disableEntryFeeForRepeatedEvents && LiveEventManager.isCompleted(this));
    }

    /**
     * Any previous stage blocks this. Otherwise the requirement is met when participationAutPopup
     * is 0, and checked when it is 1. Unlike isTaskRequirementMet, a missing requirement or a
     * value of 0 gives false here.
     */
    public boolean isRequirementMet() {
        if (hasPreviousStage()) {
            return false;
        }

        if (participationAutPopup == 0) {
            return true;
        }


        if (participationAutPopup == 1) {
            String reqCode = null;
            int reqValue = 0;
            String[] requirement = getRequirement();

            if (requirement != null) {
                reqCode = requirement[0];
                reqValue = Integer.parseInt(requirement[1]);
            }

            if (reqCode != null && reqValue != 0) {
                if (reqCode.equals("clearLevel")) {
                    // With a baseline of 10 wins and a value of 3, the required figure is 14, so
                    // 13 total wins are needed, three more than at the start.
                    int finalValRequired = levelsPlayedAtStartOfEvent + 1 + reqValue;
                    if (PlayerSettings.getTotalMetaWins() + 1 >= finalValRequired) {
                        return true;
                    }
                }

                if (reqCode.equals("unlockRestaurant") && PlayerSettings.getCurrentMetaRestaurant() >= reqValue) {
                    return true;
                }

                // "coins", "gems" and "hammer" map to the Rc, Pc and Hc balances in turn; each
                // must be at least the required value.
                if (reqCode.equals("coins") && (Currency.getRcBalance() >= reqValue)) {
                    return true;
                }

                if (reqCode.equals("gems") && (Currency.getPcBalance() >= reqValue)) {
                    return true;
                }

                if (reqCode.equals("hammer") && (Currency.getHcBalance() >= reqValue)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Unlike generateEnemies, this applies the AI profile and moves the new opponent's progress
     * forward against this event before returning it.
     */
    public final LiveEventPlayer createEnemy(AIProfile profile) {
        ObjectArrayList names = LiveEventManager.getInterpolationNames();
        String userAvatar = "avatar" + PlatformService2.randomIntRange(1, 5);
        String username = LiveEventManager.chooseUserName(enemyProgress);
        LiveEventPlayer liveEventPlayer = new LiveEventPlayer(username, userAvatar, true);
        liveEventPlayer.applyServerProgress(profile, (String) names.randomElement());
        liveEventPlayer.updateProgress(this);
        return liveEventPlayer;
    }

    /**
     * Expired only when the current time is strictly after stage start plus stage duration.
     */
    public boolean isStageTimeExpired() {
        long stageDuration = getStageDuration();
        stageDuration = stageStartTime + stageDuration;
        return PlatformService2.getTimeMillis() > stageDuration;
    }

    /**
     * A missing requirement or a value of 0 counts as met. Otherwise only task events without
     * checkpoint enter animations can pass, through "clearLevel" (same baseline maths as
     * isRequirementMet) or "unlockRestaurant"; every other case returns false.
     */
    public boolean isTaskRequirementMet() {
        String reqCode = null;
        int reqValue = 0;
        String[] requirement = getRequirement();

        if (requirement != null) {
            reqCode = requirement[0];
            reqValue = Integer.parseInt(requirement[1]);
        }

        if (reqCode == null || reqValue == 0) return true;

        if (definition.eventType == "TaskEvent" && !definition.playCheckPointEnterAnims) {
            if (reqCode.equals("clearLevel")) {
                int finalValRequired = levelsPlayedAtStartOfEvent + 1 + reqValue;
                if (PlayerSettings.getTotalMetaWins() + 1 >= finalValRequired) {
                    return true;
                }
            } else if (reqCode.equals("unlockRestaurant")) {
                if (PlayerSettings.getCurrentMetaRestaurant() >= reqValue) return true;
            }
        }

        return false;
    }


    /**
     * Ignored when not participating or when the key differs from the current objective's key.
     * Progress is capped at the target, e.g. target 10, progress 8 and value 5 give 10. It saves
     * only when progress was applied.
     */
    public void addProgress(String keyCode, int value) {
        if (!participating) return;
        String[] taskData = getCurrentTask();
        if (keyCode.equals(taskData[0])) {
            int totalValue = Integer.parseInt(taskData[1]);
            playerState.progress += value;

            //Limit progress to target value
            if (playerState.progress > totalValue) {
                playerState.progress = totalValue;
            }

            save();
        }

    }

    /**
     * Returns a new default placement when the definition has no entry for the asset.
     */
    public EventPlacement getDefinitionEntry(String assetName) {
        EventPlacement posData = new EventPlacement();
        if (definition.buttonPositionAndScale != null && definition.buttonPositionAndScale.hasEntry(assetName)) {
            posData = (EventPlacement) definition.buttonPositionAndScale.get(assetName);
        }


        return posData;
    }

    public void updateButtonProgress() {
        playerProgressOnButton = playerState.progress;
        save();
    }


    /**
     * Parses the "&"-joined tiers stored under the current stage number into integers; returns an
     * empty list when nothing is stored.
     */
    public ObjectArrayList getClaimedRewards() {
        ObjectArrayList claimedRewards = new ObjectArrayList();
        if (rewardsClaimedOnCheckpoint != null && rewardsClaimedOnCheckpoint.size() > 0) {
            String val = (String) rewardsClaimedOnCheckpoint.getOrDefault(stage + "", "");
            if (!val.equals("")) {
                String[] splits = val.split("&");
                for (int i = 0; i < splits.length; i++) {
                    claimedRewards.add(Integer.parseInt(splits[i]));
                }
            }

        }
        return claimedRewards;
    }

    /**
     * Goes through the setter so that the new display value is saved.
     */
    public void updateScreenProgress() {
        setPlayerProgressOnScreen(playerState.progress);
    }

    /**
     * Progress is truncated to an int. The result is the checkpoint number of the last checkpoint
     * in list order whose threshold has been reached, or 0 if none has. For example, thresholds
     * 10, 20 and 30 numbered 1 to 3 with progress 25 give 2.
     */
    public int getCurrentRewardTier() {
        int progress = (int) playerState.progress;
        int rewardTier = 0;
        ObjectArrayList rewards = (ObjectArrayList) definition.stageCheckPoints.get(getStage());
        for (int i = 0; i < rewards.size(); i++) {
            CheckpointReward reward = (CheckpointReward) rewards.get(i);
            if (progress >= reward.rewardAmount) {
                rewardTier = reward.checkpointNumber;
            }
        }
        return rewardTier;
    }

    public void setPlayerProgressOnScreen(float progressOnScreen) {
        this.playerProgressOnScreen = progressOnScreen;
        save();
    }

    public int getStage() {
        return stage;
    }

    /**
     * Only for participating race events. Extra opponents are trimmed from the end, keeping the
     * first ones. Missing opponents are created from AI profiles chosen by the first opponent's
     * level and country, so adding needs at least one existing opponent.
     */
    public void updateEnemyCount() {
        if (definition.eventType.equals("RaceEvent") && participating) {
            int reqCount = (int) definition.stageOpponents.get(stage);
            int currentCount = enemyProgress.size();
            if (currentCount > reqCount) {
                //Trim down number of enemies
                enemyProgress = enemyProgress.subList(0, reqCount);
            } else if (reqCount > currentCount) {
                //Add more enemies
                LiveEventPlayer user = (LiveEventPlayer) enemyProgress.get(0);
                int level = user.getLevel();
                String countryCode = user.getCountryCode();

                ObjectArrayList aiProfiles = LiveEventManager.getAiProfilesForType(level, countryCode);

                // The range ends one before the last profile. With 10 profiles and 2 opponents
                // missing, this is subList(7, 9).
                ObjectArrayList subList = aiProfiles.subList(aiProfiles.size() - 1 - (reqCount - currentCount), aiProfiles.size() - 1);
                for (int i = 0; i < subList.size(); i++) {
                    AIProfile profile = (AIProfile) subList.get(i);
                    LiveEventPlayer liveEventPlayer = createEnemy(profile);
                    enemyProgress.add(liveEventPlayer);

                }

            }
        }
    }

    /**
     * Returns "NA" when there are no opponents, which matches the default in loadFromPreferences.
     * Entries are joined with commas, so a player's save string must not contain a comma or "qxz",
     * or loading would split it wrongly.
     */
    public final String serializeEnemyIds() {

        StringBuilder serializer = new StringBuilder();

        if (enemyProgress == null || enemyProgress.size() == 0) return "NA";
        for (int i = 0; i < enemyProgress.size(); i++) {
            LiveEventPlayer liveEventPlayer = (LiveEventPlayer) enemyProgress.get(i);
            serializer.append(liveEventPlayer.toSaveString());

            if (i < enemyProgress.size() - 1) {
                serializer.append(",");
            }
        }
        return serializer.toString();
    }

    /**
     * Returns null when the stage is unlocked, so no entry fee applies. Otherwise it returns the
     * stage's entry fee as a code followed by a numeric string.
     */
    public String[] getRequirement() {
        if (isStageUnlocked()) return null;
        return (String[]) definition.stageEntryFees.get(stage);
    }


    public int getEventState() {
        return eventState;
    }

    /**
     * Reads the opponent count for the stage; returns 0 when the definition has no opponents map.
     */
    public final int getStageTarget(int stage) {

        if (definition.stageOpponents != null) {
            return (int) definition.stageOpponents.get(stage);
        }
        return 0;
    }

    public int getNumberOfStagesWon() {
        return numberOfStagesWon;
    }

    @Override
    public String toString() {
        return "LiveEvent{eventID=" + definition.eventId + "currentStage=" + stage + "}";
    }

    /**
     * The objective is a key code followed by the target count as a string; addProgress and
     * getTargetValue parse the second element.
     */
    public String[] getCurrentTask() {
        return (String[]) definition.stageObjectives.get(stage);
    }


    /**
     * For "clearLevel" with remaining set, this returns the total win count at which the target is
     * reached. For example, 20 wins, a target of 5 and progress of 2 give 21 + 3 = 24. Otherwise
     * it returns the raw target.
     */
    public int getTargetValue(boolean remaining) {
        String[] taskData = getCurrentTask();

        String keyCode = taskData[0];
        int totalCount = Integer.parseInt(taskData[1]);
        if (keyCode.equals("clearLevel") && remaining) {
            return (int) ((PlayerSettings.getTotalMetaWins() + 1) + (totalCount - playerState.progress));
        } else {
            return totalCount;
        }

    }

    /**
     * Builds "name-progress" pairs separated by commas, and returns an empty string when there are
     * no opponents. enemyProgress must not be null.
     */
    public String serializeEnemyProgress() {
        String progress = "";
        for (int i = 0; i < enemyProgress.size(); i++) {
            LiveEventPlayer enemy = ((LiveEventPlayer) enemyProgress.get(i));
            progress += enemy.getUserName() + "-" + enemy.getProgress();

            if (i != enemyProgress.size() - 1) {
                progress += ",";
            }
        }
        return progress;
    }

    public String[] getTasks() {
        return definition.participationRewards;
    }

    /**
     * Progress is a float, and this truncates it toward zero.
     */
    public int getPlayerProgress() {
        return (int) playerState.progress;
    }

    public float getPlayerProgressOnButton() {
        return playerProgressOnButton;
    }
}
