package com.taltavik.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.camera.CameraController;
import app.levelselect.LevelSelectScreen;
import app.screens.GameplayView;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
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
        Path home = Files.createTempDirectory("start-test");
        Files.createDirectories(home.resolve(".prefs"));
        Files.writeString(home.resolve(".prefs/com.taltavik.CookingStarChef"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
                        + "<properties>\n<entry key=\"lastLevelUnlocked_NEW\">3</entry>\n</properties>\n");
        File log = home.resolve("game.log").toFile();
        Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Djavax.net.ssl.keyStore=" + System.getProperty("javax.net.ssl.keyStore"),
                "-Djavax.net.ssl.keyStorePassword=" + System.getProperty("javax.net.ssl.keyStorePassword"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "-cp", System.getProperty("java.class.path"), Start.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        if (!game.waitFor(120, TimeUnit.SECONDS)) game.destroyForcibly();
        assertEquals(0, game.exitValue(), "1: level select not current, 2: its map lacks level nodes, play button or camera, "
                + "3: tapping play did not start the level, 4: the application did not end; see " + log);
    }

    /**
     * Runs the launcher and waits (90 s at most) for level select and its map: the level nodes, the play button and
     * the camera. A tap on the play button (press and release through the screen's input) must start the level
     * (gameplay, view 500). Then ends the application.
     */
    public static class Start {
        public static void main(String[] args) throws InterruptedException {
            Thread game = new Thread(() -> DesktopLauncher.main(args), "game");
            game.start();
            long end = System.currentTimeMillis() + 90_000;
            // loaded, and the loading screen gone from its popups
            while (!(GameManager.currentCanvas instanceof LevelSelectScreen && ((LevelSelectScreen) GameManager.currentCanvas).loaded
                    && ((LevelSelectScreen) GameManager.currentCanvas).viewStack.size() == 0)
                    && game.isAlive() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            int result = 0;
            if (!(GameManager.currentCanvas instanceof LevelSelectScreen)) result = 1;
            else {
                LevelSelectScreen levelSelect = (LevelSelectScreen) GameManager.currentCanvas;
                // level.1..level.6 of maps/GUI/LevelSelectScreen/levelSelect.map
                if (!levelSelect.loaded || GameMap.sortedLevels == null || GameMap.sortedLevels.size() != 6
                        || levelSelect.primaryButton == null || !CameraController.isActive()) result = 2;
                else {
                    int x = (int) levelSelect.primaryButton.position.x, y = (int) levelSelect.primaryButton.position.y;
                    Gdx.app.postRunnable(() -> {
                        levelSelect.onTouchDragged(0, x, y);
                        levelSelect.onTouchMoved(0, x, y);
                    });
                    end = System.currentTimeMillis() + 30_000;
                    while (!(GameManager.currentCanvas instanceof GameplayView) && System.currentTimeMillis() < end) Thread.sleep(100);
                    if (!(GameManager.currentCanvas instanceof GameplayView)) result = 3;
                }
            }
            if (Gdx.app != null) Gdx.app.exit();
            game.join(30_000);
            System.exit(result == 0 && game.isAlive() ? 4 : result);
        }
    }
}
