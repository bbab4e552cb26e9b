/*
 * Builds key/value maps that describe a live event's state and sends them through
 * Analytics.logEvent under one of six event names. Each send method branches on the definition's
 * eventType, "RaceEvent" or "TaskEvent", and fills different keys for each; a type with no branch
 * is still logged, with an empty map. Every send method wraps its work in a try/catch that only
 * prints the stack trace, so a failing getter drops that one log entry and never reaches the
 * caller. joinList and joinArray turn collections into comma-separated strings for map values.
 */
package app.liveevent;

import app.shop2.DurationFormat;

import app.collections.ObjectArrayList;

import app.collections2.ObjectMap;

import app.economy.PlayerSettings;

import com.taltavik.newgameproject.LevelInfo;

import analytics.Analytics;

public abstract class LiveEventAnalytics {
    /**
     * Names of the analytics events; each send method logs under exactly one of them.
     */
    public static String buttonImpressionEvent = "Live_Event_Button_Impression";
    public static String arrivalScreenEvent = "Live_Event_Arrival_Screen";
    public static String screenEvent = "Live_Event_Screen";
    public static String rewardEvent = "Live_Event_Reward";
    public static String failedEvent = "Live_Event_Failed";
    public static String participationEvent = "Live_Event_Participation";

    /**
     * Keys of the data map; the same key can carry different values depending on the event type.
     */
    public static String eventNameKey = "eventName";
    public static String eventDurationKey = "eventDuration";
    public static String stageNumberKey = "stageNumber";
    public static String entryFeeKey = "entryFee";
    public static String failCountKey = "failCount";
    public static String winCountKey = "winCount";
    public static String objectiveKey = "objective";
    public static String playerProgressKey = "playerProgress";
    public static String opponentProgressKey = "opponentProgress";
    public static String playerRankKey = "playerRank";

    /**
     * Keys for stage timing, checkpoint and reward fields, used by the screen and reward logs.
     */
    public static String stageDurationKey = "stageDuration";
    public static String currentCheckpointKey = "currentCheckpoint";
    public static String claimedCheckpointsKey = "claimedCheckpoints";
    public static String checkpointNumberKey = "checkpointNumber";
    public static String eventRewardsKey = "eventRewards";

