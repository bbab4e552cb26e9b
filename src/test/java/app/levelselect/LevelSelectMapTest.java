package app.levelselect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.camera.CameraController;
import app.economy.PlayerSettings;
import app.entities.CinematicScreen;
import app.entity.ActionButton;
import app.entity.LockableEntity;
import app.levelselect2.LevelSelectBoosterButton;
import app.screens.CreditsScreen;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.WindowGame;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The level select's GUI map buttons and its level-start popup, as the map's taps reach them. */
class LevelSelectMapTest {

    private float targetScale, sfxVolume;

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
        targetScale = GameGDX.targetScale;
        sfxVolume = PlayerSettings.getSfxVolume();
        GameManager.currentCanvas.setPendingId(-999);
    }

    /** Leaves no level-select map, camera, open popup or pending view behind for the next test class. */
    @AfterEach
    void leaveTheMap() {
        GameManager.currentCanvas.setPendingId(-999);
        CameraController.camRect = null;
        GameMap.instance = null;
        LevelStartScreen.isScreenActive = false;
        GameGDX.targetScale = targetScale;
        PlayerSettings.setSfxVolume(sfxVolume);
    }

    @Test
    void mapButtonsRunTheirCommands() {
        // the level select's GUI maps, built by the map factory as LevelSelectScreen.loadLevelSelect builds them,
        // under a camera on the screen
        String[] files = GameIds.CinematicNodes.getScreenMapFiles(505);
        GameMap map = GameMap.create();
        map.loadMap(100, new String[]{files[0], files[1], files[2], files[3]}, null, "", "gameData", new Cutscene());
        map.start();
        CameraController.camRect = new Bounds(0, 0, GameManager.screenWidth, GameManager.screenHeight);
        for (int i = 0; i < map.clickables.size(); i++) if (map.clickables.get(i) instanceof ActionButton) ((ActionButton) map.clickables.get(i)).updateContent();

        PlayerSettings.setSfxEnabled(true);
        HeadlessGame.tap("soundOffButton");
        assertEquals(0f, PlayerSettings.getSfxVolume());
        HeadlessGame.tap("helpButton");
        assertEquals(504, GameManager.currentCanvas.getPendingId());
        HeadlessGame.tap("specialCharacterButton");
        assertEquals(511, GameManager.currentCanvas.getPendingId());
    }

    @Test
    void theLevelStartPopupStartsTheLevelFromItsPlayButtonOnly() {
        LevelManager.startLevelById(2);
        BaseGameView owner = GameManager.currentCanvas;
        LevelStartScreen popup = new LevelStartScreen(401, owner, "ScreenLevelStart");
        popup.onResume();
        popup.updateScreen();
        assertEquals(5, popup.boosterButtons.size());

        // a tap beside the buttons, and on a booster not unlocked yet, starts nothing
        popup.onPointerUp(0, GameManager.screenWidth / 2, GameManager.screenHeight / 2 + 100);
        Bone booster = popup.panel.skeleton.findBone("booster_comboExtender");
        popup.onPointerUp(0, (int) booster.getWorldX(), (int) booster.getWorldY());
        assertEquals(-999, owner.getPendingId());

        Bone play = popup.panel.skeleton.findBone("play");
        popup.onPointerUp(0, (int) play.getWorldX(), (int) play.getWorldY());
        assertEquals(500, owner.getPendingId());
    }

    @Test
    void aScreenMapViewDrawsItsMapButtonsAndTheMapButtonLeadsBackWithNoMissionChosen() {
        // view 514 clears the mission, as its constructor says; its GUI maps hold the map button
        CinematicScreen view = new CinematicScreen();
        view.updateScreen();
        GameMap map = GameMap.getInstance();
        LockableEntity mapButton = (LockableEntity) GameMap.namedEntities.get("mapButton");
        assertTrue(map.paintList.contains(mapButton));
        assertNull(LevelManager.currentMission);

        int x = (int) mapButton.position.x, y = (int) mapButton.position.y;
        view.onTouchDragged(0, x, y);
        view.onTouchMoved(0, x, y);
        assertEquals(505, GameManager.currentCanvas.getPendingId());
        // the camera leaves with the view's map
        view.clearListeners();
        assertNull(CameraController.camRect);
    }

    @Test
    void aTapOnTheCreditsLeavesThemForTheMap() {
        // the view the map's credits button changes to (502)
        GameSettings.switchToView(502);
        CreditsScreen credits = (CreditsScreen) GameManager.currentCanvas;
        credits.onTouchDragged(0, 640, 400);
        credits.onTouchMoved(0, 640, 400);
        for (int i = 0; i < 5; i++) credits.updateScreen();
        assertEquals(505, credits.getPendingId());
    }

    @Test
    void aBoosterWatchAdButtonGrantsOneBoosterAfterTheRewardedVideo() throws InterruptedException {
        GameSettings.adRequestBlocked = false;
        // no ad of an earlier test class is still showing
        AdManager.adState = AdManager.AdStates.notshowing;
        GameSettings.forceFeatureUnlock = true;
        try {
            WindowGame.waitFor(() -> AdManager.hasCachedAd("video1"));
            LevelManager.startLevelById(2);
            LevelSelectScreen.preload();
            LevelStartScreen popup = new LevelStartScreen(401, GameManager.currentCanvas, "ScreenLevelStart");
            popup.onResume();
            popup.updateScreen();
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) popup.boosterButtons.get(0);
            assertNotNull(button.watchAdsButton);
            int owned = PlayerSettings.getBoosterCount(button.booster);

            assertTrue(AdManager.hasCachedAd("video1") && AdManager.adState == AdManager.AdStates.notshowing, "no rewarded video ready");
            popup.onPointerUp(0, (int) button.freeBone.getWorldX(), (int) button.freeBone.getWorldY());
            // the pressed animation plays, then the rewarded video is shown and reports it watched
            WindowGame.waitFor(() -> {
                popup.updateScreen();
                return button.watchAdsButton == null;
            });
            HeadlessGame.drainGameThread();
            assertNull(button.watchAdsButton);
            assertEquals(owned + 1, PlayerSettings.getBoosterCount(button.booster));
        } finally {
            GameSettings.forceFeatureUnlock = false;
            // the next rewarded video plays video2 and fetches video1 again: the next test classes find the cache as it was
            AdManager.showAd("video2");
            AdManager.downloadSpot("video1");
            WindowGame.waitFor(() -> AdManager.hasCachedAd("video1"));
        }
    }
}
