package com.taltavik.platform;

import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.camera.CameraController;
import app.collections.PlatformService2;
import app.economy.Currency;
import app.levelselect.LevelSelectScreen;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import autocomplete.EntitySelector;
import autocomplete.FreeScroller;
import autocomplete.ScreenRecorder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.WindowGame;
import com.taltavik.platform.inputmapping.InputMapper;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * The start in a real window (DISPLAY set; .ci/run starts Xvfb): the launcher opens PhoneApplication
 * with GameGDX and DesktopPlatform, and a returning player whose last unlocked level is 3 reaches
 * level select from the splash screen, with its map (level nodes, play button, camera); tapping play
 * starts the level. The game runs in a JVM of its own (its statics and
 * Gdx.app stay apart from the headless tests), with a temporary user.home for its preferences.
 */
class DesktopLauncherTest {

    @Test
    void returningPlayerReachesLevelSelect() throws Exception {
        WindowGame.play(playerWithLevel3(""), Start.class, 150, "1: level select not current, 2: its map lacks level nodes, play button or camera, "
                + "3: tapping play did not start the level");
    }

    /**
     * The debug layer that remote config forceDebug switches on, with the level picker (debug.levelPicker) as level
     * select and the screen recorder saved on: see DebugStart. No exception may pass through the debug windows.
     */
    @Test
    void forceDebugOpensTheDebugWindowsAndCheats() throws Exception {
        Path home = playerWithLevel3("<entry key=\"debug_Screen Recorder\">true</entry>\n");
        Path config = home.resolve("remote_config.json");
        Files.writeString(config, Files.readString(Path.of("remote_config.json")).replace("\"params\":{", "\"params\":{\"forceDebug\":\"true\","));
        WindowGame.play(home, DebugStart.class, 150, "1: no picker or debug windows, 2: the screen recorder saved no frame, 3: the code entered in the "
                + "text prompt was not applied, 4: START did not play level 3, 5: the add-coins key did nothing after the load, "
                + "6: the entity selection outlived its map, 7: a second START did not play level 2", "-Dremoteconfig.file=" + config, "-Ddebug.levelPicker=true");
        String log = Files.readString(home.resolve("game.log"));
        assertFalse(log.contains("at autocomplete."), "an exception went through the debug windows; see " + home.resolve("game.log"));
    }

    private static Path playerWithLevel3(String entries) throws Exception {
        return WindowGame.home("start-test", "<entry key=\"lastLevelUnlocked_NEW\">3</entry>\n" + entries);
    }

    /**
     * Runs the launcher and waits for level select and its map: the level nodes, the play button and the camera. A tap
     * on the play button must start the level (gameplay, view 500). Then ends the application.
     */
    public static class Start {
        static int play() throws Exception {
            // loaded, and the loading screen gone from its popups
            LevelSelectScreen levelSelect = WindowGame.levelSelect();
            if (levelSelect == null) return 1;
            // the level nodes (level.1, level.2, ...) of the maps that level select loads
            int levels = 0;
            for (String mapFile : levelSelect.getMapFiles()) levels += Gdx.files.internal(mapFile.replace("|GUI", "")).readString().split("\nname:level\\.").length - 1;
            if (GameMap.sortedLevels == null || GameMap.sortedLevels.size() != levels || levelSelect.primaryButton == null || !CameraController.isActive()) return 2;
            tap(levelSelect.primaryButton.position.x, levelSelect.primaryButton.position.y);
            return waitFor(() -> GameManager.currentCanvas instanceof GameplayView) ? 0 : 3;
        }
    }

    /**
     * Waits for the level picker with the debug windows registered, and for the screen recorder's first saved frame.
     * Enter Code of the debug menu is answered in the text prompt's dialog with 70000001 (top-level debug and the
     * free scroller on). START with level 3 picked must play level 3; once it has loaded, the add-coins cheat key
     * (numpad comma) must add 100 coins. An entity selected with the entity selector goes with the level's map when
     * level select comes back; START there plays level 2. Then ends the application.
     */
    public static class DebugStart {
        static int play() throws Exception {
            if (!waitFor(() -> GameManager.currentCanvas instanceof app.levelselect3.LevelSelectScreen
                    && DebugManager.debugs.containsKey("Logger"))) return 1;
            if (!waitFor(() -> ScreenRecorder.getInstance().saved > 0)) return 2;
            Gdx.app.postRunnable(() -> PlatformService2.storeValue(123, "Enter Code"));
            if (!waitFor(() -> answerDialog("70000001")) || !waitFor(() -> FreeScroller.getInstance().active)) return 3;
            app.levelselect3.LevelSelectScreen picker = (app.levelselect3.LevelSelectScreen) GameManager.currentCanvas;
            picker.selectedLevel = 3;
            Gdx.app.postRunnable(() -> picker.onKeyReleased(118, 0));
            // the level load switches the input mapping off at its end
            if (!waitFor(() -> GameManager.currentCanvas instanceof GameplayView && !InputMapper.enabled)
                    || LevelManager.getCurrentLevel().getIndex() != 2) return 4;
            float coins = Currency.getRcBalance();
            Gdx.app.postRunnable(() -> GameGDX.instance.keyDown(Input.Keys.NUMPAD_COMMA));
            if (!waitFor(() -> Currency.getRcBalance() == coins + 100)) return 5;
            // an entity selected in the level, then back to level select: the map goes, and the selection with it
            Gdx.app.postRunnable(() -> {
                DebugManager.enableWindow("Entity Selector");
                EntitySelector.getInstance().selected = (GameEntity) GameMap.getInstance().paintList.get(0);
                GameSettings.changeViewInternal(505);
            });
            if (!waitFor(() -> GameManager.currentCanvas instanceof app.levelselect3.LevelSelectScreen
                    && EntitySelector.getInstance().selected == null)) return 6;
            // a second level from the picker in the same session
            app.levelselect3.LevelSelectScreen second = (app.levelselect3.LevelSelectScreen) GameManager.currentCanvas;
            second.selectedLevel = 2;
            Gdx.app.postRunnable(() -> second.onKeyReleased(118, 0));
            return waitFor(() -> GameManager.currentCanvas instanceof GameplayView && GameMap.getInstance() != null
                    && LevelManager.getCurrentLevel().getIndex() == 1 && ((GameplayView) GameManager.currentCanvas).loadingComplete) ? 0 : 7;
        }

        /** Types the answer into the open text prompt and presses its OK; false while none is open. */
        private static boolean answerDialog(String answer) {
            for (Window window : Window.getWindows()) {
                if (!(window instanceof JDialog) || !window.isShowing()) continue;
                SwingUtilities.invokeLater(() -> {
                    WindowGame.find((JDialog) window, JTextField.class).setText(answer);
                    WindowGame.find((JDialog) window, JButton.class).doClick(); // OK comes before Cancel
                });
                return true;
            }
            return false;
        }
    }
}
