/*
 * Keeps a static registry of live events built from a JSON config (remote when available,
 * otherwise a bundled file) and tracks the player's progress through them in preference strings.
 * loadLiveEvents runs the steps in order: loadEvents fills eventsById and the per-type lists,
 * loadAiConfig and loadMisc read AI profiles, the ladder and gating values, and then
 * refreshActiveEvents and restorePendingRewards rebuild activeEvents and pendingRewardEvents from
 * stored ids. Most stored lists are comma-separated event ids, with "---" as the default read back
 * when a key is absent and treated as an empty list. eventsOrder forms a ladder of indexes:
 * selectNextEvent picks the first uncompleted event at or after the stored place, and
 * completeEvent advances the place and starts a cooldown once every id at that index is done. The
 * same static state also serves AI opponent selection, placeholder user names and a per-event font
 * cache.
 */
package app.liveevent;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.CursorIterator;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.levelselect.LevelSelectScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.riextensions.ExtensionsConfig;

/**
 * Every member is static and the class is abstract, so it is used only through the class name and
 * is never instantiated directly.
 */
public abstract class LiveEventManager {
    /**
     * Event id to LiveEventData for all four categories. refreshActiveEvents,
     * restorePendingRewards and processCleanupQueue resolve stored ids through this map, so
     * loadEvents must run first.
     */
    public static PropertyMap eventsById;
    public static ObjectArrayList infiniteBoosterEvents;
    public static ObjectArrayList taskEvents;
    public static ObjectArrayList raceEvents;
    public static ObjectArrayList seasonalEvents;
    /**
     * LiveEvent instances restored or started by refreshActiveEvents. loadEvents replaces it with
     * an empty list, and nothing else here clears it.
     */
    public static ObjectArrayList activeEvents;
    /**
     * Events awaiting a participation reward, appended by restorePendingRewards.
     */
    public static ObjectArrayList pendingRewardEvents;
    /**
     * Keys have the form "eventId/fontName" and values are BitmapFont objects; loadEventTextures
     * writes it and getEventTexture reads it.
     */
    public static PropertyMap eventTextures;
    public static ObjectArrayList aiProfiles;
    public static PropertyMap baselineValues;
    /**
     * Keys are int arrays from GameUtils.parseIntRange, holding a level range in their first two
     * slots; values hold one difficulty per stage, indexed by stage minus one.
     */
    public static PropertyMap restaurantDifficulties;
    /**
     * Highest level number found among the "levelN" profile keys.
     */
    public static int maxAiLevel;
    /**
     * Event id to completion count, kept as a string so the whole map can be written with
     * PropertyMap.toDefaultString and read back with PropertyMap.parse.
     */
    public static PropertyMap completedCounts;
    /**
     * Ladder index to a comma-separated list of event ids that share that rung.
     */
    public static PropertyMap eventsOrder;
    /**
     * Events start only once unlockedLevel + 1 reaches this value.
     */
    public static int levelToStartFrom;
    public static boolean disableEntryFeeForRepeatedStages;
    public static boolean disableEntryFeeForRepeatedEvents;
    public static ObjectArrayList userNames;
    /**
     * When set, selection always returns this event, refreshActiveEvents drops every other active
     * event and the level and cooldown gates are skipped.
     */
    public static String activeEventId;

    // Parses AI profiles, baseline thresholds, and per-restaurant difficulties from the config's "AI" section.
    public static void loadAiConfig(JsonValue config) {
        JsonValue ai;
        // Both are reset first, so loading again replaces the previous profiles instead of
        // appending to them.
        maxAiLevel = 0;
        aiProfiles = new ObjectArrayList();

        ai = config.get("AI");
        JsonValue levelProfiles = ai.get("profiles");
        JsonValue.JsonIterator it1 = levelProfiles.iterator();
        while (it1.hasNext()) {
            JsonValue array = it1.next();
            String level = array.name;
            // The level number comes from the key name: "Level3" is lowercased to "level3",
            // stripped to "3" and parsed as 3. A key with no number left after stripping throws
            // NumberFormatException.
            int levelNumber = Integer.parseInt(level.toLowerCase().replace("level", "").trim());
            if (levelNumber > maxAiLevel) {
                maxAiLevel = levelNumber;
            }

            // Each level object holds named groups, and each group is an array of profile names.
            // Every name becomes one AIProfile carrying its group and the level number, which
            // getAiProfilesForStage later matches against difficultyLevel.
            JsonValue.JsonIterator it2 = array.iterator();
            while (it2.hasNext()) {
                JsonValue jsonValue1 = it2.next();
                String groupName = jsonValue1.name;
                String[] profileNames = jsonValue1.asStringArray();

                for (int i = 0; i < profileNames.length; i++) {
                    String string1 = profileNames[i];
                    AIProfile p = new AIProfile(string1, groupName, levelNumber);
                    aiProfiles.add(p);
                }
            }

        }

        baselineValues = new PropertyMap();
        JsonValue bv = ai.get("baselineValues");
        // All five keys are required: JsonValue.get returns null for a missing child, and asInt on
        // it then throws.
        baselineValues.put("earnCoins", bv.get("earnCoins").asInt());
        baselineValues.put("serveCustomers", bv.get("serveCustomers").asInt());
        baselineValues.put("clearLevel", bv.get("clearLevel").asInt());
        baselineValues.put("serveDishes", bv.get("serveDishes").asInt());
        baselineValues.put("getLikes", bv.get("getLikes").asInt());


        restaurantDifficulties = new PropertyMap();
        JsonValue rdvLevels = ai.get("restaurantDifficultyValues");
        JsonValue.JsonIterator it3 = rdvLevels.iterator();
        while(it3.hasNext()) {
            JsonValue jsonValue = it3.next();
            String from = jsonValue.name;
            // The remainder after "restaurant" is handed to parseIntRange. getAiProfilesForStage
            // reads its first two values as an inclusive level range.
            from = from.replace("restaurant", "").trim();
            int[] fromInt = GameUtils.parseIntRange(from);
            // One slot for each child of the restaurant entry. The children are read by the names
            // stage1Difficulty, stage2Difficulty and so on, so an entry with three children must
            // name them stage1 to stage3, or get returns null and asInt throws.
            int[] toIntArray = new int[jsonValue.size];
            for (int i = 0; i < toIntArray.length; i++) {
                int diff = jsonValue.get("stage" + (i + 1) + "Difficulty").asInt();
                toIntArray[i] = diff;
            }

            restaurantDifficulties.put(fromInt, toIntArray);
        }
    }

