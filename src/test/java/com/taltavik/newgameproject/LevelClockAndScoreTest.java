/*
 * Checks a level session's countdown clock and its score, round, bonus and coin counters, all held
 * as static state in LevelSession and LevelManager. Each test first builds a fresh player and
 * restores level index 0, so counters and the clock from one test do not carry into the next. A
 * test picks the level's star count, resets the counters, and only then starts the level before it
 * reads the clock.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.restaurant.RestaurantManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job: the level clock and the coins / likes / served counters of a level. */
class LevelClockAndScoreTest {

    @BeforeEach
    void setUp() {
        HeadlessGame.freshPlayer();
        LevelManager.startLevelById(0);
        LevelManager.restoreCurrentLevel();
    }

    @Test
    void aTimedLevelCountsItsLimitDownAndSaveMeTimeSetsWhatIsLeft() {
        LevelManager.startLevelWithStars(0, 2); // earnCoin-70, timeLimit-2:00
        LevelSession.resetCounters();
        LevelSession.startLevel();
        // The objective time gets the restaurant's extra time added on parse, so the expected
        // limit is 120 seconds plus that extra, not 120 alone.
        int limit = 120 + RestaurantManager.findRestaurantForLevel(1).getObjectiveExtraTime();
        assertTrue(LevelSession.isTimed());
        assertEquals(limit, LevelSession.getRemainingSeconds());

        // tick counts frames at 60 per second, so 60 * 30 frames takes exactly 30 seconds off the
        // limit.
        LevelSession.timer.tick(60 * 30); // 30 s of play
        assertEquals(limit - 30, LevelSession.getRemainingSeconds());

        // setTime replaces what is left rather than adding to it: limit - 30 becomes 60.
        LevelSession.setTime(60); // a "moreTime-60" save-me
        assertEquals(60, LevelSession.getRemainingSeconds());
    }

    @Test
    void aLevelWithoutTimeLimitHasNoClock() {
        LevelManager.startLevelWithStars(0, 1); // earnCoin-50 and a customer limit
        LevelSession.startLevel();
        assertFalse(LevelSession.isTimed());
        // Setting a time on a level with no time limit does not give it a clock.
        LevelSession.setTime(60);
        assertFalse(LevelSession.isTimed());
    }

    @Test
    void scoresStopWhileScoringIsPausedAndCoinsDoNot() {
        LevelManager.startLevelWithStars(0, 1);
        LevelSession.resetCounters();
        LevelSession.addScore(15);
        LevelSession.incrementRoundCount();
        LevelSession.addBonusScore(2);
        // The flag is static and shared, so the finally resets it even when a call fails, leaving
        // later tests unpaused.
        GameSettings.scoringPaused = true;
        try {
            LevelSession.addScore(15);
            LevelSession.incrementRoundCount();
            LevelSession.addBonusScore(2);
            LevelSession.addCoinCount(5);
        } finally {
            GameSettings.scoringPaused = false;
        }
        // Only the calls before the pause count (15, 1 and 2), while the 5 coins are added during
        // the pause.
        assertEquals(15, LevelSession.getScore());
        assertEquals(1, LevelSession.getRoundCount());
        assertEquals(2, LevelSession.getBonusScore());
        assertEquals(5, LevelSession.coinCount);
    }
}
