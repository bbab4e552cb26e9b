/*
 * Holds the state of the level in progress in static fields: the level clock, score, coins and
 * counters, shared by all callers without an instance. initialize creates a one-second placeholder
 * timer and loads total coins from PreferencesStore. startLevel then replaces the timer with one
 * sized from the level's type 5 objective, and update ticks it each frame while nothing sits over
 * gameplay. stopTimer, advanceTimer, getTimerValue and getTimerRemaining use timer without a null
 * check, so initialize or startLevel has to run before them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.collections.PreferencesStore;
import app.restaurant.RestaurantManager;
import app.shop.KitchenUpgradeListScreen;
import app.screens.GameplayView;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import food.CookingStation;
import food.CustomerSpawner;
import food.DdaManager;
import food.FoodOrder;
import food.TutorialManager;

public abstract class LevelSession {

    /**
     * Null until initialize or startLevel assigns it; a timer whose total is 0 marks an untimed
     * level for isTimed, setTime and resetTimer.
     */
    public static FrameTimer timer;

    public static int coinCount;
    public static int bonusCount;
    public static int roundCount;
    public static int attempts;
    public static int score;
    public static int shotCount;

    /**
     * Factor that getScaledScore applies: a score of 5 gives 5 × 12 = 60.
     */
    public static float coinMultiplier = 12;
    public static int totalCoins;
    public static int bonusScore;
    public static float timeScale = 1.0f;
    public static int specialCount;

    public LevelSession() {
    }

    public static void startLevel() {
        timeScale = 1.0f;

        // The lookups below take the level index plus one, so index 0 is asked for as level 1.
        int currentLevel = LevelManager.getCurrentLevel().getIndex() + 1;

        // timeScale was just set back to 1.0; it changes to the restaurant's customer wait-time
        // multiplier only when an upgrade is suggested for this level and star count.
        if (KitchenUpgradeListScreen.hasSuggestedUpgrade(currentLevel, LevelManager.getCurrentStars())) {
            setTimeScale(RestaurantManager.findRestaurantForLevel(currentLevel).getCustomerWaitTimeMultiplier(currentLevel));
        }
        int timerValue = 0;
        // objective type 5 carries the level's time limit
        LevelObjective timeLimitGoal = LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 5);
        if (timeLimitGoal != null) {
            // Example: a limit of 90 with a global multiplier of 1.5 gives 135 seconds, truncated
            // to int. On a bonus level, anything above bonusLevelTimerMaxCap is cut to that cap.
            // With no type 5 objective, the value stays 0.
            timerValue = (int) (timeLimitGoal.amount * GameSettings.getGlobalObjectivesMultiplier());
            if (LevelManager.isBonusLevel() && timerValue > GameSettings.bonusLevelTimerMaxCap) {
                timerValue = GameSettings.bonusLevelTimerMaxCap;
            }
        }
        timer = new FrameTimer(timerValue);
        resetTimer();
        attempts = 0;
        FoodOrder.setRewardCoins(true);
        shotCount = 0;
    }

    public static void drawDebug(PolygonSpriteBatch ex) {

        ComboManager.drawComboText(ex);
    }

    public static void setTime(int value) {
        // An untimed level keeps its zero-length timer; otherwise the clock restarts with value
        // seconds, runs, unlocks, and the spawner's stop flag is cleared.
        if (timer != null && timer.getTotalSeconds() == 0) return;
        timer.restartWithDuration(value);
        timer.start();
        timer.unlock();

        CustomerSpawner.stopSpawning = false;
    }

    public static void setScore(int score) {
        LevelSession.score = score;
    }

    public static void setTimeScale(float timeScale) {
        LevelSession.timeScale = timeScale;
    }

    public static void setTotalCoins(int setTotalCoins) {
        totalCoins = setTotalCoins;
        PreferencesStore.putString("TotalCoinsCollected", getTotalCoins() + "");
    }

    public static void setBonusCount(int count) {
        bonusCount = count;
    }

    public static void resetTimer() {
        if (timer != null && timer.getTotalSeconds() == 0) return;
        timer.start();
        timer.unlock();
        // Same zero-total guard as setTime; it keeps the current duration and only starts, unlocks
        // and turns auto reset off.
        timer.setAutoReset(false);
    }

    public static void stopTimer() {
        timer.lock();
    }

    public static void update() {
        // Combo timers advance before any early return, so they keep running while a tutorial
        // exit, an overlay or the cooking station holds the level clock.
        ComboManager.updateTimers();

        if (TutorialManager.getInstance() != null && TutorialManager.getInstance().isExitRequested()) {
            return;
        }

        if (GameplayView.hasActiveOverlay()) {
            return;
        }

        if (CookingStation.getInstance() != null && CookingStation.getInstance().isVisible()) {
            return;
        }
        BaseGameView gamePlay = GameplayView.getInstance();
        if (gamePlay != null && gamePlay.viewStack != null && gamePlay.viewStack.size() == 0) {
            final int currentLevel = LevelManager.getCurrentStars();
            if (LevelManager.getCurrentLevel().findGoalOfType(currentLevel, 5) != null) {
                // Each call ticks 1 / timeIncreaseMultiplier: with a multiplier of 2 that is 0.5
                // per call, so the clock runs at half the rate it would with 1.
                float deltaTime =  (1.0f/DdaManager.timeIncreaseMultiplier);
                if (timer.tick(deltaTime)) {
                    // When tick reports true, the clock is locked and the spawner is told to
                    // finish; setTime is the call here that unlocks it again.
                    timer.lock();
                    CustomerSpawner.instance.finishSpawning();
                }
            }
        }
    }

    public static void initialize() {
        coinCount = 0;
        // A one-second placeholder so timer accessors have an object before startLevel; totalCoins
        // starts at 50 when nothing has been stored.
        timer = new FrameTimer(1.0f);
        totalCoins = Integer.parseInt(PreferencesStore.getString("TotalCoinsCollected", "50"));
        specialCount = 0;
        bonusCount = 0;
    }

    public static void addCoinCount(int coinCount) {
        LevelSession.coinCount += coinCount;
    }

    public static void addBonusScore(int coinCount) {
        // Bonus score, score and round count ignore input while scoring is paused; coins, shots
        // and attempts are counted regardless.
        if (GameSettings.scoringPaused)
            return;
        LevelSession.bonusScore += coinCount;
    }

    public static void addAttempt(int count) {
        LevelSession.attempts = LevelSession.attempts + count;
    }

    public static void addScore(int score) {
        if (GameSettings.scoringPaused)
            return;
        LevelSession.score += score;
    }

    public static void addShots(int count) {
        LevelSession.shotCount += count;
    }

    public static void advanceTimer(float deltaTime) {
        timer.advanceTime(deltaTime);
    }

    public static int getScore() {
        return score;
    }

    public static int getShots() {
        return shotCount;
    }

    public static int getBonusScore() {
        return bonusScore;
    }

    public static float getTimerValue() {
        return timer.getTotalSeconds();
    }

    public static int getScaledScore() {
        return (int) (getScore() * coinMultiplier);
    }

    public static int getSpecialCount() {
        return specialCount;
    }

    public static int getRoundCount() {
        return roundCount;
    }

    public static int getAttempts() {
        return LevelSession.attempts;
    }

    public static float getTimeScale() {
        return timeScale;
    }


    public static int getTimerRemaining() {
        // Total minus the timer's getRemainingSeconds, cast to int: a total of 120 and 45.7 gives
        // 74.
        return (int) (timer.getTotalSeconds() - timer.getRemainingSeconds());
    }

    /** Seconds left on the level clock, truncated. */
    public static int getRemainingSeconds() {
        // FrameTimer counts up: its "elapsed" accessor gives what is left of the total.
        return timer == null ? 0 : timer.getElapsedSeconds();
    }

    public static int getTime() {
        return getRemainingSeconds();
    }

    /** True when the level has a time limit (a zero-length timer means none). */
    public static boolean isTimed() {
        return timer != null && timer.getTotalSeconds() != 0;
    }

    /** Score that percent score objectives are taken of, and the factor on score targets. */
    public static int maxScore;
    public static float scoreMultiplier = 1.0f;

    public static int getMaxScore() {
        return maxScore;
    }

    public static float getScoreMultiplier() {
        return scoreMultiplier;
    }

    public static int getTotalCoins() {
        return totalCoins;
    }


    public static void incrementSpecialCount() {
        LevelSession.specialCount++;
    }

    public static void incrementRoundCount() {
        if (GameSettings.scoringPaused)
            return;
        LevelSession.roundCount++;
    }

    public static void resetCounters() {
        // Leaves attempts, shotCount, totalCoins and the timer untouched; startLevel clears
        // attempts and shotCount instead.
        coinCount = 0;
        roundCount = 0;
        bonusScore = 0;
        ComboManager.initCombo();
        score = 0;
        specialCount = 0;
        bonusCount = 0;
    }

    public static boolean isTimerRunning() {
        return timer != null && timer.isRunning();
    }

    public static void onGameEvent(AnimatedGameObject event, GameEntity eventoid) {
    }


    public static void activateSkillEight() {

        // Skipped entirely in debug DDA mode; otherwise fails the level through the tertiary
        // objective when sub-mission 8 is active.
        if (DdaManager.isDebugDdaEnabled()) {
            return;
        }
        if (LevelManager.hasSubMission(8)) {
            GameplayView.failByTertiaryObjective();
        }
    }

    public static void activateSkillSix() {

        // Same pattern, but checks for an objective of type 6 on the current stars, and
        // activateSkillSeven below checks type 7.
        if (DdaManager.isDebugDdaEnabled()) {
            return;
        }
        if (LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 6) != null) {
            GameplayView.failByTertiaryObjective();
        }
    }

    public static void activateSkillSeven() {
        if (DdaManager.isDebugDdaEnabled()) {
            return;
        }
        if (LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 7) != null) {
            GameplayView.failByTertiaryObjective();
        }
    }

}