    // Registers every event from the config and restores persisted completion counts from preferences.
    public static void loadEvents(JsonValue jsonValue) {
        eventsById = new PropertyMap();
        infiniteBoosterEvents = new ObjectArrayList();
        taskEvents = new ObjectArrayList();
        raceEvents = new ObjectArrayList();
        seasonalEvents = new ObjectArrayList();
        activeEvents = new ObjectArrayList();
        pendingRewardEvents = new ObjectArrayList();
        completedCounts = new PropertyMap();
        eventTextures = new PropertyMap();
        // "---" means the key has never been written, and an empty string means it was written
        // with no entries. In both cases completedCounts stays as the empty map created above.
        String eventCompletions = PreferencesStore.getString("completedLiveEvents","---");
        if(!eventCompletions.equals("---")) {
            if(!eventCompletions.equals(""))
                completedCounts = PropertyMap.parse(eventCompletions);
        }

        // Each category is optional: a missing key or null node leaves its list empty.
        if(jsonValue.has("infiniteBoosterEvents")) {
            JsonValue infiniteBoosterEventsJson = jsonValue.get("infiniteBoosterEvents");
            if(infiniteBoosterEventsJson != null) {
                JsonValue.JsonIterator it2 = infiniteBoosterEventsJson.iterator();
                while(it2.hasNext()) {
                    JsonValue event = it2.next();
                    LiveEventData ie = new LiveEventData(event);
                    // The type string stored here is what queueRaceReward compares eventType
                    // against. Seasonal events below are registered without initForType.
                    ie.initForType("InfiniteBoosterEvent", event);
                    infiniteBoosterEvents.add(ie);
                    eventsById.put(ie.eventId, ie);
                }
            }
        }

        if(jsonValue.has("taskEvents")) {
            JsonValue taskEventsJson = jsonValue.get("taskEvents");
            if(taskEventsJson != null) {
                JsonValue.JsonIterator it2 = taskEventsJson.iterator();
                while(it2.hasNext()) {
                    JsonValue event = it2.next();
                    LiveEventData ie = new LiveEventData(event);
                    ie.initForType("TaskEvent", event);
                    taskEvents.add(ie);
                    eventsById.put(ie.eventId, ie);
                }
            }
        }

        if(jsonValue.has("raceEvents")) {
            JsonValue raceEventsJson = jsonValue.get("raceEvents");
            if(raceEventsJson != null) {
                JsonValue.JsonIterator it2 = raceEventsJson.iterator();
                while(it2.hasNext()) {
                    JsonValue event = it2.next();
                    LiveEventData ie = new LiveEventData(event);
                    ie.initForType("RaceEvent", event);
                    raceEvents.add(ie);
                    eventsById.put(ie.eventId, ie);
                }
            }
        }

        if(jsonValue.has("seasonalEvents")) {
            JsonValue seasonalEventsJson = jsonValue.get("seasonalEvents");
            if(seasonalEventsJson != null) {
                JsonValue.JsonIterator it2 = seasonalEventsJson.iterator();
                while(it2.hasNext()) {
                    JsonValue event = it2.next();
                    LiveEventData se = new LiveEventData(event);
                    seasonalEvents.add(se);
                    eventsById.put(se.eventId, se);
                }
            }
        }
    }

    // Loads miscellaneous settings like level gating, entry-fee rules, the event order ladder, and placeholder user names.
    public static void loadMisc(JsonValue jsonValue) {
        JsonValue misc = jsonValue.get("misc");
        // levelToStartFrom is required. The two entry-fee flags are optional and keep their
        // current static values when absent.
        levelToStartFrom = misc.get("levelToStartFrom").asInt();
        if(misc.has("disableEntryFeeForRepeatedStages"))
            disableEntryFeeForRepeatedStages = misc.get("disableEntryFeeForRepeatedStages").asBoolean();
        if(misc.has("disableEntryFeeForRepeatedEvents"))
            disableEntryFeeForRepeatedEvents = misc.get("disableEntryFeeForRepeatedEvents").asBoolean();

        eventsOrder = new PropertyMap();
        JsonValue.JsonIterator it1 = misc.get("eventsOrder").iterator();
        while(it1.hasNext()) {
            JsonValue array = it1.next();
            // Keys must parse as integers. selectNextEvent walks upward from the stored index and
            // treats the first missing index as the end of the ladder, so a gap such as 1, 2, 4
            // resets the walk after 2 and never reaches 4.
            int index = Integer.parseInt(array.name);
            String eventIds = array.asString();
            eventsOrder.put(index, eventIds);
        }

        userNames = new ObjectArrayList();
        // These names are the pool chooseUserName draws from.
        userNames.addAllArray(misc.get("userNames").asStringArray());
    }

