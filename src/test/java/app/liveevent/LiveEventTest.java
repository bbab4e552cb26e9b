/*
 * Live-event tests driven by a JSON answer standing in for the server.
 * LiveEventManager.loadLiveEvents starts the event the ladder has reached, and
 * applyToUnplayedEvents adds play progress to it. Progress is capped at the last checkpoint,
 * EventRewardScreen pays a checkpoint, and completing an event moves the ladder into a one-hour
 * cooldown. One test instead uses the shipped config and earns a like through a played level.
 */
package app.liveevent;

import static com.taltavik.newgameproject.HeadlessGame.playUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.economy.Currency;
import app.restaurant.RestaurantManager;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.WindowGame;
import food.WaitingCustomer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Live events as the server sends them: started, progressed by play, rewarded, laddered. */
class LiveEventTest {

    /** A task event (serve dishes: 3 for coins, 5 for gems) and a second one on the ladder. */
    static final String EVENTS = "{"
            + "\"taskEvents\":{"
            + " \"serveEvent\":{\"duration\":\"1D\",\"assetFolder\":\"task1\",\"coolDownTime\":\"1H\",\"stage1\":{\"objective\":\"serveDishes\",\"entryFee\":\"---\",\"drawOrder\":\"checkPoint1,checkPoint2\","
            + "  \"checkPoint1\":{\"goal\":3,\"reward\":\"coins-50\",\"chestAnim\":\"chest1\",\"rewardScreenAnim\":\"reward1\"},"
            + "  \"checkPoint2\":{\"goal\":5,\"reward\":\"gems-5\",\"chestAnim\":\"chest2\",\"rewardScreenAnim\":\"reward2\"}}},"
            + " \"likeEvent\":{\"duration\":\"1D\",\"stage1\":{\"objective\":\"getLikes\",\"entryFee\":\"---\",\"drawOrder\":\"checkPoint1\","
            + "  \"checkPoint1\":{\"goal\":2,\"reward\":\"coins-20\",\"chestAnim\":\"chest1\",\"rewardScreenAnim\":\"reward1\"}}}},"
            + "\"AI\":{\"profiles\":{\"level1\":{\"easy\":[\"Ann\",\"Bob\"]}},"
            + " \"baselineValues\":{\"earnCoins\":100,\"serveCustomers\":10,\"clearLevel\":1,\"serveDishes\":10,\"getLikes\":5},\"restaurantDifficultyValues\":{}},"
            + "\"misc\":{\"levelToStartFrom\":2,\"eventsOrder\":{\"1\":\"serveEvent\",\"2\":\"likeEvent\"},\"userNames\":[\"Ann\",\"Bob\"]}}";

    @BeforeEach
    void freshPlayerWithEventsFromTheServer() {
        HeadlessGame.freshPlayer();
        // Every test starts with EVENTS as the server's answer, so serveEvent, the first event in
        // eventsOrder, is the first one on the ladder.
        HeadlessGame.liveEvents(EVENTS);
    }

    @AfterEach
    void serverAnswerBack() {
        // Resetting the answer to null stops the test events from carrying over to other test
        // classes.
        HeadlessGame.liveEvents(null);
    }

    private LiveEvent theOnlyActiveEvent() {
        // The helper fails the test unless exactly one event is active.
        assertEquals(1, LiveEventManager.activeEvents.size());
        return (LiveEvent) LiveEventManager.activeEvents.get(0);
    }

    @Test
    void servingDishesFillsTheJoinedEventUpToItsCheckpointsWhoseRewardScreenPays() throws Exception {
        LiveEventManager.loadLiveEvents(1);
        LiveEvent event = theOnlyActiveEvent();
        assertEquals("serveEvent", event.definition.eventId);
        // The event's "1D" duration leaves more than 23 hours right after it starts.
        assertTrue(event.getTimeLeft() > 23 * 3600 * 1000L);

        LiveEventManager.applyToUnplayedEvents("serveDishes", 1);
        // Progress is dropped until the player joins the event.
        assertEquals(0, event.getPlayerProgress());
        event.setParticipating(true);
        for (int i = 0; i < 4; i++) LiveEventManager.applyToUnplayedEvents("serveDishes", 1);
        LiveEventManager.applyToUnplayedEvents("getLikes", 1);
        // Only the four dishes count, not the like, because serveEvent's objective is serveDishes.
        // Four passes checkpoint1's goal of 3, so reward tier 1 is claimable.
        assertEquals(4, event.getPlayerProgress());
        assertTrue(event.hasClaimableReward());
        assertEquals(1, event.getCurrentRewardTier());
        // Flushing the store lets the reload at the next step read back the progress of 4.
        PreferencesStore.flushAll();

        LiveEventManager.loadLiveEvents(1);
        LiveEvent again = theOnlyActiveEvent();
        assertEquals(4, again.getPlayerProgress());
        for (int i = 0; i < 3; i++) LiveEventManager.applyToUnplayedEvents("serveDishes", 1);
        // Three more dishes would make 7, but progress stops at 5, checkpoint2's goal.
        assertEquals(5, again.getPlayerProgress());

        // the event screen's first checkpoint opens the reward screen (its art from the bundle server), which pays and records the claim
        String[] names = BundleManager.bundleNames;
        // The bundle server serves the event's art (assetFolder "task1"), and try-with-resources
        // closes it after the block.
        try (AutoCloseable server = HeadlessGame.bundleServer("liveEventsServerAssets_task1")) {
            BundleManager.buildBundleNames(RestaurantManager.getRestaurants(), LiveEventManager.getActiveEventIds()); // as the splash names them
            BundleManager.preloadBundle("liveEventsServerAssets_task1", true, false);
            assertTrue(WindowGame.waitFor(() -> BundleManager.isBundlePreloaded("liveEventsServerAssets_task1")));
            GameAssets.loadLevelSelectButtons();
            EventRewardScreen reward = new EventRewardScreen(554, null, "ScreenEventReward");
            // The reward is built for the first checkpoint of the event's current stage.
            reward.initReward(again, again.stage, (CheckpointReward) ((ObjectArrayList) again.definition.stageCheckPoints.get(again.stage)).get(0));
            reward.onResume();
            // onResume pays checkpoint1's "coins-50", taking coins from 0 to 50, and records tier
            // 1 as claimed.
            assertEquals(50f, Currency.getBalance(1));
            assertTrue(again.getClaimedRewards().contains(1));
        } finally {
            // buildBundleNames replaced the static names, so they are put back for later tests.
            BundleManager.bundleNames = names;
        }
    }

