package com.jalnelia.packcreatortool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.HeadlessGame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Job: the pack creator's asset panel opens on a Spine skeleton kept outside the working folder. */
class AssetEditorTest {

    @Test
    void aSkeletonFromOutsideIsCopiedIntoThePackAndRead() throws Exception {
        HeadlessGame.boot();
        Path outside = Files.createTempDirectory("pack-source");
        for (String name : new String[]{"skeleton.atlas", "skeleton.png", "skeleton.skel"}) {
            Files.copy(Path.of("Images/GUI/IAP_Packs/shopCard_skeleton", name), outside.resolve(name));
        }
        // as the example does: the skeleton loader belongs to the libGDX thread
        Gdx.app.postRunnable(() -> PanelCreatorTool.skeletonLoader = new PanelCreatorTool.SkeletonLoader());
        HeadlessGame.drainGameThread();
        PanelCreatorTool.currentPack = new File("testPack");
        JSONObject asset = new JSONObject().put("type", "skeleton").put("path", outside.resolve("skeleton").toString())
                .put("hash", "7").put("import_scale", "1.0f").put("scale", "1.0f");
        try {
            // a failed load shows a modal error dialog: give up on it rather than wait
            AssetEditor editor = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new AssetEditor(
                    new JSONObject().put("duration", "1D"), new PanelHierarchyNode("starterPack"), null, new JSONObject(), asset));
            assertTrue(Arrays.asList(editor.getBoneNames()).contains("root"));
            assertTrue(editor.getAnimationNames().length > 0);
            assertTrue(new File("IapPackProjects/testPack/packAsset7/skeleton.skel").exists());
            assertEquals("IapPackProjects/testPack/packAsset7/skeleton", editor.toJson().getString("path"));
            assertEquals("1D", editor.getExpiryJson().getString("duration"));
        } finally {
            for (File file : new File("IapPackProjects/testPack/packAsset7").listFiles()) file.delete();
            new File("IapPackProjects/testPack/packAsset7").delete();
            new File("IapPackProjects/testPack").delete();
            new File("IapPackProjects").delete();
        }
    }
}