    // Removes every occurrence of the given id from a comma-separated stored list (such as the completed list) and returns the result.
    public static String removeIdFromList(String eventCompletionList,String removeEventId) {
        // "---" is returned unchanged, so an absent list stays absent.
        if(eventCompletionList.equals("---"))
            return eventCompletionList;
        ObjectArrayList completion = new ObjectArrayList();
        // Example: "a,b,a,c" with id "a" becomes "b,c". When every entry is removed, the result is
        // an empty string, not "---".
        String[] completionStr = eventCompletionList.split(",");
        for(int i = 0; i < completionStr.length; i++)
            completion.add(completionStr[i]);

        for(int i = 0; i < completion.size(); i++) {
            if(completion.get(i).equals(removeEventId)) {
                completion.removeAt(i);
                // Stepping back re-checks the element that shifted into this slot, so adjacent
                // duplicates are both removed.
                i--;
            }
        }

        StringBuilder result = new StringBuilder();
        for(int i = 0; i < completion.size(); i++) {
            if(i > 0)
                result.append(",");
            result.append(completion.get(i));
        }
        return result.toString();
    }

    // Removes a reward-pending event from both the stored pending list and the in-memory pending queue.
    public static void removePendingReward(LiveEvent liveEvent) {
        // The stored list is updated first. The loop below then drops the matching in-memory
        // entries, so getPendingCompletedEvents no longer returns this event.
        String pendingEventsStr = PreferencesStore.getString("pendingParticipationRewardLiveEvents", "---");
        pendingEventsStr = removeIdFromList(pendingEventsStr, liveEvent.definition.eventId);
        PreferencesStore.putString("pendingParticipationRewardLiveEvents",pendingEventsStr);

        for(int i = 0; i < pendingRewardEvents.size(); i++) {
            if(liveEvent.definition.eventId == ((LiveEvent) pendingRewardEvents.get(i)).definition.eventId) {
                pendingRewardEvents.removeAt(i);
                i--;
            }
        }
    }

    // Sets every joinable active event to state 1.
    public static void advanceActiveEvents() {
        // The null check lets this run before loadEvents has created the list.
        for(int i = 0; activeEvents != null && i < activeEvents.size(); i++) {
            LiveEvent liveEvent = (LiveEvent) activeEvents.get(i);
            if(liveEvent.isJoinable())
                liveEvent.setEventState(1);
        }
    }

    // Persists whether events should be removed after a loss.
    public static void saveRemoveEventOnLose(boolean enable) {
        // Stored as the text "true" or "false". refreshActiveEvents reads it with
        // Boolean.parseBoolean and writes it back to false after applying it, so the flag acts
        // once.
        PreferencesStore.putString("removeEventOnLose",""+enable);
    }

    // Applies a progress value to every active event that is still in state 0.
    public static void applyToUnplayedEvents(String key, int val) {
        //Apply key and value to all events to be processed
        for(int i = 0; activeEvents != null && i < activeEvents.size(); i++) {
            LiveEvent liveEvent = (LiveEvent) activeEvents.get(i);
            // Only events still in state 0 take progress. Events moved to state 1 by
            // advanceActiveEvents or refreshActiveEvents, and events completed to state 2, are
            // skipped.
            if(liveEvent.getEventState() != 0)
                continue;
            liveEvent.addProgress(key, val);
        }
    }

    // Increments and persists the completion count for a given event.
    public static void markCompleted(LiveEvent event) {
        if(completedCounts.hasEntry(event.definition.eventId)) {
            // Example: a stored "2" is parsed, incremented and written back as "3". A first
            // completion stores "1".
            String count = (String) completedCounts.get(event.definition.eventId);
            int newCount = Integer.parseInt(count) + 1;
            completedCounts.put(event.definition.eventId, "" + newCount);
        }
        else {
            completedCounts.put(event.definition.eventId, "" + 1);
        }

        // The whole map is written back after every change, so the count survives a restart and
        // loadEvents restores it.
        PreferencesStore.putString("completedLiveEvents", PropertyMap.toDefaultString(completedCounts));
    }

    // Queues a participation reward for race events the user finished without winning any stage.
    public static void queueRaceReward(LiveEvent event) {
        if(event.getNumberOfStagesWon() == 0 && event.definition.eventType == "RaceEvent") {
            String pendingEventsStr = PreferencesStore.getString("pendingParticipationRewardLiveEvents", "---");
            // The isPendingReward check keeps the id from being appended to the stored list twice.
            if(!isPendingReward(event))
                PreferencesStore.putString("pendingParticipationRewardLiveEvents",appendIdToList(pendingEventsStr,event.definition.eventId));

            // Rebuild the pending reward list
            pendingRewardEvents = new ObjectArrayList();
            // Passing -1 skips the level gate in restorePendingRewards, so the freshly emptied
            // list is refilled from every stored pending id.
            restorePendingRewards(-1);
        }
    }

    // Queues an event's data for deletion once the user no longer needs to see it.
    public static void removeFromCleanupQueue(LiveEvent event) {
        String cleanUpQueueStr = PreferencesStore.getString("cleanUpPendingLiveEventsQueue", "---");
        // The id is appended without a duplicate check, so completing the same event twice queues
        // it twice; processCleanupQueue then cleans it once per occurrence.
        cleanUpQueueStr = appendIdToList(cleanUpQueueStr,event.definition.eventId);
        PreferencesStore.putString("cleanUpPendingLiveEventsQueue",cleanUpQueueStr);
    }

