/*
 * Builds one live event's settings from its JSON node and holds them in public fields. The
 * constructor reads the settings every event type shares, giving each optional key a default, but
 * it expects a "duration" entry. initForType must then be called with the type name and a JSON
 * source to fill the per-stage maps for race or task events, or the booster name. Stage maps are
 * keyed by the 1-based stage index. parseRewardMessages turns nested message objects into a flat
 * array and is used by both steps.
 */
package app.liveevent;

import app.shop2.DurationFormat;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;

import com.badlogic.gdx.utils.JsonValue;

public class LiveEventData{

    /**
     * Taken from the JSON node's own name, that is, the key the event object sits under.
     */
    public String eventId;
    /**
     * startDate and endDate stay 0 when their keys are absent.
     */
    public long startDate;
    public long endDate;
    /**
     * Raw comma-split strings; the entries are not trimmed or parsed here.
     */
    public String[] participationRewards;
    public RewardMessage[] participationRewardMessages;
    public boolean removeEventOnLose;
    public String paintPathOnSlot;
    public String paintRewardOnSlot;
    public boolean playCheckPointEnterAnims;
    public boolean showRewardInfoPopup;
    public int animationVariationRange;

    public String eventType;
    /**
     * This and the other stage maps stay null until initForType runs. Race events fill the rank,
     * objective, entry fee, message, opponent and duration maps, while task events fill the
     * objective, entry fee, message and checkpoint maps.
     */
    public PropertyMap stageEntryFees;
    public PropertyMap stageObjectives;
    public PropertyMap stageOpponents;
    public PropertyMap stageDurations;
    public PropertyMap stageCheckPoints;
    public PropertyMap rank1Rewards;
    public PropertyMap rank2Rewards;
    public PropertyMap rank3Rewards;
    public String boosterName;
    public PropertyMap overallScale;
    /**
     * Values are EventPlacement objects keyed by the JSON child name.
     */
    public PropertyMap buttonPositionAndScale;

    public String assetFolder;
    public PropertyMap stageMessages;
    /**
     * A millisecond value produced by DurationFormat.parseDuration from the "duration" string.
     */
    public long durationMillis;
    public long coolDownMillis;

    public LiveEventData(JsonValue eventValue)
    {
        eventId = eventValue.name;

        if(eventValue.has("startDate"))
            startDate = eventValue.getLong("startDate");

        if(eventValue.has("endDate"))
            endDate = eventValue.getLong("endDate");

        participationRewards = null;
        if(eventValue.has("participationReward"))
            participationRewards = eventValue.getString("participationReward").split(",");

        participationRewardMessages = null;
        // The presence of "participationRewardMessage" triggers parsing, but parseRewardMessages
        // still prefers a "textToShow" node if the event also has one.
        if(eventValue.has("participationRewardMessage"))
            participationRewardMessages = parseRewardMessages(eventValue);

        removeEventOnLose = false;
        if(eventValue.has("removeEventOnLose"))
            removeEventOnLose = eventValue.getBoolean("removeEventOnLose");

        paintPathOnSlot = null;
        if(eventValue.has("paintPathOnSlot"))
            paintPathOnSlot = eventValue.getString("paintPathOnSlot");

        paintRewardOnSlot = null;
        if(eventValue.has("paintRewardOnSlot"))
            paintRewardOnSlot = eventValue.getString("paintRewardOnSlot");

        playCheckPointEnterAnims = false;
        if(eventValue.has("playCheckPointEnterAnims"))
            playCheckPointEnterAnims = eventValue.getBoolean("playCheckPointEnterAnims");

        showRewardInfoPopup = false;
        if(eventValue.has("showRewardInfoPopup"))
            showRewardInfoPopup = eventValue.getBoolean("showRewardInfoPopup");

        animationVariationRange = 1;
        if(eventValue.has("animationVariationRange"))
            animationVariationRange = eventValue.getInt("animationVariationRange");

        overallScale = new PropertyMap();

        if(eventValue.has("overallScale"))
        {
            // Each child becomes an entry keyed by the child's name, with its value read as a
            // float.
            for(JsonValue sc : eventValue.get("overallScale"))
            {
                overallScale.put(sc.name, sc.asFloat());
            }
        }

        buttonPositionAndScale = new PropertyMap();
        if(eventValue.has("buttonPositionAndScale"))
        {
            for(JsonValue bc : eventValue.get("buttonPositionAndScale"))
            {
                // Each value is "x,y[,scale[,mirror]]". For example, "10,20" gives scale 0 and
                // mirror false, and "10,20,1.5,true" gives scale 1.5 and mirror true. Mirror is
                // read only when there are exactly four parts.
                String[] pos = bc.asString().split(",");
                float x = Float.parseFloat(pos[0]);
                float y = Float.parseFloat(pos[1]);
                float s =  pos.length > 2 ? Float.parseFloat(pos[2]) : 0;
                boolean mirror = pos.length == 4 ?  Boolean.parseBoolean(pos[3]) : false;
                buttonPositionAndScale.put(bc.name, new EventPlacement(x, y, s, mirror));
            }
        }

        assetFolder = eventValue.getString("assetFolder", "");
        // "duration" has no default, so an event node without it fails here.
        durationMillis = DurationFormat.parseDuration(eventValue.get("duration").asString());
        coolDownMillis = DurationFormat.parseDuration(eventValue.getString("coolDownTime", "0")); // default is 0
    }

