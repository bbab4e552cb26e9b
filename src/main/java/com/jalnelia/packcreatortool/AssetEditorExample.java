package com.jalnelia.packcreatortool;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.utils.ScreenUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

/**
 * Example: opens the pack creator's asset panel on one of the game's pack skeletons and a bitmap
 * on it. The libGDX window is the tool's libGDX side, whose thread loads skeletons; the Swing frame
 * holds the AssetEditors. Run it from the assets folder: mvn -q -B compile exec:exec@asset-editor
 */
public class AssetEditorExample extends ApplicationAdapter {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Pack creator");
        config.setWindowedMode(480, 270);
        new Lwjgl3Application(new AssetEditorExample(), config);
    }

    @Override
    public void create() {
        // The loader belongs to the thread it is made on, this one; imported copies go under
        // IapPackProjects/<pack name>.
        PanelCreatorTool.skeletonLoader = new PanelCreatorTool.SkeletonLoader();
        PanelCreatorTool.currentPack = new File("examplePack");
        SwingUtilities.invokeLater(() -> {
            JSONObject asset = new JSONObject().put("type", "skeleton").put("import_scale", "1.0f").put("scale", "1.0f")
                    .put("path", new File("Images/GUI/IAP_Packs/packBoosters_skeleton/skeleton").getAbsolutePath());
            AssetEditor skeleton = new AssetEditor(new JSONObject().put("duration", "1D"), new PanelHierarchyNode("starterPack"), null,
                    new JSONObject().put("x", "0").put("y", "0"), asset);
            // A bitmap on the skeleton: its Spots tab lists the skeleton's bones
            AssetEditor bitmap = new AssetEditor(new JSONObject().put("duration", "1D"), new PanelHierarchyNode("noAdsBadge"), skeleton,
                    new JSONObject().put("x", "0").put("y", "0"), new JSONObject().put("type", "bitmap").put("scale", "1.0f")
                    .put("path", new File("Images/GUI/NoAds.png").getAbsolutePath()));
            JTabbedPane entries = new JTabbedPane();
            entries.addTab("Skeleton", skeleton);
            entries.addTab("Bitmap", bitmap);
            JFrame frame = new JFrame("Asset Editor");
            frame.add(entries);
            // The caller's part: when the frame is closed, each entry's results are printed
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent event) {
                    for (AssetEditor editor : new AssetEditor[]{skeleton, bitmap}) {
                        System.out.println("asset " + editor.toJson() + " expiry " + editor.getExpiryJson() + " position " + editor.getPositionJson());
                    }
                }
            });
            frame.pack();
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
        });
    }

    @Override
    public void render() {
        ScreenUtils.clear(0.15f, 0.15f, 0.2f, 1f);
    }
}