    // Appends an id to a comma-separated stored list, allowing the list to start empty.
    public static String appendIdToList(String completionList, String eventId) {
        // An empty id leaves the list unchanged. "---" is treated as an empty list, so "---" plus
        // "a" gives "a", and "a" plus "b" gives "a,b".
        if(eventId.equals(""))
            return completionList;

        if(completionList.equals("---"))
            return eventId;

        completionList = completionList + ","+eventId;
        return completionList;
    }

    // Restores the saved active events for the current level and starts a new one if none is active.
    public static void refreshActiveEvents(int unlockedLevel) {
        // The gates apply only when no event is forced. Example: with levelToStartFrom 5,
        // unlockedLevel 3 gives 4 < 5 and returns, while unlockedLevel 4 gives 5 and continues.
        if(activeEventId == null) {
            //Can only start a live event when the user completes the specified level
            if(unlockedLevel + 1 < levelToStartFrom)
                return;
            //Cant start a new event if user is in cooldown time of previous event.
            if(isInCoolDown())
                return;
        }
        // Read before the loop below, which uses it to decide which events move to state 1.
        boolean enable = Boolean.parseBoolean(PreferencesStore.getString("removeEventOnLose","false"));
        // Each stored id is rebuilt from its definition and saved state, and its enemy count is
        // updated and saved back. Ids no longer in eventsById are skipped silently. activeEvents
        // is appended to, not reset here.
        String activeEventsStr = PreferencesStore.getString("activatedEvents","---");
        if(!activeEventsStr.equals("---")) {
            String[] ids = activeEventsStr.split(",");
            for(int i = 0; i < ids.length; i++) {
                String id = ids[i];
                LiveEventData data = (LiveEventData) eventsById.get(id);
                if(data != null) {
                    LiveEvent liveEvent = new LiveEvent(data);
                    liveEvent.loadFromPreferences();
                    liveEvent.updateEnemyCount();
                    liveEvent.save();
                    activeEvents.add(liveEvent);
                }
            }


        }

        // With a forced event, every other restored event is removed from memory, but its id stays
        // in the stored activatedEvents list.
        if(activeEventId != null) {
            for(int i = 0; i < activeEvents.size(); i++) {
                if(!((LiveEvent) activeEvents.get(i)).definition.eventId.equals(activeEventId)) {
                    activeEvents.removeAt(i);
                    i--;
                }

            }
        }

        // A new event is selected only when nothing was restored. Its id is appended to
        // activatedEvents, so the next launch restores it instead of selecting again.
        if(activeEvents.size() == 0)  {
            LiveEventData event = selectNextEvent();
            if(event != null) {
                LiveEvent liveEvent = new LiveEvent(event);
                liveEvent.start();
                PreferencesStore.putString("activatedEvents",appendIdToList(PreferencesStore.getString("activatedEvents","---"),event.eventId));
                activeEvents.add(liveEvent);
            }
        }


        for(int i = 0; i < activeEvents.size(); i++) {
            LiveEvent liveEvent = (LiveEvent) activeEvents.get(i);
            liveEvent.onRaceStart();
            liveEvent.onRaceEnd();

            // An event with time left goes to state 1 when it is joinable and the remove-on-lose
            // flag is set, or when shouldShowPrompt is true. Otherwise, a finished task with no
            // next stage completes the event.
            if(liveEvent.getTimeLeft() > 0 && ((enable && liveEvent.isJoinable()) || liveEvent.shouldShowPrompt())) {
                liveEvent.setEventState(1);
            }

            else if(liveEvent.isTaskComplete() && !liveEvent.isNextStageAvailable()) {
                // completeEvent removes the id from the stored activatedEvents list but leaves
                // this LiveEvent in the in-memory activeEvents list.
                completeEvent(liveEvent);
            }

        }
        // Clearing the flag here makes a remove-on-lose request apply to a single refresh.
        if(enable) {
            saveRemoveEventOnLose(false);
        }
    }

    // Deletes the data of all events queued for cleanup, then clears the queue.
    public static void processCleanupQueue() {
        /*Delete all data of a played live event only when game goes to the level select scene*/
        String queueStr = PreferencesStore.getString("cleanUpPendingLiveEventsQueue", "---");
        // A queued id no longer in eventsById is skipped, since cleanUpEventData reads from the
        // data directly.
        if(queueStr.equals("---"))
            return;
        // Each queued id is cleaned at most once per occurrence in the list, and duplicates repeat
        // the cleanup.
        String[] ids = queueStr.split(",");

        for(int i = 0; i < ids.length; i++) {
            String id = ids[i];
            LiveEventData liveEventData = (LiveEventData) eventsById.get(id);
            if(liveEventData != null)
                cleanUpEventData(liveEventData);
        }

        // The queue is reset after one pass, even when some ids had no definition and were
        // skipped.
        queueStr = "---";
        PreferencesStore.putString("cleanUpPendingLiveEventsQueue",queueStr);
    }

    // Restores previously pending participation rewards from preferences, as long as the minimum level has been reached.
    public static void restorePendingRewards(int unlockedLevel) {
        // A value of -1 bypasses the level gate. Example: with levelToStartFrom 5, unlockedLevel 2
        // returns early, while -1 always proceeds.
        if(unlockedLevel > -1 && unlockedLevel + 1 < levelToStartFrom)
            return;

        String pendingEventsStr = PreferencesStore.getString("pendingParticipationRewardLiveEvents", "---");

        if(!pendingEventsStr.equals("---")) {
            String[] ids = pendingEventsStr.split(",");

            for(int i = 0; i < ids.length; i++) {
                String id = ids[i];
                LiveEventData data = (LiveEventData) eventsById.get(id);
                if(data != null) {
                    LiveEvent liveEvent = new LiveEvent(data);
                    liveEvent.loadFromPreferences();
                    // Only events whose hasRequirements is true are queued. The list is appended
                    // to, so callers that want a fresh list reset it first, as queueRaceReward
                    // does.
                    if(!activeEvents.contains(liveEvent) && liveEvent.hasRequirements())
                        pendingRewardEvents.add(liveEvent);
                }
            }
        }

    }

