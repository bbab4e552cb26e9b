package app.liveevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.riextensions.ExtensionsConfig;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Live events as the server sends them: started, progressed by play, rewarded, laddered. */
class LiveEventTest {

    /** A task event (serve dishes: 3 for coins, 5 for gems) and a second one on the ladder. */
    static final String EVENTS = "{"
            + "\"taskEvents\":{"
            + " \"serveEvent\":{\"duration\":\"1D\",\"coolDownTime\":\"1H\",\"stage1\":{\"objective\":\"serveDishes\",\"entryFee\":\"---\",\"drawOrder\":\"checkPoint1,checkPoint2\","
            + "  \"checkPoint1\":{\"goal\":3,\"reward\":\"coins-50\",\"chestAnim\":\"chest1\",\"rewardScreenAnim\":\"reward1\"},"
            + "  \"checkPoint2\":{\"goal\":5,\"reward\":\"gems-5\",\"chestAnim\":\"chest2\",\"rewardScreenAnim\":\"reward2\"}}},"
            + " \"likeEvent\":{\"duration\":\"1D\",\"stage1\":{\"objective\":\"getLikes\",\"entryFee\":\"---\",\"drawOrder\":\"checkPoint1\","
            + "  \"checkPoint1\":{\"goal\":2,\"reward\":\"coins-20\",\"chestAnim\":\"chest1\",\"rewardScreenAnim\":\"reward1\"}}}},"
            + "\"AI\":{\"profiles\":{\"level1\":{\"easy\":[\"Ann\",\"Bob\"]}},"
            + " \"baselineValues\":{\"earnCoins\":100,\"serveCustomers\":10,\"clearLevel\":1,\"serveDishes\":10,\"getLikes\":5},\"restaurantDifficultyValues\":{}},"
            + "\"misc\":{\"levelToStartFrom\":2,\"eventsOrder\":{\"1\":\"serveEvent\",\"2\":\"likeEvent\"},\"userNames\":[\"Ann\",\"Bob\"]}}";

    JSONObject remoteAnswer;

    @BeforeEach
    void freshPlayerWithEventsFromTheServer() throws Exception {
        HeadlessGame.freshPlayer();
        remoteAnswer = ExtensionsConfig.eventJson;
        ExtensionsConfig.eventJson = new JSONObject().put("event", new JSONObject().put("liveEvents", EVENTS));
    }

    @AfterEach
    void serverAnswerBack() {
        ExtensionsConfig.eventJson = remoteAnswer;
    }

    private LiveEvent theOnlyActiveEvent() {
        assertEquals(1, LiveEventManager.activeEvents.size());
        return (LiveEvent) LiveEventManager.activeEvents.get(0);
    }

    @Test
    void servingDishesFillsTheJoinedEventUpToItsCheckpointsAcrossSessions() {
        LiveEventManager.loadLiveEvents(1);
        LiveEvent event = theOnlyActiveEvent();
        assertEquals("serveEvent", event.definition.eventId);
        assertTrue(event.getTimeLeft() > 23 * 3600 * 1000L);

        LiveEventManager.applyToUnplayedEvents("serveDishes", 1);
        assertEquals(0, event.getPlayerProgress());
        event.setParticipating(true);
        for (int i = 0; i < 4; i++) LiveEventManager.applyToUnplayedEvents("serveDishes", 1);
        LiveEventManager.applyToUnplayedEvents("getLikes", 1);
        assertEquals(4, event.getPlayerProgress());
        assertTrue(event.hasClaimableReward());
        assertEquals(1, event.getCurrentRewardTier());

        // the reward screen grants the checkpoint's reward and records the claim
        PlayerSettings.giveReward("coins", "", "50", "eventReward");
        event.addRewardClaim(event.stage, 1);
        assertFalse(event.hasClaimableReward());
        PreferencesStore.flushAll();

        LiveEventManager.loadLiveEvents(1);
        LiveEvent again = theOnlyActiveEvent();
        assertEquals(4, again.getPlayerProgress());
        assertTrue(again.getClaimedRewards().contains(1));
        for (int i = 0; i < 3; i++) LiveEventManager.applyToUnplayedEvents("serveDishes", 1);
        assertEquals(5, again.getPlayerProgress());
        assertFalse(again.isTaskComplete());
        again.addRewardClaim(again.stage, 2);
        assertTrue(again.isTaskComplete());
    }

    @Test
    void noEventBeforeItsLevelAndNoneWhileTheLadderCoolsDown() {
        LiveEventManager.loadLiveEvents(0);
        assertEquals(0, LiveEventManager.activeEvents.size());

        LiveEventManager.loadLiveEvents(1);
        LiveEvent event = theOnlyActiveEvent();
        event.setParticipating(true);
        LiveEventManager.completeEvent(event);
        assertEquals("2", PreferencesStore.getString("placeInLiveEventLadder", null));
        assertFalse(PreferencesStore.getString("activatedEvents", "").contains("serveEvent"));
        assertTrue(LiveEventManager.isInCoolDown());
        LiveEventManager.loadLiveEvents(1);
        assertEquals(0, LiveEventManager.activeEvents.size());

        // once the hour is over, the next event of the ladder starts
        PreferencesStore.putString("liveEventLadderProgressedTime", "" + (System.currentTimeMillis() - 3600 * 1000L - 1));
        LiveEventManager.loadLiveEvents(1);
        assertEquals("likeEvent", theOnlyActiveEvent().definition.eventId);
        assertEquals("1", LiveEventManager.completedCounts.get("serveEvent"));
    }

    @Test
    void progressCountsOnlyForTheCurrentObjectiveAndStopsAtItsTarget() {
        LiveEventManager.loadLiveEvents(1);
        LiveEvent event = theOnlyActiveEvent();
        event.setParticipating(true);
        event.addProgress("serveDishes", 9);
        assertEquals(5, event.getPlayerProgress());
        assertEquals(5, event.getTargetValue(false));
        event.setEventState(1);
        LiveEventManager.applyToUnplayedEvents("serveDishes", 1);
        assertEquals(5, event.getPlayerProgress());
        assertNull(LiveEventManager.eventsById.get("noSuchEvent"));
        assertFalse(event.isNextStageAvailable());
    }
}
