/*
 * Lets a pack author pick a Spine skeleton or a PNG image for a panel, shows a preview with scale
 * fields, and saves the choice as JSON. An import, started from the chooser button or from
 * restoreFromJson, goes through importFile. importFile calls getAssetDirectory, copies files into
 * the pack when they come from outside local storage, and for skeletons runs loadAssetData on the
 * skeleton loader's thread while it polls the load flags. It then calls buildPreview and finally
 * refreshes the position editor and notifies the import listeners. toJson writes back the id,
 * type, path, hash and scales that buildPreview left in the fields.
 */
package com.jalnelia.packcreatortool;

import com.badlogic.gdx.Gdx;
import app.collections.PlatformService2;
import com.jalnelia.gamemanager.Utility;
import com.jalnelia.packcreatortool.toolinterfaces.IAssetEditor;
import com.jalnelia.packcreatortool.treeeditor.ImportListener;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.json.JSONObject;

public class AssetEditor
  extends JPanel
  implements ActionListener, IAssetEditor
{
  /**
   * Holds the import button, the drop label and, after an import, the preview and skeleton panels
   * that buildPreview swaps in.
   */
  public final JPanel assetPanel;
  public final ExpiryEditor expiryEditor;
  public final PositionEditor positionEditor;
  /**
   * The skeleton loader fills these three name lists. Each importFile call clears them, so they
   * only hold names from the latest skeleton.
   */
  public final ArrayList animationNames;
  public final ArrayList boneNames;
  public final ArrayList skinNames;
  /**
   * Saved as a string by toJson and parsed back by restoreFromJson. For assets copied into the
   * pack, it also names their packAssetN folder.
   */
  public int assetHash;
  public String assetId;
  public String assetPath;
  public String assetType;
  public JTextField importScaleField;
  public ArrayList importListeners;
  /**
   * Starting text for the import scale field. restoreFromJson replaces it with the saved value
   * before importFile builds the field.
   */
  public String importScale = "1.0f";
  public boolean loadFailed;
  /**
   * Set on the libGDX thread and polled by importFile on another thread, so it must be volatile
   * for the polling loop to see the change.
   */
  public volatile boolean loadFinished;
  public JCheckBox skeletonPreviewCheckBox;
  public JComboBox animationsComboBox;
  public JComboBox bonesComboBox;
  public PanelHierarchyNode panelNode;
  public JPanel previewPanel;
  public JTextField scaleField;
  public String scale = "1.0f";
  public JPanel skeletonPanel;
  public JFileChooser fileChooser;
  /**
   * Source of the names returned by getParentBoneNames; it may be null.
   */
  public AssetEditor parentEditor;

  public AssetEditor(ImportListener listener)
  {
    // This listener-only constructor leaves the editors and the panel node null, and its asset
    // panel is not shown. importFile checks positionEditor, and buildPreview panelNode, for null
    // for this case.
    this.assetPanel = new JPanel();
    this.expiryEditor = null;
    this.positionEditor = null;
    this.animationNames = new ArrayList();
    this.boneNames = new ArrayList();
    this.skinNames = new ArrayList();
    this.importListeners = new ArrayList();
    this.importListeners.add(listener);
  }

  /**
   * restoreFromJson runs last because importFile adds the preview to assetPanel and refreshes
   * positionEditor, so both must already exist.
   */
  public AssetEditor(JSONObject expiryJson, PanelHierarchyNode panelNode, AssetEditor parentEditor, JSONObject positionJson, JSONObject assetJson)
  {
    this.animationNames = new ArrayList();
    this.boneNames = new ArrayList();
    this.skinNames = new ArrayList();
    this.importListeners = new ArrayList();
    this.panelNode = panelNode;
    this.parentEditor = parentEditor;
    this.fileChooser = new JFileChooser("Select Asset For Panel");
    this.fileChooser.setFileFilter(new FileFilter()
    {
      public boolean accept(File file)
      {
        // The name checks use contains, not suffix matches, so ".skel", ".json" or ".png" anywhere
        // in a name passes. Directories are accepted so the user can browse into them.
        return (file.getName().contains(".skel")) || (file.getName().contains(".json")) || (file.getName().contains(".png")) || (file.isDirectory());
      }

      public String getDescription()
      {
        return "Spine Animation Files or Images";
      }
    });
    JButton importButton = new JButton("Import/Replace New Asset");
    importButton.addActionListener(this);
    JLabel dropLabel = new JLabel("Drag and Drop to import/replace any asset (.png or .json or .skel)");
    dropLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    this.assetPanel = new JPanel();
    this.assetPanel.add(importButton);
    this.assetPanel.add(new JLabel("OR"));
    this.assetPanel.add(dropLabel);
    this.assetPanel.setDropTarget(new DropTarget()
    {
    });
    this.positionEditor = new PositionEditor(this, positionJson);
    this.expiryEditor = new ExpiryEditor(expiryJson);
    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab("Asset", null, this.assetPanel);
    tabs.addTab("Spots", this.positionEditor);
    tabs.addTab("Expiry Values", this.expiryEditor);
    tabs.setPreferredSize(new Dimension(768, 432));
    add(tabs);
    restoreFromJson(assetJson);
  }

  /**
   * Static entry used by the Runnable that importFile posts to the libGDX thread; it just forwards
   * to loadAssetData.
   */
  public static void loadAsset(AssetEditor editor, boolean inLocalStorage, String directoryPath, File skeletonFile)
  {
    editor.loadAssetData(inLocalStorage, directoryPath, skeletonFile);
  }

  public void addImportListener(ImportListener listener)
  {
    this.importListeners.add(listener);
  }

  public final File getAssetDirectory(File file, int hash)
  {
    // A file under the Gdx.files.getLocalStoragePath() path but outside IapPackProjects is used where it is. Any other
    // file is copied into a per-asset folder of the current pack.
    boolean inLocalStorage = (file.getPath().contains(Gdx.files.getLocalStoragePath())) && (!file.getPath().contains("IapPackProjects"));
    File directory = null;
    String packPath = Gdx.files.getLocalStoragePath() + "IapPackProjects/" + PanelCreatorTool.currentPack.getName();
    if (inLocalStorage)
    {
      directory = file.getParentFile();
    }
    else
    {
      directory = new File(packPath);
      // mkdir makes only one level, so the IapPackProjects folder is made first, then the pack
      // folder, then the asset folder. If any level can't be made, the asset folder is missing and
      // importFile does nothing.
      directory.getParentFile().mkdir();
      directory.mkdir();
      // For example, pack "P" and hash 42 give Gdx.files.getLocalStoragePath() + "IapPackProjects/P/packAsset42/".
      String assetFolder = "/packAsset" + hash;
      directory = new File(packPath + assetFolder + "/");
      directory.mkdir();
    }
    return directory;
  }

  public String[] getAnimationNames()
  {
    return (String[])Utility.toStringArray(this.animationNames);
  }

  /**
   * Returns null until buildPreview has made both scale fields, that is, before any successful
   * import. The hash is stored as a string because restoreFromJson reads it with getString.
   */
  public JSONObject toJson()
  {
    try
    {
      if ((this.importScaleField != null) && (this.scaleField != null))
      {
        JSONObject json = new JSONObject();
        json.put("id", this.assetId);
        json.put("type", this.assetType);
        json.put("path", this.assetPath);
        json.put("hash", "" + this.assetHash);
        json.put("import_scale", this.importScaleField.getText());
        json.put("scale", this.scaleField.getText());
        return json;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public JSONObject getExpiryJson()
  {
    return this.expiryEditor.toJson();
  }

  public JSONObject getPositionJson()
  {
    return this.positionEditor.toJson();
  }

  public String[] getBoneNames()
  {
    return (String[])Utility.toStringArray(this.boneNames);
  }

  /**
   * An editor with no parent gets an empty array rather than null.
   */
  public String[] getParentBoneNames()
  {
    if (this.parentEditor != null) {
      return this.parentEditor.getBoneNames();
    }
    return new String[0];
  }

  public String[] getSkinNames()
  {
    return (String[])Utility.toStringArray(this.skinNames);
  }

  public final void loadAssetData(boolean inLocalStorage, String directoryPath, File skeletonFile)
  {
    try
    {
      String relativePath;
      if (inLocalStorage) {
        // For example, the local storage path + "a/b" becomes "a/b".
        relativePath = directoryPath.replace(Gdx.files.getLocalStoragePath(), "");
      } else {
        // Keeps the path from "IapPackProjects/" onward. If that text is absent, lastIndexOf gives
        // -1, substring throws, and the load is marked failed.
        relativePath = directoryPath.substring(directoryPath.lastIndexOf("IapPackProjects" + File.separator));
      }
      // The loader always gets scale 1.0; the import scale field only ends up in the JSON. The
      // third argument is whether the source folder's skeleton.json exists.
      PanelCreatorTool.skeletonLoader.loadSkeleton(relativePath, 1.0F, skeletonFile.exists(), this.animationNames, this.boneNames, this.skinNames);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // loadFailed is written before the volatile loadFinished, so the thread that polls
      // loadFinished is sure to see the failure flag once it sees the load as finished.
      this.loadFailed = true;
    }
    this.loadFinished = true;
  }

  public void restoreFromJson(JSONObject json)
  {
    if (json != null) {
      try
      {
        String path = json.getString("path");
        String type = json.getString("type");
        // Without a saved hash, the path's hash from PlatformService2.hashString is used. Either
        // way it must parse as an int below, or the NumberFormatException is caught and the asset
        // is not restored.
        String hash = json.has("hash") ? json.getString("hash") : "" + PlatformService2.hashString(path);
        if (type.equals("skeleton"))
        {
          this.importScale = json.getString("import_scale");
          this.scale = json.getString("scale");
          // A saved skeleton path is the base name ending in "skeleton", so .json is tried first,
          // then .skel. If neither exists, nothing is imported.
          File skeletonFile = new File(path + ".json");
          if (!skeletonFile.exists()) {
            skeletonFile = new File(path + ".skel");
          }
          if (skeletonFile.exists()) {
            importFile(skeletonFile, Integer.parseInt(hash));
          }
        }
        else if (type.equals("bitmap"))
        {
          this.scale = json.getString("scale");
          // A bitmap's saved path keeps its file name and extension, so it is opened as it is.
          importFile(new File(path), Integer.parseInt(hash));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public void actionPerformed(ActionEvent event)
  {
    if (event.getActionCommand().equals("Import/Replace New Asset"))
    {
      // Each chooser import gets a new hash, so a copied asset lands in a new packAssetN folder.
      if (this.fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
        importFile(this.fileChooser.getSelectedFile(), Utility.generateHash());
      }
    }
    else if (event.getSource() == this.skeletonPreviewCheckBox) {
      // Every listener gets the asset's current id, type and path along with the new checkbox
      // state.
      for (int i = 0; i < this.importListeners.size(); i++) {
        ((ImportListener)this.importListeners.get(i)).onSkeletonPreviewToggled(this, this.assetId, this.assetType, this.assetPath, this.skeletonPreviewCheckBox.isSelected());
      }
    }
  }

  public void buildPreview(Path imagePath, String type)
    throws IOException
  {
    if (this.previewPanel != null) {
      // Removing the old panels first means a second import replaces the earlier preview instead
      // of adding a second one.
      this.assetPanel.remove(this.previewPanel);
    }
    if (this.skeletonPanel != null) {
      this.assetPanel.remove(this.skeletonPanel);
    }
    this.previewPanel = new JPanel();
    // The preview stacks above the scale fields.
    this.previewPanel.setLayout(new BoxLayout(this.previewPanel, BoxLayout.Y_AXIS));
    JPanel imagePanel = new JPanel();
    JPanel scalePanel = new JPanel();
    // ImageIO.read returns null for bytes it can't decode, so only image files work here. For
    // skeletons that means skeleton.png or ref.png.
    byte[] imageBytes = Files.readAllBytes(imagePath);
    BufferedImage bufferedImage;
    try (InputStream in = new ByteArrayInputStream(imageBytes))
    {
      bufferedImage = ImageIO.read(in);
    }
    Image image = new ImageIcon(bufferedImage).getImage();
    // Preview is shown at a third of the original size
    Image scaledImage = image.getScaledInstance(image.getWidth(null) / 3, image.getHeight(null) / 3, Image.SCALE_SMOOTH);
    ImageIcon icon = new ImageIcon(scaledImage);
    JLabel imageLabel = new JLabel();
    imageLabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
    imageLabel.setIcon(icon);
    JScrollPane scrollPane = new JScrollPane(imageLabel);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scrollPane.setPreferredSize(new Dimension(320, 184));
    JLabel scaleLabel = new JLabel("Scale:");
    this.scaleField = new JTextField(this.scale);
    this.scaleField.setColumns(4);
    this.scaleField.addActionListener(this);
    imagePanel.add(scrollPane);
    scalePanel.add(scaleLabel);
    scalePanel.add(this.scaleField);
    // The import scale field is made for bitmaps too, though it is only shown for skeletons, so
    // toJson always finds both fields after a preview.
    this.importScaleField = new JTextField(this.importScale);
    this.importScaleField.setColumns(4);
    this.importScaleField.addActionListener(this);
    if (type.equals("skeleton"))
    {
      scalePanel.add(new JLabel("Import Scale:"));
      scalePanel.add(this.importScaleField);
    }

    this.previewPanel.add(imagePanel);
    this.previewPanel.add(scalePanel);
    this.assetPanel.add(this.previewPanel);
    this.assetPanel.revalidate();
    this.assetType = type;
    // The class hash code is the same for every node of one class within a run, so ids only differ
    // by the node's toString. Without a panel node there is no id.
    if (this.panelNode != null) {
      this.assetId = (this.panelNode.toString() + "_" + this.panelNode.getClass().hashCode());
    }
    // Unlike importFile, this test does not exclude IapPackProjects. Copied files under local
    // storage take this branch and lose the storage prefix.
    boolean inLocalStorage = imagePath.toString().contains(Gdx.files.getLocalStoragePath());
    String relativePath = imagePath.toString().replace(Gdx.files.getLocalStoragePath(), "");
    // Stored path is relative, points at the skeleton base name and uses forward slashes
    if (inLocalStorage) {
      this.assetPath = relativePath.replace("skeleton.png", "skeleton").replace("ref.png", "skeleton").replace("\\", "/");
    } else {
      // Keeps the path from "IapPackProjects" onward; for example
      // ".../IapPackProjects/P/packAsset42/ref.png" becomes
      // "IapPackProjects/P/packAsset42/skeleton".
      this.assetPath = imagePath.toString().substring(imagePath.toString().lastIndexOf("IapPackProjects" + File.separator)).replace("skeleton.png", "skeleton").replace("ref.png", "skeleton").replace("\\", "/");
    }
    if (this.assetType.equals("skeleton"))
    {
      this.skeletonPanel = new JPanel();
      this.skeletonPanel.setLayout(new BoxLayout(this.skeletonPanel, BoxLayout.Y_AXIS));
      this.skeletonPreviewCheckBox = new JCheckBox("Select for Skeleton Preview");
      this.skeletonPreviewCheckBox.addActionListener(this);
      this.skeletonPanel.add(this.skeletonPreviewCheckBox);
      JPanel animationsPanel = new JPanel();
      // The combo boxes are filled from the name lists, which the skeleton load has already filled
      // because importFile calls this only after loadFinished.
      this.animationsComboBox = new JComboBox(getAnimationNames());
      animationsPanel.add(new JLabel("Animations:"));
      animationsPanel.add(this.animationsComboBox);
      this.skeletonPanel.add(animationsPanel);
      JPanel bonesPanel = new JPanel();
      this.bonesComboBox = new JComboBox(getBoneNames());
      bonesPanel.add(new JLabel("Bones:"));
      bonesPanel.add(this.bonesComboBox);
      this.skeletonPanel.add(bonesPanel);
      this.assetPanel.add(this.skeletonPanel);
    }
    scalePanel.revalidate();
    scalePanel.repaint();
  }

  public void importFile(File file, int hash)
  {
    try
    {
      String refPngPath;
      File assetDirectory;
      String assetDirectoryPath;
      Path bitmapPath;
      this.animationNames.clear();
      this.boneNames.clear();
      this.skinNames.clear();
      // Must match the test in getAssetDirectory. It decides both whether the files are copied and
      // how loadAssetData builds its relative path.
      boolean inLocalStorage = (file.getPath().contains(Gdx.files.getLocalStoragePath())) && (!file.getPath().contains("IapPackProjects"));
      assetDirectory = getAssetDirectory(file, hash);
      assetDirectoryPath = assetDirectory.getPath();
      // If the asset folder could not be made, the import ends quietly with no dialog and no
      // listener call.
      if (assetDirectory.exists())
      {
        this.assetHash = hash;
        Path sourcePath = file.toPath();
        Path fileName = sourcePath.getFileName();
        // Any selected file whose name contains "skeleton" counts as a Spine export. Its sibling
        // files are then looked up by fixed names in the same folder.
        if (fileName.getFileName().toString().contains("skeleton"))
        {
          refPngPath = file.getParentFile().getPath() + "/ref.png";
          String skeletonPngPath = file.getParentFile().getPath() + "/skeleton.png";
          String atlasPath = file.getParentFile().getPath() + "/skeleton.atlas";
          String jsonPath = file.getParentFile().getPath() + "/skeleton.json";
          String skelPath = file.getParentFile().getPath() + "/skeleton.skel";
          File skeletonPng = new File(skeletonPngPath);
          File atlasFile = new File(atlasPath);
          File refPng = new File(refPngPath);
          File jsonFile = new File(jsonPath);
          File skelFile = new File(skelPath);
          Path previewPath;
          // ref.png is checked after skeleton.png, so it wins when both exist. If neither exists,
          // previewPath stays null, buildPreview fails, and the catch below shows the error
          // dialog.
          if (inLocalStorage)
          {
            previewPath = null;
            if (skeletonPng.exists()) {
              previewPath = skeletonPng.toPath();
            }
            if (refPng.exists()) {
              previewPath = refPng.toPath();
            }
          }
          else
          {
            if (jsonFile.exists()) {
              // When both exist, only the .json is copied, and the .skel stays behind.
              Files.copy(jsonFile.toPath(), new File(assetDirectoryPath + "/skeleton.json").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            } else if (skelFile.exists()) {
              Files.copy(skelFile.toPath(), new File(assetDirectoryPath + "/skeleton.skel").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            }
            previewPath = null;
            if (skeletonPng.exists()) {
              previewPath = Files.copy(skeletonPng.toPath(), new File(assetDirectoryPath + "/skeleton.png").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            }
            if (atlasFile.exists()) {
              Files.copy(atlasFile.toPath(), new File(assetDirectoryPath + "/skeleton.atlas").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            }
            if (refPng.exists()) {
              previewPath = Files.copy(refPng.toPath(), new File(assetDirectoryPath + "/ref.png").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            }
          }
          try
          {
            this.loadFailed = false;
            // Both flags are reset before the load is started, so a value left from an earlier
            // import can't end the wait early.
            this.loadFinished = false;
            // The skeleton has to be loaded on the libGDX thread
            if (Thread.currentThread().getId() == PanelCreatorTool.skeletonLoader.getThreadId())
            {
              // jsonFile is always the source folder's skeleton.json. Its existence is what the
              // loader receives, even when a .skel was copied instead.
              loadAssetData(inLocalStorage, assetDirectoryPath, jsonFile);
            }
            else
            {
              // From any other thread, such as the Swing event thread, the load is posted to
              // libGDX and this thread waits below.
              Gdx.app.postRunnable(new Runnable()
              {
                public void run()
                {
                  AssetEditor.loadAsset(AssetEditor.this, inLocalStorage, assetDirectoryPath, jsonFile);
                }
              });
            }
            // On the loader's own thread, loadAssetData has already set loadFinished, so this loop
            // exits at once. Otherwise it checks every 100 ms.
            while (!this.loadFinished) {
              Thread.sleep(100L);
            }
            if (!this.loadFailed)
            {
              buildPreview(previewPath, "skeleton");
            }
            else
            {
              // A plain message dialog shows no icon.
              JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", JOptionPane.PLAIN_MESSAGE);
              return;
            }
          }
          catch (Exception e)
          {
            JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", JOptionPane.PLAIN_MESSAGE);
            e.printStackTrace();
            return;
          }
        }
        else
        {
          // An image from local storage is used in place. Otherwise it is copied under its own
          // file name, and Files.copy returns the target path.
          bitmapPath = inLocalStorage ? sourcePath : Files.copy(sourcePath, new File(assetDirectoryPath + "/" + fileName).toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
          this.loadFailed = false;
          buildPreview(bitmapPath, "bitmap");
        }
        // Bitmap imports reset loadFailed, so here it only holds the result of this import's
        // skeleton load, if there was one.
        if (!this.loadFailed)
        {
          if (this.positionEditor != null) {
            // The position editor is refreshed only after the new name lists and preview are in
            // place.
            this.positionEditor.refresh();
          }
          for (int i = 0; i < this.importListeners.size(); i++) {
            ((ImportListener)this.importListeners.get(i)).onAssetImported();
          }
        }
      }
    }
    catch (Exception e)
    {
      // Catches failures in folder setup, in copying and in building the bitmap preview. Skeleton
      // load failures are caught by the inner handler, which returns early.
      JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", JOptionPane.PLAIN_MESSAGE);
      e.printStackTrace();
    }
  }
}