    @Test
    void noEventBeforeItsLevelAndNoneWhileTheLadderCoolsDown() {
        LiveEventManager.loadLiveEvents(0);
        // With argument 0 no event starts, while argument 1 starts one.
        assertEquals(0, LiveEventManager.activeEvents.size());

        LiveEventManager.loadLiveEvents(1);
        LiveEvent event = theOnlyActiveEvent();
        event.setParticipating(true);
        // Completing the event moves the ladder to place "2", drops serveEvent from
        // activatedEvents, and starts its "1H" cooldown.
        LiveEventManager.completeEvent(event);
        assertEquals("2", PreferencesStore.getString("placeInLiveEventLadder", null));
        assertFalse(PreferencesStore.getString("activatedEvents", "").contains("serveEvent"));
        assertTrue(LiveEventManager.isInCoolDown());
        LiveEventManager.loadLiveEvents(1);
        // No event loads while the ladder cools down.
        assertEquals(0, LiveEventManager.activeEvents.size());

        // once the hour is over, the next event of the ladder starts
        PreferencesStore.putString("liveEventLadderProgressedTime", "" + (System.currentTimeMillis() - 3600 * 1000L - 1));
        // The stored progress time is set one millisecond past an hour ago, so the cooldown has
        // ended and likeEvent, eventsOrder "2", starts.
        LiveEventManager.loadLiveEvents(1);
        assertEquals("likeEvent", theOnlyActiveEvent().definition.eventId);
        // The completion count is stored as the string "1".
        assertEquals("1", LiveEventManager.completedCounts.get("serveEvent"));
    }

    @Test
    void progressCountsOnlyForTheCurrentObjectiveAndStopsAtItsTarget() {
        LiveEventManager.loadLiveEvents(1);
        LiveEvent event = theOnlyActiveEvent();
        event.setParticipating(true);
        event.addProgress("serveDishes", 9);
        // Adding 9 at once is capped to 5, the target of the last checkpoint.
        assertEquals(5, event.getPlayerProgress());
        assertEquals(5, event.getTargetValue(false));
        event.setEventState(1);
        LiveEventManager.applyToUnplayedEvents("serveDishes", 1);
        // After setEventState(1), more dishes add nothing.
        assertEquals(5, event.getPlayerProgress());
        assertNull(LiveEventManager.eventsById.get("noSuchEvent"));
        // Only stage1 is defined, so there is no next stage.
        assertFalse(event.isNextStageAvailable());
    }

    private static WaitingCustomer firstCustomer() {
        // Callers check that the customer list is non-empty before calling this.
        return (WaitingCustomer) WaitingCustomer.activeCustomers.get(0);
    }

    @Test
    void aCustomerWhoLikesTheServiceOnALikesLevelFillsTheShippedTaskEvent() {
        // the shipped ladder (remote config): the race is behind, the task event "Like Hunt" counts likes
        HeadlessGame.liveEvents(null);
        PreferencesStore.putString("placeInLiveEventLadder", "2");
        PreferencesStore.putString("metaRestaurant1noOfWins", "3");
        PreferencesStore.putString("lastLevelUnlocked_NEW", "4");
        PreferencesStore.putString("levelAttemptTable", "{4-1=1}"); // entered before: no merge game first
        // The reload reads back the entries stored above.
        HeadlessGame.loadGame();
        LiveEvent event = theOnlyActiveEvent();
        assertEquals("task1", event.definition.eventId);
        event.setParticipating(true);

        LevelManager.startLevelWithStars(3, 1); // level 4 at one star, as the map's PLAY picks it
        assertTrue(HeadlessGame.playLevel());
        assertTrue(playUntil(() -> WaitingCustomer.activeCustomers != null && WaitingCustomer.activeCustomers.size() > 0
                && firstCustomer().isOrderCallReady() && firstCustomer().isPatienceLow(), 60 * 60), "no customer waited for the order");
        // served once the customer has waited a while: the customer likes it
        firstCustomer().completeOrder(true);
        // One served order that the customer liked adds exactly one like.
        assertEquals(1, event.getPlayerProgress());
    }

    @Test
    void anEventQueuedForCleanupThatTheServerNoLongerSendsIsDropped() {
        LiveEventManager.loadLiveEvents(1);
        // The active event is queued for cleanup before the server's answer changes.
        LiveEventManager.removeFromCleanupQueue(theOnlyActiveEvent());
        // Renaming serveEvent means the server no longer sends the queued event.
        HeadlessGame.liveEvents(EVENTS.replace("serveEvent", "nextEvent"));
        LiveEventManager.loadLiveEvents(1);
        LiveEventManager.processCleanupQueue(); // as the map's load runs it
        // Once the queue has been processed, the stored cleanup queue reads "---".
        assertEquals("---", PreferencesStore.getString("cleanUpPendingLiveEventsQueue", null));
    }
}