    // Picks the next repeatable event to start based on the user's current place in the event ladder.
    public static LiveEventData selectNextEvent() {
        // With no definitions loaded, there is nothing to pick.
        if(eventsById.size() == 0)
            return null;

        if(activeEventId != null)
            return (LiveEventData) eventsById.get(activeEventId);

        // Copy all event definitions
        PropertyMap candidates = eventsById.copy();
        String completionListStr = PreferencesStore.getString("completedLiveEventsCurrentLoop", "---");

        // Remove events that have been completed
        if(!completionListStr.equals("---")) {
            String[] completed = completionListStr.split(",");
            for(int i = 0; i < completed.length; i++)
                candidates.remove(completed[i]);
        }

        // Restart ladder if all events are completed
        if(candidates.size() == 0) {
            // When every event is in the current loop's completed list, the loop restarts: all
            // events become candidates again and the stored list is cleared.
            candidates = eventsById.copy();
            PreferencesStore.putString("completedLiveEventsCurrentLoop", "---");
        }

        // The stored ladder place defaults to 1 when it has never been written.
        int orderIndex = Integer.parseInt(PreferencesStore.getString("placeInLiveEventLadder", "1"));

        // Example: with eventsOrder {1:"a,b", 2:"c"}, place 1 and "a,b" completed, index 1 yields
        // no candidate and index 2 returns c. If c is done as well, index 3 is missing, so
        // candidates and the stored loop list reset, the place is stored as 1 and a is returned.
        while (true) {
            String ids = (String) eventsOrder.get(orderIndex);

            // End of order config reached ? restart everything
            if (ids == null) {
                candidates = eventsById.copy();
                PreferencesStore.putString("completedLiveEventsCurrentLoop", "---");
                orderIndex = 1;
                ids = (String) eventsOrder.get(orderIndex);
                PreferencesStore.putString("placeInLiveEventLadder",""+orderIndex);
            }

            String[] eventIdsAtThisIndex = ids.split(",");
            for(int i = 0; i < eventIdsAtThisIndex.length; i++) {
                String eventId = eventIdsAtThisIndex[i];
                // Ids at one rung are tried in their listed order, and ids not present in
                // candidates, whether completed or unknown, are passed over.
                LiveEventData data = (LiveEventData) candidates.get(eventId);
                if(data != null)
                    return data;
            }

            orderIndex++;
        }
    }

    // Finishes the event for the user and progresses the event ladder when appropriate.
    public static void completeEvent(LiveEvent liveEvent) {
        // The lifetime count is raised first. The steps below then record the event in the current
        // loop and remove it from the stored active list.
        markCompleted(liveEvent);

        String completedListStr = PreferencesStore.getString("completedLiveEventsCurrentLoop", "---");
        completedListStr = appendIdToList(completedListStr, liveEvent.definition.eventId);
        PreferencesStore.putString("completedLiveEventsCurrentLoop", completedListStr);

        // This local string shadows the static activeEvents list, so only the stored id list
        // changes here and the in-memory list keeps the event.
        String activeEvents = PreferencesStore.getString("activatedEvents","---");
        activeEvents = removeIdFromList(activeEvents,liveEvent.definition.eventId);
        PreferencesStore.putString("activatedEvents",activeEvents);
        liveEvent.setEventState(2);

        // Events still waiting for a participation reward are not queued for cleanup, so their
        // stored data and bundle survive until the reward is handled.
        if(!isPendingReward(liveEvent)) {
            removeFromCleanupQueue(liveEvent);
        }

        // The ladder advances only when every id at the current rung appears in the completed loop
        // list.
        int orderIndex = Integer.parseInt(PreferencesStore.getString("placeInLiveEventLadder", "1"));
        String ids = (String) eventsOrder.get(orderIndex);
        if(ids != null) {
            String[] eventIdsAtThisIndex = ids.split(",");
            boolean noneCompleted = false;
            for(int i = 0; i < eventIdsAtThisIndex.length; i++) {
                // noneCompleted becomes true as soon as one id at this rung is missing from the
                // completed list. Example: rung "c,d" with completed "a,b,c" stays in place, and
                // completing d then advances to the next rung.
                if(!GameUtils.arrayContains(completedListStr.split(","), eventIdsAtThisIndex[i])) {
                    noneCompleted = true;
                    break;
                }
            }

            if(!noneCompleted) {
                orderIndex++;
                PreferencesStore.putString("placeInLiveEventLadder", "" + orderIndex);
                // The progress time and this event's cooldown length are stored together, so
                // isInCoolDown can block a new start until the cooldown has passed.
                PreferencesStore.putString("liveEventLadderProgressedTime",""+ PlatformService2.getTimeMillis());
                PreferencesStore.putString("liveEventCoolDownTime",""+liveEvent.definition.coolDownMillis);
            }
        }
    }

    /**
     * Removes the event's stored "liveEventData_" entry and deletes its downloaded asset bundle.
     * Here it is called only from processCleanupQueue.
     */
    public static void cleanUpEventData(LiveEventData data) {
        PreferencesStore.remove("liveEventData_"+data.eventId);
        BundleManager.deleteBundle(data.getServerAssetsFolderName());
    }

