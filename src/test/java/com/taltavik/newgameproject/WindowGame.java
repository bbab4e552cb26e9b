package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.levelselect.LevelSelectScreen;
import collision.AnimatorImpl;
import collision.CollisionShape;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.platform.DesktopLauncher;
import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A game in a real window (DISPLAY set; .ci/run starts Xvfb), run in a JVM of its own (its statics and Gdx.app stay
 * apart from the headless tests) with a temporary user.home, and what its job classes use inside that JVM.
 */
public final class WindowGame {

    /** A temporary user.home whose game prefs hold the given entries, the first start behind them. */
    public static Path home(String prefix, String entries) throws IOException {
        Path home = Files.createTempDirectory(prefix);
        Files.createDirectories(home.resolve(".prefs"));
        Files.writeString(home.resolve(".prefs/com.taltavik.CookingStarChef"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
                        + "<properties>\n" + HeadlessGame.STORAGE_CLEARED + entries + "</properties>\n");
        return home;
    }

    /**
     * Plays the job in a game in a window: the job class's static int play() (see main), in a JVM of its own with that
     * user.home, stand-in servers of its own and the given settings, for the given seconds at most. Fails unless play
     * gives 0, with steps (what each value that it returns means) and the game's output, home/game.log.
     */
    public static void play(Path home, Class<?> job, int seconds, String steps, String... settings) throws Exception {
        play(home, DesktopLauncher.class, job, seconds, steps, settings);
    }

    /** As above, with the program's main started in place of the launcher's. */
    public static void play(Path home, Class<?> program, Class<?> job, int seconds, String steps, String... settings) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                HeadlessGame.ownServer("assetbundles.url", "/RemoteAssets/getAssetBundle.php"), HeadlessGame.ownServer("leaderboard.url", "/Leaderboard/scores.php"),
                "-Djavax.net.ssl.keyStore=" + System.getProperty("javax.net.ssl.keyStore"),
                "-Djavax.net.ssl.keyStorePassword=" + System.getProperty("javax.net.ssl.keyStorePassword"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword")));
        command.addAll(List.of(settings));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), WindowGame.class.getName(), program.getName(), job.getName()));
        Process game = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(home.resolve("game.log").toFile()).start();
        if (!game.waitFor(seconds, TimeUnit.SECONDS)) game.destroyForcibly();
        assertEquals(0, game.waitFor(), steps + ", 100: the application did not end; see " + home.resolve("game.log"));
    }

    /**
     * In the game's JVM: starts the program (args[0]), plays the job (args[1]), ends the application and exits with what
     * play gave, or with 100 when play gave 0 but the application did not end.
     */
    public static void main(String[] args) throws Exception {
        Method start = Class.forName(args[0]).getMethod("main", String[].class);
        Method play = Class.forName(args[1]).getDeclaredMethod("play");
        play.setAccessible(true);
        Thread game = new Thread(() -> {
            try {
                start.invoke(null, (Object) new String[0]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "game");
        game.start();
        int result = (int) play.invoke(null);
        if (Gdx.app != null) Gdx.app.exit();
        game.join(30_000);
        System.exit(result == 0 && game.isAlive() ? 100 : result);
    }

    /** A finger's press and release at the point (GUI coordinates), through the game's own input, on the game's thread. */
    public static void tap(float x, float y) throws InterruptedException {
        onGame(() -> {
            GameManager.instance.onPointerPressed(0, (int) x, (int) y);
            GameManager.instance.onPointerReleased(0, (int) x, (int) y);
        });
    }

    /** A tap on the bone's place. */
    public static void tap(Bone bone) throws InterruptedException {
        tap(bone.getWorldX(), bone.getWorldY());
    }

    /** A tap on the middle of the sprite (a HUD button, a dialog's button). */
    public static void tap(SpriteNode sprite) throws InterruptedException {
        tap((sprite.left + sprite.right) / 2, (sprite.top + sprite.bottom) / 2);
    }

    /** A tap on the middle of the layer's named box. */
    public static void tap(AnimatorImpl boxes, String name) throws InterruptedException {
        for (CollisionShape box : boxes.children) {
            if (box.name.equals(name)) tap((box.getMinX() + box.getMaxX()) / 2, (box.getMinY() + box.getMaxY()) / 2);
        }
    }

    /** A tap on the map's named entity. */
    public static void tap(String name) throws InterruptedException {
        GameEntity button = (GameEntity) GameMap.namedEntities.get(name);
        tap(button.position.x, button.position.y);
    }

    /** Waits for level select, loaded and without popups; null when it does not come. */
    public static LevelSelectScreen levelSelect() throws InterruptedException {
        return waitFor(() -> GameManager.currentCanvas instanceof LevelSelectScreen && ((LevelSelectScreen) GameManager.currentCanvas).loaded
                && ((LevelSelectScreen) GameManager.currentCanvas).viewStack.size() == 0) ? (LevelSelectScreen) GameManager.currentCanvas : null;
    }

    /** The first component of the type in the container, searched in depth; null when there is none. */
    public static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the action on the game's thread and waits for it. */
    public static void onGame(Runnable action) throws InterruptedException {
        boolean[] done = {false};
        Gdx.app.postRunnable(() -> {
            action.run();
            done[0] = true;
        });
        waitFor(() -> done[0]);
    }

    /** False when the condition isn't met within a minute. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(100);
        }
        return true;
    }
}