    /**
     * Writes each item's string form with a comma between neighbours and no trailing comma, so [2,
     * 5, 7] gives "2,5,7"; a null or empty list gives "".
     */
    public static String joinList(ObjectArrayList<? extends Object> items) {
        String result = "";
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                result += items.get(i);
                // The separator is skipped only after the last index, which keeps the output free
                // of a trailing comma.
                if (i != (items.size() - 1))
                    result += ",";
            }
        }
        return result;
    }

    /**
     * Same joining as joinList for arrays; a null element is written as "null" by string
     * concatenation, and a null array gives "".
     */
    public static String joinArray(String[] items) {
        String result = "";
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                result += items[i];
                if (i != (items.length - 1))
                    result += ",";
            }
        }
        return result;
    }

    /**
     * Logs under the button-impression name; the widget calls it from its constructor in
     * level-select mode while time is left. Race events add win and fail counts; both types add
     * remaining time and the level id.
     */
    public static void sendEventStarted(LiveEvent event) {
        try {
            ObjectMap<String, Object> dataMap = new ObjectMap<>();

            if (event.definition.eventType == "RaceEvent") {
                dataMap.put(eventNameKey, event.definition.eventId);
                // The remaining time goes in as formatted text, not as a number.
                dataMap.put(eventDurationKey, DurationFormat.formatWithTenths(event.getTimeLeft()));
                dataMap.put(winCountKey, event.getNumberOfStagesWon());
                dataMap.put(failCountKey, event.getNumberOfStagesLost());

                // Concatenating with "" stores the level id as a string.
                dataMap.put("level", "" + LevelInfo.buildLevelId());

            } else if (event.definition.eventType == "TaskEvent") {
                dataMap.put(eventNameKey, event.definition.eventId);
                dataMap.put(eventDurationKey, DurationFormat.formatWithTenths(event.getTimeLeft()));

                dataMap.put("level", "" + LevelInfo.buildLevelId());
            }

            Analytics.logEvent(buttonImpressionEvent, dataMap, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a failed stage with its objective and the player's progress; only race events add
     * the player's rank.
     */
    public static void sendEventFailed(LiveEvent event) {
        try {
            ObjectMap<String, Object> dataMap = new ObjectMap<>();

            if (event.definition.eventType == "RaceEvent") {
                // The objective is the first two entries of the current task joined by a hyphen; a
                // task array with fewer than two entries throws, and the catch drops the log.
                String objectives = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];

                dataMap.put(eventNameKey, event.definition.eventId);
                dataMap.put(stageNumberKey, event.getStage());
                dataMap.put(objectiveKey, objectives);
                dataMap.put(playerRankKey, event.getPlayerRank());
                dataMap.put(playerProgressKey, event.getPlayerProgress());
            } else if (event.definition.eventType == "TaskEvent") {
                String objectives = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];

                dataMap.put(eventNameKey, event.definition.eventId);
                dataMap.put(stageNumberKey, event.getStage());
                dataMap.put(objectiveKey, objectives);
                dataMap.put(playerProgressKey, event.getPlayerProgress());
            }

            Analytics.logEvent(failedEvent, dataMap, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both event types fill the same keys here, including the player's inventory and the entry
     * fee.
     */
    public static void sendArrivalScreen(LiveEvent event) {
        try {
            ObjectMap<String, Object> dataMap = new ObjectMap<>();

            if (event.definition.eventType == "RaceEvent" || event.definition.eventType == "TaskEvent") {
                dataMap.put(eventNameKey, event.definition.eventId);
                dataMap.put(stageNumberKey, event.getStage());
                // A missing requirement is logged as "---"; otherwise its first two entries are
                // joined with a hyphen.
                String fee = event.getRequirement() != null ? (event.getRequirement()[0] + "-" + event.getRequirement()[1]) : "---";
                dataMap.put(entryFeeKey, fee);
                dataMap.put("playerInventory", PlayerSettings.getPlayerInventoryString());

                dataMap.put("level", "" + LevelInfo.buildLevelId());
            }
            Analytics.logEvent(arrivalScreenEvent, dataMap, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only race events fill the map, putting the event's task list under the rewards key; every
     * other type logs an empty participation event.
     */
    public static void sendParticipation(LiveEvent event) {
        try {
            ObjectMap<String, Object> dataMap = new ObjectMap<>();

            if (event.definition.eventType == "RaceEvent") {
                dataMap.put(eventNameKey, event.definition.eventId);
                dataMap.put(eventRewardsKey, joinArray(event.getTasks()));
                dataMap.put("playerInventory", PlayerSettings.getPlayerInventoryString());
            }
            Analytics.logEvent(participationEvent, dataMap, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For races the rewards are looked up from the player's current rank and the given
     * stageNumber; task events ignore stageNumber, use event.getStage(), and read the checkpoint
     * from reward. reward is read only in the task branch, and a null reward there throws and is
     * caught.
     */
    public static void sendReward(LiveEvent event, CheckpointReward reward, int stageNumber) {
        try {
            ObjectMap<String, Object> dataMap = new ObjectMap<>();

            if (event.definition.eventType == "RaceEvent") {
                // The rank is read once so that the logged rank and the rank used for the reward
                // lookup cannot differ.
                int rank = event.getPlayerRank();

                dataMap.put(eventNameKey, event.definition.eventId);
                dataMap.put(stageNumberKey, stageNumber);
                dataMap.put(playerRankKey, rank);
                dataMap.put(eventRewardsKey, joinArray(event.getStageRewards(rank, stageNumber)));
                dataMap.put("playerInventory", PlayerSettings.getPlayerInventoryString());
            } else if (event.definition.eventType == "TaskEvent") {
                dataMap.put(eventNameKey, event.definition.eventId);
                dataMap.put(stageNumberKey, event.getStage());
                dataMap.put(checkpointNumberKey, reward.checkpointNumber);
                dataMap.put(eventRewardsKey, joinArray(reward.rewards));
                dataMap.put("playerInventory", PlayerSettings.getPlayerInventoryString());
            }

            Analytics.logEvent(rewardEvent, dataMap, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Race screens log the stage duration, the rank and the opponents' serialized progress; task
     * screens log the current reward tier and the claimed checkpoints instead.
     */
    public static void sendScreen(LiveEvent event) {
        try {
            ObjectMap<String, Object> dataMap = new ObjectMap<>();

            if (event.definition.eventType == "RaceEvent") {
                String objectives = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];

                dataMap.put(eventNameKey, event.definition.eventId);
                dataMap.put(stageNumberKey, event.getStage());
                dataMap.put(stageDurationKey, DurationFormat.formatWithTenths(event.getStageDuration()));
                dataMap.put(objectiveKey, objectives);
                dataMap.put(playerRankKey, event.getPlayerRank());
                dataMap.put(playerProgressKey, event.getPlayerProgress());
                dataMap.put(opponentProgressKey, event.serializeEnemyProgress());

                dataMap.put("level", "" + LevelInfo.buildLevelId());
            } else if (event.definition.eventType == "TaskEvent") {
                String objectives = event.getCurrentTask()[0] + "-" + event.getCurrentTask()[1];
                ObjectArrayList<Integer> checkpoints = event.getClaimedRewards();

                dataMap.put(eventNameKey, event.definition.eventId);
                dataMap.put(stageNumberKey, event.getStage());
                dataMap.put(objectiveKey, objectives);
                dataMap.put(playerProgressKey, event.getPlayerProgress());
                dataMap.put(currentCheckpointKey, event.getCurrentRewardTier());
                // The claimed-checkpoints key is left out when nothing has been claimed, so an
                // absent key means an empty list.
                if (checkpoints != null && checkpoints.size() > 0)
                    dataMap.put(claimedCheckpointsKey, joinList(checkpoints));

                dataMap.put("level", "" + LevelInfo.buildLevelId());
            }
            Analytics.logEvent(screenEvent, dataMap, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