    // Returns a random group of AI profiles at the difficulty that matches the given stage and player level.
    public static ObjectArrayList getAiProfilesForStage(int stage, int level) {
        // Difficulty 1 is used when no level range matches
        int difficultyLevel = 1;
        // The first range that contains the level wins, and stage is 1-based. Example: level 7
        // with range [5,10] mapped to [1,2,3] and stage 2 gives difficulty 2. A stage past the
        // array length throws.
        CursorIterator it = restaurantDifficulties.keyIterator();
        while (it.advance()) {
            int[] range = (int[]) it.current();
            int min = range[0];
            int max = range[1];

            if(level >= min && level <= max) {
                int[] diffLevels = (int[]) restaurantDifficulties.get(range);
                difficultyLevel = diffLevels[stage - 1];
                break;
            }
        }

        // Profiles at the chosen difficulty are grouped by groupName, one list per group.
        PropertyMap profiles = new PropertyMap();

        for (int i = 0; i < aiProfiles.size(); i++) {
            AIProfile profile = (AIProfile) aiProfiles.get(i);
            if(profile.difficultyLevel != difficultyLevel)
                continue;

            ObjectArrayList p = (ObjectArrayList) profiles.get(profile.groupName);
            if(p == null) {
                p = new ObjectArrayList();
                p.add(profile);
                profiles.put(profile.groupName, p);
            }
            else {
                p.add(profile);
                profiles.put(profile.groupName, p);
            }
        }

        // One whole group is picked at random, so every opponent in the returned list shares a
        // group.
        int index = PlatformService2.randomIntBelow(profiles.size());
        return (ObjectArrayList) profiles.get(profiles.keyArray()[index]);
    }

    // Returns all AI profiles matching an exact difficulty level and group name.
    public static ObjectArrayList getAiProfilesForType(int diffLevel, String type) {
        // The result is empty when no profile has both the difficulty and the group name.
        ObjectArrayList onLevelProfiles = new ObjectArrayList();
        for (int i = 0; i < aiProfiles.size(); i++) {
            AIProfile profile = (AIProfile) aiProfiles.get(i);
            if(profile.difficultyLevel != diffLevel || !profile.groupName.equals(type))
                continue;
            onLevelProfiles.add(profile);
        }
        return onLevelProfiles;
    }

    // Returns the active events that are currently available for the user to play.
    public static ObjectArrayList getPlayableActiveEvents() {
        // The filtering works on a copy, so activeEvents itself keeps the unavailable events.
        ObjectArrayList available = activeEvents.copy();

        for(int i = 0; i <  available.size(); i++) {
            if(!((LiveEvent) available.get(i)).isEventAvailable()) {
                available.removeAt(i);
                i--;
            }
        }

        return available;
    }

    // Returns the asset paths of the active (or next) events and of the pending reward events.
    public static ObjectArrayList getActiveEventIds() {
        ObjectArrayList ids = new ObjectArrayList();

        {
            // This check runs first, so nothing is returned in that case, even when events are
            // active or pending.
            if(levelToStartFrom == 99999999)
                return ids;
            // Active events take precedence. Only when none exist does the upcoming event from
            // selectCurrentEvent get added, and that call writes no preferences.
            if(activeEvents != null && activeEvents.size() > 0) {
                for (int i = 0 ; i < activeEvents.size(); i++) {
                    ids.add(((LiveEvent) activeEvents.get(i)).definition.getServerAssetPath());
                }

            }
            else {
                LiveEventData event = selectCurrentEvent();
                if(event != null) {
                    if(!ids.contains(event.getServerAssetPath()))
                        ids.add(event.getServerAssetPath());
                }
            }

            // Pending reward events are added after the active ones, skipping paths already in the
            // list.
            if (pendingRewardEvents != null && pendingRewardEvents.size() > 0) {
                for (int i = 0 ; i < pendingRewardEvents.size(); i++) {
                    LiveEvent liveEvent = (LiveEvent) pendingRewardEvents.get(i);
                    if(liveEvent != null) {
                        if(!ids.contains(liveEvent.definition.getServerAssetPath()))
                            ids.add(liveEvent.definition.getServerAssetPath());
                    }
                }
            }
        }

        return ids;
    }

    // Returns the asset folder names of the active (or next) events, plus the asset paths of the pending reward events.
    public static ObjectArrayList getActiveEventAssets() {
        ObjectArrayList ids = new ObjectArrayList();

        {
            if(levelToStartFrom == 99999999)
                return ids;
            // As in getActiveEventIds, the active events are used when any exist, and otherwise
            // the upcoming event chosen by selectCurrentEvent.
            if(activeEvents != null && activeEvents.size() > 0) {
                for (int i = 0 ; i < activeEvents.size(); i++) {
                    ids.add(((LiveEvent) activeEvents.get(i)).definition.getServerAssetsFolderName());
                }

            }
            else {
                LiveEventData event = selectCurrentEvent();
                if(event != null) {
                    if(!ids.contains(event.getServerAssetsFolderName()))
                        ids.add(event.getServerAssetsFolderName());
                }
            }

            if (pendingRewardEvents != null && pendingRewardEvents.size() > 0) {
                for (int i = 0 ; i < pendingRewardEvents.size(); i++) {
                    LiveEvent liveEvent = (LiveEvent) pendingRewardEvents.get(i);
                    if(liveEvent != null) {
                        if(!ids.contains(liveEvent.definition.getServerAssetPath()))
                            ids.add(liveEvent.definition.getServerAssetPath());
                    }
                }
            }
        }

        return ids;
    }

