/*
 * Tests a race live event built from a server answer: joining fills the board with AI opponents
 * taken from the AI profiles, their progress follows the time since startTimeAI, ranks come from
 * saved ranks and then progress, and the player's rank picks the stage reward. Before each test a
 * fresh player gets the RACE answer, LiveEventManager.loadLiveEvents(1) loads it, and the first
 * active event becomes race. Some tests reload to check that the board persists across sessions or
 * grows with the answer. Others drive RaceEventScreen and restore, in finally blocks, any static
 * state they swap.
 */
package app.liveevent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.entities.AnimationListener;
import app.levelselect.LevelSelectScreen;
import app.restaurant.RestaurantManager;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.WindowGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A race event's leaderboard: AI opponents from the profiles, ranks by progress, rank rewards. */
class RaceLeaderboardTest {

    /**
     * One race with one stage (objective serveDishes-10, two opponents, rewards for ranks one to
     * three), and AI profiles grouped by level. The level-1 "fast" group has two entries, and the
     * tests expect the second to carry a 50% stop.
     */
    static final String RACE = "{"
            + "\"raceEvents\":{\"race\":{\"duration\":\"1D\",\"stage1\":{\"objective\":\"serveDishes-10\",\"entryFee\":\"---\","
            + " \"rank1Rewards\":\"gems-20\",\"rank2Rewards\":\"coins-100\",\"rank3Rewards\":\"coins-50\",\"opponents\":2,\"stageDuration\":\"1H\"}}},"
            + "\"AI\":{\"profiles\":{\"level1\":{\"fast\":[\"10M\",\"10M|stop50%\"]},\"level2\":{\"fast\":[\"1D\",\"1D\"]}},"
            + " \"baselineValues\":{\"earnCoins\":100,\"serveCustomers\":10,\"clearLevel\":1,\"serveDishes\":10,\"getLikes\":5},\"restaurantDifficultyValues\":{}},"
            + "\"misc\":{\"levelToStartFrom\":1,\"eventsOrder\":{\"1\":\"race\"},\"userNames\":[\"Ann\",\"Bob\",\"Cy\"]}}";

    /**
     * The first active event after the load in setUp, shared by every test method.
     */
    LiveEvent race;

    /**
     * Order matters: the fresh player and the server answer must be in place before loadLiveEvents
     * reads them. activeEvents.get(0) is the race because eventsOrder lists only "race".
     */
    @BeforeEach
    void aRaceFromTheServer() {
        HeadlessGame.freshPlayer();
        HeadlessGame.liveEvents(RACE);
        LiveEventManager.loadLiveEvents(1);
        race = (LiveEvent) LiveEventManager.activeEvents.get(0);
    }

    @AfterEach
    void serverAnswerBack() {
        // Clears the server answer so that later loads do not pick up RACE.
        HeadlessGame.liveEvents(null);
    }

    @Test
    void joiningBringsAIOpponentsThatRaceAlongAndTheRankDecidesTheReward() {
        // With no opponents on the board before joining, the player ranks first.
        assertEquals(1, race.getPlayerRank());
        race.setParticipating(true);
        // The count comes from the stage's "opponents":2, and the opponents follow the level-1
        // "fast" entries in order.
        assertEquals(2, race.enemyProgress.size());
        LiveEventPlayer fast = (LiveEventPlayer) race.enemyProgress.get(0);
        LiveEventPlayer stopsHalfway = (LiveEventPlayer) race.enemyProgress.get(1);
        // "10M" becomes 600000 ms, that is 10 × 60 × 1000.
        assertEquals(600000L, fast.timeToComplete);
        assertEquals(50, stopsHalfway.stopPercent);
        // The country code takes the profile group's name.
        assertEquals("fast", fast.countryCode);

        // ten minutes into the race (the opponents' clock runs from startTimeAI)
        race.startTimeAI -= 600000L;
        // Seven dishes give the player progress 7, which falls between the fast opponent's 10 and
        // the stopper's 5.
        for (int i = 0; i < 7; i++) LiveEventManager.applyToUnplayedEvents("serveDishes", 1);
        race.onRaceStart();
        race.onRaceEnd();
        // Ten minutes equals fast's timeToComplete, so it reaches the full objective of 10, while
        // the stopper halts at 50% of 10, that is 5.
        assertEquals(10f, fast.getProgress());
        assertEquals(5f, stopsHalfway.getProgress());
        assertEquals(1, fast.savedRank);
        // Progress 10, then 7, then 5 puts the player second, and rank 2 maps to rank2Rewards,
        // "coins-100".
        assertEquals(2, race.getPlayerRank());
        assertArrayEquals(new String[]{"coins-100"}, race.getStageRewards(race.getPlayerRank(), race.stage));
        assertFalse(race.hasClaimableReward());

        // the board is kept: the next session finds the same opponents where they were
        PreferencesStore.flushAll();
        // After flushAll, this load reads the stored board, so the same opponents, their progress
        // and the player's 7 must come back.
        LiveEventManager.loadLiveEvents(1);
        LiveEvent again = (LiveEvent) LiveEventManager.activeEvents.get(0);
        assertEquals(2, again.enemyProgress.size());
        assertEquals(fast.getUserName(), ((LiveEventPlayer) again.enemyProgress.get(0)).getUserName());
        assertEquals(10f, ((LiveEventPlayer) again.enemyProgress.get(0)).getProgress());
        assertEquals(7, again.getPlayerProgress());
        assertEquals(2, again.getPlayerRank());
    }

