package food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job: dynamic difficulty (DDA) as a level starts and ends. */
class DdaManagerTest {

    @BeforeEach
    void setUp() {
        HeadlessGame.freshPlayer();
        LevelManager.startLevelById(0);
        LevelManager.restoreCurrentLevel();
        // today's fresh-day easing is already used up
        PreferencesStore.putString("dda_freshDay", "" + GameSettings.getDayOfMonth());
        DdaManager.freshDayActive = false;
        DdaManager.loadDdaConfig();
        DdaManager.initDda();
        DdaManager.applySameLevelNsmp();
    }

    @Test
    void threeCloseLossesEaseTheNextLevelAndWinsHardenIt() {
        // losses at plays 1, 2 and 3: the 3rd-last and latest are within ddaDecreaseThreshold
        for (int play = 1; play <= 3; play++) {
            DdaManager.levelPlayedCount = play;
            DdaManager.recordLatestLoss();
        }
        DdaManager.onLevelEnd(false);
        assertEquals("2", PreferencesStore.getString("DDA_Permanent", "1"));

        DdaManager.initDda();
        assertEquals(2, DdaManager.ddaState);
        // the medium set waits 1.2 times longer: timers run at the reciprocal rate
        assertEquals(1 / 1.2f, DdaManager.customerWaitMultiplier, 1e-6);

        // ddaIncreaseThreshold (2) wins in a row step back to the neutral state
        DdaManager.onLevelEnd(true);
        DdaManager.onLevelEnd(true);
        assertEquals("1", PreferencesStore.getString("DDA_Permanent", "1"));
    }

    @Test
    void saveMeEasingReplacesTheLadderForTheRestOfTheLevel() {
        DdaManager.startSaveMeDda();
        assertTrue(DdaManager.saveMeActive);
        assertFalse(DdaManager.ddaOn);
        DdaManager.onBoosterUse(); // a booster after a save-me keeps the save-me easing
        assertEquals(8, DdaManager.ddaState);
    }
}
