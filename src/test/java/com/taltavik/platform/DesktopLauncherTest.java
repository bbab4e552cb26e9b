package com.taltavik.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.levelselect.LevelSelectScreen;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * The start in a real window (DISPLAY set; .ci/run starts Xvfb): the launcher opens PhoneApplication
 * with GameGDX and DesktopPlatform, and a returning player whose last unlocked level is 3 reaches
 * level select from the splash screen. The game runs in a JVM of its own (its statics and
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
                "-cp", System.getProperty("java.class.path"), Start.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        if (!game.waitFor(120, TimeUnit.SECONDS)) game.destroyForcibly();
        assertEquals(0, game.exitValue(), "level select became current and the application ended; see " + log);
    }

    /** Runs the launcher and waits (90 s at most) for level select, then ends the application. */
    public static class Start {
        public static void main(String[] args) throws InterruptedException {
            Thread game = new Thread(() -> DesktopLauncher.main(args), "game");
            game.start();
            long end = System.currentTimeMillis() + 90_000;
            while (!(GameManager.currentCanvas instanceof LevelSelectScreen) && game.isAlive() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            boolean reached = GameManager.currentCanvas instanceof LevelSelectScreen;
            if (Gdx.app != null) Gdx.app.exit();
            game.join(30_000);
            System.exit(reached && !game.isAlive() ? 0 : 1);
        }
    }
}
