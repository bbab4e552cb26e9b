package com.jalnelia.packcreatortool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.WindowGame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import org.junit.jupiter.api.Test;

/**
 * Job: the pack creator's asset panel, opened by its example (a window: DISPLAY set), shows the example's skeleton
 * and imports a Spine skeleton kept outside the working folder; closing it prints each entry's results, the bitmap's on a
 * bone of the skeleton. Runs in a JVM of its own.
 */
class AssetEditorTest {

    @Test
    void theExampleOpensThePanelAndImportsASkeletonFromOutside() throws Exception {
        Path outside = Files.createTempDirectory("pack-source");
        for (String name : new String[]{"skeleton.atlas", "skeleton.png", "skeleton.skel"}) {
            Files.copy(Path.of("Images/GUI/IAP_Packs/shopCard_skeleton", name), outside.resolve(name));
        }
        File log = outside.resolve("example.log").toFile();
        Process example = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                Run.class.getName(), outside.toString()).redirectErrorStream(true).redirectOutput(log).start();
        try {
            // a failed load shows a modal error dialog, which waits for a click that never comes
            if (!example.waitFor(120, TimeUnit.SECONDS)) example.destroyForcibly();
            assertEquals(0, example.waitFor(), "1: the panel did not show the example's skeleton, 2: the skeleton from outside was "
                    + "not copied into the pack and read, 3: the application did not end; see " + log);
            String printed = Files.readString(log.toPath());
            assertTrue(printed.contains("\"path\":\"IapPackProjects/examplePack/packAsset7/skeleton\"") && printed.contains("\"bone\":\"root\""), printed);
        } finally {
            File[] copies = new File("IapPackProjects/examplePack/packAsset7").listFiles();
            for (int i = 0; copies != null && i < copies.length; i++) copies[i].delete();
            new File("IapPackProjects/examplePack/packAsset7").delete();
            new File("IapPackProjects/examplePack").delete();
            new File("IapPackProjects").delete();
        }
    }

    /** Starts the example, waits for its panel, imports the skeleton in the folder args[0] under hash 7, closes the panel, then ends. */
    public static class Run {
        public static void main(String[] args) throws Exception {
            Thread tool = new Thread(() -> AssetEditorExample.main(args), "example");
            tool.start();
            AssetEditor[] shown = {null};
            JFrame[] frames = {null};
            WindowGame.waitFor(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JFrame && window.isShowing()) shown[0] = WindowGame.find(frames[0] = (JFrame) window, AssetEditor.class);
                }
                return shown[0] != null && shown[0].getAnimationNames().length > 0;
            });
            AssetEditor editor = shown[0];
            JFrame frame = frames[0];
            int result = editor == null || !Arrays.asList(editor.getBoneNames()).contains("root") ? 1 : 0;
            if (result == 0) {
                // as the panel's file chooser or a drop does
                editor.importFile(new File(args[0], "skeleton.skel"), 7);
                if (!new File("IapPackProjects/examplePack/packAsset7/skeleton.skel").exists() || editor.getAnimationNames().length == 0) result = 2;
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
            Gdx.app.exit();
            tool.join(30_000);
            System.exit(result == 0 && tool.isAlive() ? 3 : result);
        }
    }
}