    // Returns the font loaded for the given event and font name, otherwise falling back to the default font of that name.
    public static BitmapFont getEventTexture(LiveEvent event, String assetKey) {
        if(eventTextures != null) {
            // The key uses the same "eventId/fontName" form that loadEventTextures stores under.
            BitmapFont font = (BitmapFont) eventTextures.get(event.definition.eventId+"/"+assetKey);
            if(font != null)
                return font;
        }

        return GameSettings.getFontByName(assetKey);
    }

    // Converts an interpolation name from config into a libGDX Interpolation, defaulting to linear if unknown.
    public static Interpolation interpolationByName(String name) {
        switch (name) {
            // The default label shares the linear case, so any unrecognised name returns
            // Interpolation.linear. A null name throws NullPointerException, as with any switch on
            // a String.
            default:
            case "linear":
                return Interpolation.linear;
            case "fastSlow":
                return Interpolation.fastSlow;
            case "pow2":
                return Interpolation.pow2;
            case "pow2In":
                return Interpolation.pow2In;
            case "circle":
                return Interpolation.circle;
            case "pow2Out":
                return Interpolation.pow2Out;
            case "pow3":
                return Interpolation.pow3;
            case "exp5":
                return Interpolation.exp5;
            case "exp5Out":
                return Interpolation.exp5Out;
            case "exp5In":
                return Interpolation.exp5In;
            case "fade":
                return Interpolation.fade;
            case "pow2InInverse":
                return Interpolation.pow2InInverse;
            case "pow2OutInverse":
                return Interpolation.pow2OutInverse;
            case "circleOut":
                return Interpolation.circleOut;
            case "circleIn":
                return Interpolation.circleIn;
        }
    }

    // Returns the list of valid interpolation curve names supported for event UI animations.
    public static ObjectArrayList getInterpolationNames() {
        // These fifteen names are the same set the switch in interpolationByName accepts, listed
        // alphabetically.
        ObjectArrayList objectsAL = new ObjectArrayList();
        objectsAL.add("circle");
        objectsAL.add("circleIn");
        objectsAL.add("circleOut");
        objectsAL.add("exp5");
        objectsAL.add("exp5In");
        objectsAL.add("exp5Out");
        objectsAL.add("fade");
        objectsAL.add("fastSlow");
        objectsAL.add("linear");
        objectsAL.add("pow2");
        objectsAL.add("pow2In");
        objectsAL.add("pow2InInverse");
        objectsAL.add("pow2Out");
        objectsAL.add("pow2OutInverse");
        objectsAL.add("pow3");
        return objectsAL;
    }

    // Returns the event definition the user should currently see next on the progression ladder.
    public static LiveEventData selectCurrentEvent() {
        // This is the read-only counterpart of selectNextEvent. It never writes preferences, and
        // it also excludes events already active, so it reports what would come next.
        if(eventsById.size() == 0)
            return null;

        if(activeEventId != null)
            return (LiveEventData) eventsById.get(activeEventId);

        // Copy all event definitions
        PropertyMap candidates = eventsById.copy();
        String completionListStr = PreferencesStore.getString("completedLiveEventsCurrentLoop", "---");

        // Remove events that have been completed
        if(!completionListStr.equals("---")) {
            String[] completed = completionListStr.split(",");
            for(int i = 0; i < completed.length; i++)
                candidates.remove(completed[i]);
        }

        // Active events are removed from the candidates as well, so an event being played is not
        // offered again.
        for(int i = 0; activeEvents != null && i < activeEvents.size(); i++) {
            LiveEvent event = (LiveEvent) activeEvents.get(i);
            if(event != null && candidates.containsKey(event.definition.eventId))
                candidates.remove(event.definition.eventId);
        }

        // Restart ladder if all events are completed
        if(candidates.size() == 0) {
            candidates = eventsById.copy();
        }

        int orderIndex = Integer.parseInt(PreferencesStore.getString("placeInLiveEventLadder", "1"));

        while (true) {
            String ids = (String) eventsOrder.get(orderIndex);

            // End of order config reached ? restart everything
            if (ids == null) {
                // Unlike selectNextEvent, the reset here stays in memory: neither the completed
                // loop list nor the ladder place is written.
                candidates = eventsById.copy();

                orderIndex = 1;
                ids = (String) eventsOrder.get(orderIndex);

            }

            String[] eventIdsAtThisIndex = ids.split(",");
            for(int i = 0; i < eventIdsAtThisIndex.length; i++) {
                String eventId = eventIdsAtThisIndex[i];
                LiveEventData data = (LiveEventData) candidates.get(eventId);
                if(data != null)
                    return data;
            }

            orderIndex++;
        }
    }

    // Returns the pending-reward events that are currently available and can be awarded.
    public static ObjectArrayList getPendingCompletedEvents() {
        // The filtering works on a copy, so pendingRewardEvents keeps its unavailable entries.
        ObjectArrayList available = pendingRewardEvents.copy();

        for(int i = 0; i <  available.size(); i++) {
            if(!((LiveEvent) available.get(i)).isEventAvailable()) {
                available.removeAt(i);
                i--;
            }
        }

        return available;
    }

    // Picks a fake user name from the config, avoiding names already used by other players in the event.
    public static String chooseUserName(ObjectArrayList players) {
        if(userNames != null && userNames.size() > 0) {
            ObjectArrayList available = new ObjectArrayList();
            available.addAllFrom(userNames);

            // A configured name is dropped once any player already uses it, and the i-- step
            // re-checks the entry that shifts into the freed slot.
            if(players.size() > 0) {
                for(int i = 0; i < available.size(); i++) {
                    String user = (String) available.get(i);
                    for(int j = 0; j < players.size(); j++) {
                        if(((LiveEventPlayer)players.get(j)).getUserName().equals(user)) {
                            available.removeAt(i);
                            i--;
                            break;
                        }
                    }
                }
            }

            if(available.size() > 0) {
                return (String) available.get(PlatformService2.randomIntRange(0,available.size()));
            }
        }

        // Used when no names are configured or all of them are taken by the given players.
        return "user"+PlatformService2.randomInt();

    }

