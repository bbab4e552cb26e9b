package com.jalnelia.packcreatortool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnelia.packcreatortool.treeeditor.ImportListener;
import com.taltavik.newgameproject.WindowGame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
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
        try {
            // the time limit ends a failed load, which shows a modal error dialog that waits for a click
            WindowGame.play(outside, AssetEditorExample.class, Run.class, 120, "1: the panel did not show the example's skeleton, "
                    + "2: the skeleton from outside was not copied into the pack and read");
            String printed = Files.readString(outside.resolve("game.log"));
            assertTrue(printed.contains("\"path\":\"IapPackProjects/examplePack/packAsset7/skeleton\"") && printed.contains("\"bone\":\"root\""), printed);
        } finally {
            File[] copies = new File("IapPackProjects/examplePack/packAsset7").listFiles();
            for (int i = 0; copies != null && i < copies.length; i++) copies[i].delete();
            new File("IapPackProjects/examplePack/packAsset7").delete();
            new File("IapPackProjects/examplePack").delete();
            new File("IapPackProjects").delete();
        }
    }

    @Test
    void anEditorMadeWithOnlyAListenerImportsABitmapAndTellsTheListener() throws Exception {
        // a failed import shows a modal error dialog that waits for a click, which the time limit ends
        WindowGame.play(Files.createTempDirectory("pack-listener"), AssetEditorExample.class, ImportForListener.class, 60,
                "1: the listener was not told of the import");
    }

    /** Once the example has set the pack, imports the example's bitmap in an editor made with only a listener. */
    static class ImportForListener {
        static int play() throws Exception {
            boolean[] imported = {false};
            WindowGame.waitFor(() -> PanelCreatorTool.currentPack != null);
            AssetEditor editor = new AssetEditor(new ImportListener() {
                public void onSkeletonPreviewToggled(AssetEditor editor, String assetId, String assetType, String assetPath, boolean selected) {
                }

                public void onAssetImported() {
                    imported[0] = true;
                }
            });
            editor.importFile(new File("Images/GUI/NoAds.png").getAbsoluteFile(), 7);
            return imported[0] ? 0 : 1;
        }
    }

    /** Waits for the example's panel, imports the skeleton in the folder user.home (the test's) under hash 7, closes the panel. */
    static class Run {
        static int play() throws Exception {
            AssetEditor[] shown = {null};
            JFrame[] frames = {null};
            WindowGame.waitFor(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JFrame && window.isShowing()) shown[0] = WindowGame.find(frames[0] = (JFrame) window, AssetEditor.class);
                }
                return shown[0] != null && shown[0].getAnimationNames().length > 0;
            });
            AssetEditor editor = shown[0];
            if (editor == null || !Arrays.asList(editor.getBoneNames()).contains("root")) return 1;
            // as the panel's file chooser or a drop does
            editor.importFile(new File(System.getProperty("user.home"), "skeleton.skel"), 7);
            int result = new File("IapPackProjects/examplePack/packAsset7/skeleton.skel").exists() && editor.getAnimationNames().length > 0 ? 0 : 2;
            frames[0].dispatchEvent(new WindowEvent(frames[0], WindowEvent.WINDOW_CLOSING));
            return result;
        }
    }
}