    /**
     * With assetFolder "summer", this returns "liveEventsServerAssets/summer", while
     * getServerAssetsFolderName returns "liveEventsServerAssets_summer".
     */
    public String getServerAssetPath()
    {
        return "liveEventsServerAssets/" + assetFolder;
    }

    public String getServerAssetsFolderName() {
        return "liveEventsServerAssets_" + assetFolder;
    }

    /**
     * Two layouts are handled. A "textToShow" node nests character, text id and data, and each
     * data leaf gives RewardMessage(data, textId, character). Otherwise
     * "participationRewardMessage" nests text id and data, and the whole message node is passed as
     * the third argument. If neither key exists, the result is an empty array.
     */
    public final RewardMessage[] parseRewardMessages(JsonValue eventSource)
    {
        ObjectArrayList rm = new ObjectArrayList();
        JsonValue textToShow = eventSource.get("textToShow");
        if(textToShow != null) {
            for (JsonValue character : textToShow) {
                for (JsonValue textId : character) {
                    for (JsonValue data : textId) {
                        rm.add(new RewardMessage(data, textId, character));
                    }
                }
            }
        }
        else
        {
            JsonValue rewardMessageData = eventSource.get("participationRewardMessage");
            if(rewardMessageData != null) {
                for (JsonValue textId : rewardMessageData) {
                    for (JsonValue data : textId) {
                        rm.add(new RewardMessage(data, textId, rewardMessageData));
                    }
                }
            }
        }

        // The untyped list is copied into a typed array element by element.
        RewardMessage[] out = new RewardMessage[rm.size()];
        for(int i = 0; i < rm.size(); i++)
        {
            out[i] = (RewardMessage) rm.get(i);
        }

        return out;
    }