    /**
     * True once markCompleted has counted the event, including counts restored from preferences by
     * loadEvents.
     */
    public static boolean isCompleted(LiveEvent event) {
        return completedCounts.hasEntry(event.definition.eventId);
    }

    // Returns true if the post-tournament cooldown timer is still running, blocking the start of a new event.
    public static boolean isInCoolDown() {
        // The second value is the cooldown length in milliseconds stored by completeEvent.
        // Example: progress at 1,000,000 with cooldown 3,600,000 checked at 2,000,000 gives
        // 1,000,000 < 3,600,000, so the cooldown is still running. With both keys absent, the
        // cooldown length is 0 and the check returns false.
        long startTime = Long.parseLong(PreferencesStore.getString("liveEventLadderProgressedTime","0"));
        long timeElapsed = Long.parseLong(PreferencesStore.getString("liveEventCoolDownTime","0"));
        long currentTime = PlatformService2.getTimeMillis();
        if (currentTime - startTime < timeElapsed ) {
            return true;
        } else {
            return false;
        }
    }

    // Loads and caches every font used by the given events' UI text, indexed by event id and font name.
    public static void loadEventTextures(ObjectArrayList events) {
        for(int i = 0; i < events.size(); i++) {
            LiveEvent liveEvent = (LiveEvent) events.get(i);
            if(liveEvent == null)
                continue;

            ObjectArrayList fontsToLoad = new ObjectArrayList();

            // Fonts are collected from the participation reward messages and from every stage's
            // messages before any loading starts.
            RewardMessage[] participationRewardMessages = liveEvent.definition.participationRewardMessages;
            if(participationRewardMessages != null) {
                for(int j = 0; j < participationRewardMessages.length; j++)
                    fontsToLoad.add(participationRewardMessages[j]);
            }

            PropertyMap stageMessages = liveEvent.definition.stageMessages;
            if(stageMessages != null) {
                CursorIterator stageMessagesIt = stageMessages.keyIterator();
                while (stageMessagesIt.advance()) {
                    int stage = (Integer) stageMessagesIt.current();
                    RewardMessage[] fonts = (RewardMessage[]) stageMessages.get(stage);
                    for(int j = 0; j < fonts.length; j++)
                        fontsToLoad.add(fonts[j]);

                }
            }

            for(int j = 0; j < fontsToLoad.size(); j++) {
                RewardMessage fontRef = (RewardMessage) fontsToLoad.get(j);
                String key = liveEvent.definition.eventId +"/"+ fontRef.fontName;
                // Example: asset path "X" and font "title" give "X/fonts/title/fonts", and the
                // check below looks for "X/fonts/title/fonts.png".
                String path = liveEvent.definition.getServerAssetPath()+"/"+ "fonts"+"/"+fontRef.fontName + "/fonts";
                // A font already cached under this key is not loaded again, even when another
                // message names it.
                if(!eventTextures.containsKey(key)) {
                    try {
                        // A font is loaded only when its event's bundle is preloaded and the png
                        // exists. Any exception is printed, so one failing font does not stop the
                        // rest.
                        if(BundleManager.isBundlePreloaded(liveEvent.definition.getServerAssetsFolderName()) && BundleManager.bundleExists(path+".png")) {
                            BitmapFont texture = new BitmapFont(path);
                            eventTextures.put(key, texture);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds all live-event state for the given level, using the remote config when it is usable
     * and the bundled file otherwise.
     */
    public static void loadLiveEvents(int levelNumber) {
        String jsonStr = null;
        try {
            // Any failure reading the remote value leaves jsonStr null, which selects the bundled
            // file below.
            jsonStr = ExtensionsConfig.eventJson.getJSONObject("event").getString("liveEvents");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        JsonValue jsonValue;
        if (!GameSettings.remoteConfigFetchFailed && jsonStr != null && !jsonStr.equals("")) {
            jsonValue = new JsonReader().parse(jsonStr);
        }
        else {
            // The bundled file wraps its data in a "liveEvents" node, while the remote string is
            // already that node.
            jsonValue = new JsonReader().parse(Gdx.files.internal("jsonFiles/cafe/corner/liveEvents.json"));
            jsonValue = jsonValue.get("liveEvents");
        }

        // Order matters: loadEvents fills eventsById, and loadMisc sets levelToStartFrom and
        // eventsOrder, before refreshActiveEvents and restorePendingRewards resolve ids and walk
        // the ladder.
        loadEvents(jsonValue);
        loadAiConfig(jsonValue);
        loadMisc(jsonValue);
        refreshActiveEvents(levelNumber);
        restorePendingRewards(levelNumber);
        // Stored data of finished events is deleted only while the level select screen is the
        // current canvas.
        if(GameManager.currentCanvas instanceof LevelSelectScreen)
            processCleanupQueue();
    }

    /**
     * Checks the stored pending id list rather than the in-memory pendingRewardEvents queue.
     * Returns false when the list is absent.
     */
    public static boolean isPendingReward(LiveEvent liveEvent) {
        String pendingEventsStr = PreferencesStore.getString("pendingParticipationRewardLiveEvents", "---");

        if(pendingEventsStr.equals("---"))
            return false;

        String[] ids = pendingEventsStr.split(",");
        if(GameUtils.arrayContains(ids, liveEvent.definition.eventId))
            return true;

        return false;
    }
}
