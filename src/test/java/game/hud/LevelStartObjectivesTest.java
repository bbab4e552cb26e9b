package game.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.selvotec.SelvoTec;
import app.shop.LevelStartPopup;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.ObjectivePanel;
import org.junit.jupiter.api.Test;

/** Job: when a level starts, the HUD's objective counters end on their HUD bones. */
class LevelStartObjectivesTest {

    @Test
    void levelOneSkipsTheStartPopupAndPutsTheCountersOnTheHud() {
        HeadlessGame.freshPlayer();
        SelvoTec.loadLevelVariations();
        LevelManager.startLevelById(0);
        LevelSession.startLevel();
        GameHud.init();
        LevelStartPopup popup = new LevelStartPopup(423, GameManager.currentCanvas, "ScreenObjectivePanel");
        popup.onResume(); // aims each counter at its objective tab in the popup
        popup.updateScreen(); // level 1 at one star: the popup is done at once
        GameHud.update(); // the HUD's frame: each counter takes its place

        assertTrue(popup.finished);
        assertEquals(2, GameHud.objectivePanels.size()); // earnCoin, custLimit
        for (int i = 0; i < GameHud.objectivePanels.size(); i++) {
            ObjectivePanel panel = (ObjectivePanel) GameHud.objectivePanels.get(i);
            Bone home = (Bone) GameHud.panelBones.get(panel);
            assertFalse(panel.hidden);
            assertEquals(home.getWorldX(), panel.position.x, 0.01f, panel.getLabel());
            assertEquals(home.getWorldY(), panel.position.y, 0.01f, panel.getLabel());
        }
    }
}