    /**
     * The RaceEvent branch can leave only through the return inside its loop, so it never reaches
     * the TaskEvent and InfiniteBoosterEvent checks. Any other type only sets eventType.
     */
    public void initForType(String type, JsonValue eventSource)
    {
        eventType = type;

        if(eventType.equals("RaceEvent"))
        {
            rank1Rewards = new PropertyMap();
            rank2Rewards = new PropertyMap();
            rank3Rewards = new PropertyMap();
            stageObjectives = new PropertyMap();
            stageEntryFees = new PropertyMap();
            stageMessages = new PropertyMap();
            stageOpponents = new PropertyMap();
            stageDurations = new PropertyMap();

            // Stages are read as "stage1", "stage2" and so on until the first missing key, so a
            // gap in the numbering ends the list.
            int stageIndex = 1;

            while (true)
            {
                JsonValue stageData = eventSource.get("stage" + stageIndex);
                if(stageData == null)
                {
                    return;
                }

                // Each race stage needs "objective", "entryFee" and all three rank reward strings;
                // only "opponents", "textToShow" and "stageDuration" are optional.
                String objective = stageData.get("objective").asString();
                String entryFee = stageData.get("entryFee").asString();

                String rank1Reward = stageData.get("rank1Rewards").asString();
                rank1Rewards.put(stageIndex, rank1Reward.split(","));

                String rank2Reward = stageData.get("rank2Rewards").asString();
                rank2Rewards.put(stageIndex, rank2Reward.split(","));

                String rank3Reward = stageData.get("rank3Rewards").asString();
                rank3Rewards.put(stageIndex, rank3Reward.split(","));


                // Defaults to 3 opponents when the stage does not say.
                int opponents = stageData.getInt("opponents", 3);
                stageOpponents.put(stageIndex, opponents);

                // The objective is split on "-", so "a-50" is stored as ["a", "50"].
                String[] _objective = objective.split("-");
                stageObjectives.put(stageIndex, _objective);

                // "---" means the stage has no entry fee, and that stage index then gets no key in
                // stageEntryFees.
                if(!entryFee.equals("---"))
                {
                    String[] _entryFee = entryFee.split("-");
                    stageEntryFees.put(stageIndex, _entryFee);
                }

                if(stageData.has("textToShow"))
                {
                    RewardMessage[] rewardMessages  = parseRewardMessages(stageData);
                    stageMessages.put(stageIndex, rewardMessages);
                }

                Long dl = DurationFormat.parseDuration(stageData.getString("stageDuration", "2H")); // default is 2 hours
                stageDurations.put(stageIndex, dl);

                stageIndex++;
            }

        }

        if(eventType.equals("TaskEvent"))
        {
            stageObjectives = new PropertyMap();
            stageEntryFees = new PropertyMap();
            stageMessages = new PropertyMap();
            stageCheckPoints = new PropertyMap();

            int stageIndex = 1;

            while (true)
            {
                JsonValue stageData = eventSource.get("stage" + stageIndex);
                if(stageData == null)
                {
                    return;
                }

                // Collects this stage's CheckpointReward objects in checkpoint number order.
                ObjectArrayList cd = new ObjectArrayList();

                String[] drawOrder = stageData.get("drawOrder").asString().split(",");
                int cpIndex = 1;

                String cpLabel;
                // Checkpoints are read as "checkPoint1", "checkPoint2" and so on until the first
                // missing one.
                while (true)
                {
                    cpLabel = "checkPoint" + cpIndex;
                    JsonValue cp = stageData.get(cpLabel);
                    if(cp == null) break;

                    int goal = cp.get("goal").asInt();
                    String reward = cp.get("reward").asString();

                    // position of this checkpoint within the stage's draw order
                    int drawIndex = 0;
                    // The last match wins, and a label missing from drawOrder keeps index 0. For
                    // example, with drawOrder "checkPoint2,checkPoint1", checkPoint1 gets
                    // drawIndex 1.
                    for ( int i = 0; i < drawOrder.length; i++) {
                        if(drawOrder[i].equals(cpLabel))
                        {
                            drawIndex = i;
                        }
                    }

                    String chestAnim = "";
                    String rewardScreenAnim = "";
                    String[] rewards = new String[0];

                    // A reward of "---" leaves an empty reward array and empty animation names.
                    // Any other reward requires both "chestAnim" and "rewardScreenAnim".
                    if(!reward.equals("---"))
                    {
                        rewards = reward.split(",");
                        chestAnim = cp.get("chestAnim").asString();
                        rewardScreenAnim = cp.get("rewardScreenAnim").asString();
                    }

                    cd.add(new CheckpointReward(cpIndex, drawIndex, rewards, chestAnim, rewardScreenAnim, goal));
                    cpIndex++;
                }

                String objective = stageData.get("objective").asString();

                // The last checkpoint's rewardAmount is appended before splitting, so objective
                // "x" with rewardAmount 40 becomes ["x", "40"]. Each stage therefore needs at
                // least one checkpoint.
                String _target = objective + "-" + ((CheckpointReward)cd.get(cd.size() - 1)).rewardAmount;
                String[] _objective = _target.split("-");
                stageObjectives.put(stageIndex, _objective);

                if(stageData.has("textToShow"))
                {
                    RewardMessage[] rewardMessages  = parseRewardMessages(stageData);
                    stageMessages.put(stageIndex, rewardMessages);
                }

                String entryFee = stageData.get("entryFee").asString();

                if(!entryFee.equals("---"))
                {
                    String[] _entryFee = entryFee.split("-");
                    stageEntryFees.put(stageIndex, _entryFee);
                }

                stageCheckPoints.put(stageIndex, cd);
                stageIndex++;
            }
        }
        else if (eventType.equals("InfiniteBoosterEvent"))
        {
            // Only the booster name is read for this type; the stage maps stay null.
            boosterName =  eventSource.get("booster").asString();
        }
    }

    @Override
    public String toString() {
        return "LiveEventData{" +
                "eventID='" + eventId + '\'' +
                '}';
    }
}