    @Test
    void savedRanksComeFirstThenProgressOrders() {
        race.setParticipating(true);
        LiveEventPlayer a = (LiveEventPlayer) race.enemyProgress.get(0);
        LiveEventPlayer b = (LiveEventPlayer) race.enemyProgress.get(1);
        // Progress alone orders b (9), then the player (5), then a (3), which makes the player 2nd
        // and b 1st.
        a.progress = 3;
        b.progress = 9;
        race.playerState.progress = 5;
        assertEquals(2, race.getPlayerRank());
        assertEquals(1, race.getRankOf(b));
        // A saved rank outranks progress: a moves to 1st despite its 3, b follows with 9, and the
        // player drops to 3rd.
        a.setSavedRank(1);
        assertEquals(1, race.getRankOf(a));
        assertEquals(3, race.getPlayerRank());
    }

    @Test
    void aStageTheServerRaisesToMoreOpponentsGetsThemFromTheFirstOpponentsGroupAtItsLevel() {
        race.setParticipating(true);

        // the server's next answer wants three opponents in the stage: the next session's load fills the board
        // with a level-1 "fast" profile, not a level-2 one
        HeadlessGame.liveEvents(RACE.replace("\"opponents\":2", "\"opponents\":3"));
        // The reload finds a board of two against a stage of three, and the asserts expect the
        // added opponent to come from the first level-1 "fast" entry (600000 ms), not from the
        // level-2 "1D" group.
        LiveEventManager.loadLiveEvents(1);
        LiveEvent again = (LiveEvent) LiveEventManager.activeEvents.get(0);
        assertEquals(3, again.enemyProgress.size());
        LiveEventPlayer added = (LiveEventPlayer) again.enemyProgress.get(2);
        assertEquals(1, added.getLevel());
        assertEquals("fast", added.getCountryCode());
        assertEquals(600000L, added.timeToComplete);
    }

    @Test
    void aTapOnTheRaceScreenWhereNoButtonShowsLeavesTheOpponentsWhereTheyAre() throws Exception {
        race.setParticipating(true);
        race.setMainScreenTutorialShown();
        race.definition.assetFolder = "race1"; // the shipped race's art, from the bundle server
        // The bundle names are global, so they are saved here and restored in finally.
        String[] names = BundleManager.bundleNames;
        try (AutoCloseable server = HeadlessGame.bundleServer("liveEventsServerAssets_race1")) {
            BundleManager.buildBundleNames(RestaurantManager.getRestaurants(), LiveEventManager.getActiveEventIds());
            BundleManager.preloadBundle("liveEventsServerAssets_race1", true, false);
            assertTrue(WindowGame.waitFor(() -> BundleManager.isBundlePreloaded("liveEventsServerAssets_race1")));
            GameAssets.loadLevelSelectButtons();
            RaceEventScreen screen = new RaceEventScreen(552, null, "ScreenRaceEvent");
            screen.setRaceEvent(race);
            screen.onResume();
            // The loop is capped at 600 frames so that a screen which never reaches idle fails the
            // next assert instead of hanging the test.
            for (int i = 0; i < 600 && screen.screenAnim.animationIndex != screen.idleAnimId; i++) screen.updateScreen();
            assertEquals(screen.idleAnimId, screen.screenAnim.animationIndex);

            // the first opponent's row, left of its bar (release build, no debug layer)
            screen.onPointerUp(0, (int) (GameManager.screenWidth * 0.15f), (int) (GameManager.screenHeight * 0.5f + 50));
            // The tap hits no button, so the first opponent's timeOffset must stay 0.
            assertEquals(0L, ((LiveEventPlayer) race.enemyProgress.get(0)).timeOffset);
        } finally {
            BundleManager.bundleNames = names;
        }
    }

    @Test
    void aWonStageCountsAsWonAndALostStageAsLost() {
        race.setParticipating(true);
        // These statics and the current screen are swapped for fresh panels and restored in
        // finally, so other tests see the originals.
        EventRewardScreen counter = LevelSelectScreen.counterPanel;
        EventIntroPopup intro = LevelSelectScreen.coinPanel;
        BaseGameView shown = GameSettings.currentScreen;
        LevelSelectScreen.counterPanel = new EventRewardScreen(554, null, "ScreenEventReward");
        LevelSelectScreen.coinPanel = new EventIntroPopup(551, null, "ScreenEventIntro");
        try {
            RaceEventScreen screen = new RaceEventScreen(552, new AnimationListener(500), "ScreenRaceEvent");
            screen.setRaceEvent(race);
            // Collecting the reward counts one won stage and no lost one.
            screen.collectRaceReward(); // the player's victory animation has ended
            assertEquals(1, race.getNumberOfStagesWon());
            assertEquals(0, race.getNumberOfStagesLost());

            race.setEventState(1);
            // After setEventState(1), completeRaceEvent adds a lost stage and leaves the won count
            // at 1.
            screen.completeRaceEvent(); // the lost stage's exit animation has ended
            assertEquals(1, race.getNumberOfStagesWon());
            assertEquals(1, race.getNumberOfStagesLost());
        } finally {
            LevelSelectScreen.counterPanel = counter;
            LevelSelectScreen.coinPanel = intro;
            GameSettings.currentScreen = shown;
        }
    }
}
