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
        LevelManager2.resetCounters();
        LevelManager2.startLevel();
        int limit = 120 + RestaurantManager.findRestaurantForLevel(1).getObjectiveExtraTime();
        assertTrue(LevelManager2.isTimed());
        assertEquals(limit, LevelManager2.getRemainingSeconds());

        LevelManager2.timer.tick(60 * 30); // 30 s of play
        assertEquals(limit - 30, LevelManager2.getRemainingSeconds());

        LevelManager2.setTime(60); // a "moreTime-60" save-me
        assertEquals(60, LevelManager2.getRemainingSeconds());
    }

    @Test
    void aLevelWithoutTimeLimitHasNoClock() {
        LevelManager.startLevelWithStars(0, 1); // earnCoin-50 and a customer limit
        LevelManager2.startLevel();
        assertFalse(LevelManager2.isTimed());
        LevelManager2.setTime(60);
        assertFalse(LevelManager2.isTimed());
    }

    @Test
    void scoresStopWhileScoringIsPausedAndCoinsDoNot() {
        LevelManager.startLevelWithStars(0, 1);
        LevelManager2.resetCounters();
        LevelManager2.addScore(15);
        LevelManager2.incrementRoundCount();
        LevelManager2.addBonusScore(2);
        GameSettings.scoringPaused = true;
        try {
            LevelManager2.addScore(15);
            LevelManager2.incrementRoundCount();
            LevelManager2.addBonusScore(2);
            LevelManager2.addCoinCount(5);
        } finally {
            GameSettings.scoringPaused = false;
        }
        assertEquals(15, LevelManager2.getScore());
        assertEquals(1, LevelManager2.getRoundCount());
        assertEquals(2, LevelManager2.getBonusScore());
        assertEquals(5, LevelManager2.coinCount);
    }
}
