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
import javax.swing.filechooser.FileFilter;

import org.json.JSONObject;

public class AssetEditor
  extends JPanel
  implements ActionListener, IAssetEditor
{
  public final JPanel assetPanel;
  public final ExpiryEditor expiryEditor;
  public final PositionEditor positionEditor;
  public final ArrayList animationNames;
  public final ArrayList boneNames;
  public final ArrayList skinNames;
  public int assetHash;
  public String assetId;
  public String assetPath;
  public String assetType;
  public JTextField importScaleField;
  public ArrayList importListeners;
  public String importScale = "1.0f";
  public boolean loadFailed;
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
  public AssetEditor parentEditor;

  public AssetEditor(ImportListener paramImportListener)
  {
    // This listener-only constructor leaves the panels and editors null. importFile checks
    // positionEditor for null for this case.
    this.assetPanel = null;
    this.expiryEditor = null;
    this.positionEditor = null;
    this.animationNames = new ArrayList();
    this.boneNames = new ArrayList();
    this.skinNames = new ArrayList();
    this.importListeners = new ArrayList();
    this.importListeners.add(paramImportListener);
  }

  public AssetEditor(JSONObject paramJSONObject1, PanelHierarchyNode paramPanelHierarchyNode, AssetEditor paramAssetEditor, JSONObject paramJSONObject2, JSONObject paramJSONObject3)
  {
    this.animationNames = new ArrayList();
    this.boneNames = new ArrayList();
    this.skinNames = new ArrayList();
    this.importListeners = new ArrayList();
    this.panelNode = paramPanelHierarchyNode;
    this.parentEditor = paramAssetEditor;
    this.fileChooser = new JFileChooser("Select Asset For Panel");
    this.fileChooser.setFileFilter(new FileFilter()
    {
      public boolean accept(File paramAnonymousFile)
      {
        // The extension may appear anywhere in the name, so "a.png.bak" is listed too. Directories
        // pass so the user can browse into them.
        return (paramAnonymousFile.getName().contains(".skel")) || (paramAnonymousFile.getName().contains(".json")) || (paramAnonymousFile.getName().contains(".png")) || (paramAnonymousFile.isDirectory());
      }

      public String getDescription()
      {
        return "Spine Animation Files or Images";
      }
    });
    JButton localJButton = new JButton("Import/Replace New Asset");
    localJButton.addActionListener(this);
    JLabel localJLabel = new JLabel("Drag and Drop to import/replace any asset (.png or .json or .skel)");
    localJLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "", 2, 0), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    this.assetPanel = new JPanel();
    this.assetPanel.add(localJButton);
    this.assetPanel.add(new JLabel("OR"));
    this.assetPanel.add(localJLabel);
    this.assetPanel.setDropTarget(new DropTarget()
    {
    });
    this.positionEditor = new PositionEditor(this, paramJSONObject2);
    this.expiryEditor = new ExpiryEditor(paramJSONObject1);
    JTabbedPane localJTabbedPane = new JTabbedPane();
    localJTabbedPane.addTab("Asset", null, this.assetPanel);
    localJTabbedPane.addTab("Spots", this.positionEditor);
    localJTabbedPane.addTab("Expiry Values", this.expiryEditor);
    localJTabbedPane.setPreferredSize(new Dimension(768, 432));
    add(localJTabbedPane);
    restoreFromJson(paramJSONObject3);
  }

  public static void loadAsset(AssetEditor paramAssetEditor, boolean paramBoolean, String paramString, File paramFile)
  {
    paramAssetEditor.loadAssetData(paramBoolean, paramString, paramFile);
  }

  public void addImportListener(ImportListener paramImportListener)
  {
    this.importListeners.add(paramImportListener);
  }

  public final File getAssetDirectory(File paramFile, int paramInt)
  {
    // A file under the Gdx.files.getLocalStoragePath() path but outside IapPackProjects is used where it is. Any other
    // file is copied into a per-asset folder of the current pack.
    boolean bool = (paramFile.getPath().contains(Gdx.files.getLocalStoragePath())) && (!paramFile.getPath().contains("IapPackProjects"));
    File localFile = null;
    String str1 = Gdx.files.getLocalStoragePath() + "IapPackProjects/" + PanelCreatorTool.currentPack.getName();
    if (bool)
    {
      localFile = paramFile.getParentFile();
    }
    else
    {
      localFile = new File(str1);
      // mkdir creates one level only, so each level is created in turn. A failed mkdir is not
      // reported, but importFile then finds no directory and does nothing.
      localFile.getParentFile().mkdir();
      localFile.mkdir();
      // For example, pack "P" and hash 42 give Gdx.files.getLocalStoragePath() + "IapPackProjects/P/packAsset42/".
      String str2 = "/packAsset" + paramInt;
      localFile = new File(str1 + str2 + "/");
      localFile.mkdir();
    }
    return localFile;
  }

  public String[] getAnimationNames()
  {
    return (String[])Utility.toStringArray(this.animationNames);
  }

  public JSONObject toJson()
  {
    try
    {
      // Returns null until buildPreview has created both fields, and also on any exception.
      if ((this.importScaleField != null) && (this.scaleField != null))
      {
        JSONObject localJSONObject = new JSONObject();
        localJSONObject.put("id", this.assetId);
        localJSONObject.put("type", this.assetType);
        localJSONObject.put("path", this.assetPath);
        // Stored as a string; restoreFromJson reads it back with getString and Integer.parseInt.
        localJSONObject.put("hash", "" + this.assetHash);
        localJSONObject.put("import_scale", this.importScaleField.getText());
        localJSONObject.put("scale", this.scaleField.getText());
        return localJSONObject;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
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

  public final void loadAssetData(boolean paramBoolean, String paramString, File paramFile)
  {
    try
    {
      String str;
      if (paramBoolean) {
        str = paramString.replace(Gdx.files.getLocalStoragePath(), "");
      } else {
        // Keeps the path from "IapPackProjects/" onward. If that text is absent, lastIndexOf gives
        // -1, substring throws, and the load is marked failed.
        str = paramString.substring(paramString.lastIndexOf("IapPackProjects" + File.separator));
      }
      // The skeleton is always loaded at scale 1.0 here, whatever importScale holds. The name
      // lists passed in were cleared by importFile.
      PanelCreatorTool.skeletonLoader.loadSkeleton(str, 1.0F, paramFile.exists(), this.animationNames, this.boneNames, this.skinNames);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      this.loadFailed = true;
    }
    // Set after the catch so it is reached on both success and failure. This is what releases the
    // wait loop in importFile.
    this.loadFinished = true;
  }

  public void restoreFromJson(JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      try
      {
        String str1 = paramJSONObject.getString("path");
        String str2 = paramJSONObject.getString("type");
        // When "hash" is missing, the hash is taken from the path. It must parse as an int,
        // because when the file is copied it picks the packAssetN folder.
        String str3 = paramJSONObject.has("hash") ? paramJSONObject.getString("hash") : "" + PlatformService2.hashString(str1);
        if (str2.equals("skeleton"))
        {
          // Read before importFile because buildPreview fills its text fields from importScale and
          // scale.
          this.importScale = paramJSONObject.getString("import_scale");
          this.scale = paramJSONObject.getString("scale");
          // .json is preferred over .skel. If neither exists, nothing is imported and no error is
          // shown.
          File localFile = new File(str1 + ".json");
          if (!localFile.exists()) {
            localFile = new File(str1 + ".skel");
          }
          if (localFile.exists()) {
            importFile(localFile, Integer.parseInt(str3));
          }
        }
        else if (str2.equals("bitmap"))
        {
          this.scale = paramJSONObject.getString("scale");
          importFile(new File(str1), Integer.parseInt(str3));
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  public void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("Import/Replace New Asset"))
    {
      // 0 is JFileChooser.APPROVE_OPTION. Each chooser import gets a new hash, so a copied asset
      // lands in a new packAssetN folder.
      if (this.fileChooser.showOpenDialog(null) == 0) {
        importFile(this.fileChooser.getSelectedFile(), Utility.generateHash());
      }
    }
    else if (paramActionEvent.getSource() == this.skeletonPreviewCheckBox) {
      // The checkbox is matched by source, not command, because its action command is its own
      // label text.
      for (int i = 0; i < this.importListeners.size(); i++) {
        ((ImportListener)this.importListeners.get(i)).onSkeletonPreviewToggled(this, this.assetId, this.assetType, this.assetPath, this.skeletonPreviewCheckBox.isSelected());
      }
    }
  }

  public void buildPreview(Path paramPath, String paramString)
    throws IOException
  {
    // The old preview and skeleton panels are removed first so that a re-import replaces them
    // instead of stacking.
    if (this.previewPanel != null) {
      this.assetPanel.remove(this.previewPanel);
    }
    if (this.skeletonPanel != null) {
      this.assetPanel.remove(this.skeletonPanel);
    }
    this.previewPanel = new JPanel();
    // 1 is BoxLayout.Y_AXIS, so the preview stacks above the scale fields.
    this.previewPanel.setLayout(new BoxLayout(this.previewPanel, 1));
    JPanel localJPanel1 = new JPanel();
    JPanel localJPanel2 = new JPanel();
    byte[] arrayOfByte = Files.readAllBytes(paramPath);
    BufferedImage localBufferedImage;
    try (InputStream in = new ByteArrayInputStream(arrayOfByte))
    {
      localBufferedImage = ImageIO.read(in);
    }
    Image localImage1 = new ImageIcon(localBufferedImage).getImage();
    // Preview is shown at a third of the original size
    Image localImage2 = localImage1.getScaledInstance(localImage1.getWidth(null) / 3, localImage1.getHeight(null) / 3, 4);
    ImageIcon localImageIcon = new ImageIcon(localImage2);
    JLabel localObject2 = new JLabel();
    localObject2.setPreferredSize(new Dimension(localImageIcon.getIconWidth(), localImageIcon.getIconHeight()));
    localObject2.setIcon(localImageIcon);
    JScrollPane localObject3 = new JScrollPane(localObject2);
    // 32 and 22 are the ALWAYS policies for the horizontal and vertical scroll bars.
    localObject3.setHorizontalScrollBarPolicy(32);
    localObject3.setVerticalScrollBarPolicy(22);
    localObject3.setPreferredSize(new Dimension(320, 184));
    JLabel localJLabel1 = new JLabel("Scale:");
    this.scaleField = new JTextField(this.scale);
    this.scaleField.setColumns(4);
    this.scaleField.addActionListener(this);
    localJPanel1.add(localObject3);
    localJPanel2.add(localJLabel1);
    localJPanel2.add(this.scaleField);
    // Created for bitmaps as well, so the null check in toJson passes, though the field is only
    // shown for skeletons.
    this.importScaleField = new JTextField(this.importScale);
    this.importScaleField.setColumns(4);
    this.importScaleField.addActionListener(this);
    if (paramString.equals("skeleton"))
    {
      localJPanel2.add(new JLabel("Import Scale:"));
      localJPanel2.add(this.importScaleField);
    }

    this.previewPanel.add(localJPanel1);
    this.previewPanel.add(localJPanel2);
    this.assetPanel.add(this.previewPanel);
    this.assetPanel.revalidate();
    this.assetType = paramString;
    // The class hash code is the same for every node of one class within a run, so ids only differ
    // by the node's toString.
    this.assetId = (this.panelNode.toString() + "_" + this.panelNode.getClass().hashCode());
    boolean bool = paramPath.toString().contains(Gdx.files.getLocalStoragePath());
    String str = paramPath.toString().replace(Gdx.files.getLocalStoragePath(), "");
    // Stored path is relative, points at the skeleton base name and uses forward slashes
    if (bool) {
      this.assetPath = str.replace("skeleton.png", "skeleton").replace("ref.png", "skeleton").replace("\\", "/");
    } else {
      this.assetPath = paramPath.toString().substring(paramPath.toString().lastIndexOf("IapPackProjects" + File.separator)).replace("skeleton.png", "skeleton").replace("ref.png", "skeleton").replace("\\", "/");
    }
    if (this.assetType.equals("skeleton"))
    {
      this.skeletonPanel = new JPanel();
      this.skeletonPanel.setLayout(new BoxLayout(this.skeletonPanel, 1));
      this.skeletonPreviewCheckBox = new JCheckBox("Select for Skeleton Preview");
      this.skeletonPreviewCheckBox.addActionListener(this);
      this.skeletonPanel.add(this.skeletonPreviewCheckBox);
      JPanel localJPanel3 = new JPanel();
      this.animationsComboBox = new JComboBox(getAnimationNames());
      localJPanel3.add(new JLabel("Animations:"));
      localJPanel3.add(this.animationsComboBox);
      this.skeletonPanel.add(localJPanel3);
      JPanel localJPanel4 = new JPanel();
      this.bonesComboBox = new JComboBox(getBoneNames());
      localJPanel4.add(new JLabel("Bones:"));
      localJPanel4.add(this.bonesComboBox);
      this.skeletonPanel.add(localJPanel4);
      this.assetPanel.add(this.skeletonPanel);
    }
    localJPanel2.revalidate();
    localJPanel2.repaint();
  }

  public void importFile(File paramFile, int paramInt)
  {
    try
    {
      String str1;
      File localFile1;
      String str2;
      Object localObject1;
      this.animationNames.clear();
      this.boneNames.clear();
      this.skinNames.clear();
      boolean bool = (paramFile.getPath().contains(Gdx.files.getLocalStoragePath())) && (!paramFile.getPath().contains("IapPackProjects"));
      localFile1 = getAssetDirectory(paramFile, paramInt);
      str2 = localFile1.getPath();
      if (localFile1.exists())
      {
        this.assetHash = paramInt;
        Path localPath = paramFile.toPath();
        Path localFile2 = localPath.getFileName();
        // Any file whose name contains "skeleton" is handled as a Spine export. Its sibling files
        // are looked up by fixed names in the same folder.
        if (localFile2.getFileName().toString().contains("skeleton"))
        {
          str1 = paramFile.getParentFile().getPath() + "/ref.png";
          String str3 = paramFile.getParentFile().getPath() + "/skeleton.png";
          String str4 = paramFile.getParentFile().getPath() + "/skeleton.atlas";
          String str5 = paramFile.getParentFile().getPath() + "/skeleton.json";
          String str6 = paramFile.getParentFile().getPath() + "/skeleton.skel";
          File localFile3 = new File(str3);
          File localFile4 = new File(str4);
          File localFile5 = new File(str1);
          File localFile6 = new File(str5);
          File localFile7 = new File(str6);
          Object localObject2;
          if (bool)
          {
            localObject2 = null;
            if (localFile3.exists()) {
              localObject2 = localFile3.toPath();
            }
            // When both exist, ref.png takes over from skeleton.png as the preview image.
            if (localFile5.exists()) {
              localObject2 = localFile5.toPath();
            }
          }
          else
          {
            // skeleton.json wins over skeleton.skel, and only one of the two is copied.
            if (localFile6.exists()) {
              Files.copy(localFile6.toPath(), new File(str2 + "/skeleton.json").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            } else if (localFile7.exists()) {
              Files.copy(localFile7.toPath(), new File(str2 + "/skeleton.skel").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            }
            // If neither PNG exists, the preview path stays null. buildPreview then throws, and
            // the catch below shows the error dialog.
            localObject2 = null;
            if (localFile3.exists()) {
              localObject2 = Files.copy(localFile3.toPath(), new File(str2 + "/skeleton.png").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            }
            if (localFile4.exists()) {
              Files.copy(localFile4.toPath(), new File(str2 + "/skeleton.atlas").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            }
            if (localFile5.exists()) {
              localObject2 = Files.copy(localFile5.toPath(), new File(str2 + "/ref.png").toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            }
          }
          try
          {
            // Both flags are reset before each skeleton load so the wait loop and the check below
            // see only this load's result.
            this.loadFailed = false;
            this.loadFinished = false;
            // The skeleton has to be loaded on the libGDX thread
            if (Thread.currentThread().getId() == PanelCreatorTool.skeletonLoader.getThreadId())
            {
              // localFile6 is always the source folder's skeleton.json. Its existence is what the
              // loader receives, even when a .skel was copied instead.
              loadAssetData(bool, str2, localFile6);
            }
            else
            {
              Gdx.app.postRunnable(new Runnable()
              {
                public void run()
                {
                  AssetEditor.loadAsset(AssetEditor.this, bool, str2, localFile6);
                }
              });
            }
            // Blocks the calling thread, checking every 100 ms, until loadAssetData sets
            // loadFinished. That method sets it on both success and failure, so loadFailed holds
            // the final result once this loop ends.
            while (!this.loadFinished) {
              Thread.sleep(100L);
            }
            if (!this.loadFailed)
            {
              buildPreview((Path)localObject2, "skeleton");
            }
            else
            {
              // -1 is JOptionPane.PLAIN_MESSAGE, so the dialog shows no icon.
              JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", -1);
              return;
            }
          }
          catch (Exception localException1)
          {
            JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", -1);
            localException1.printStackTrace();
            return;
          }
        }
        else
        {
          // A bitmap is either used where it is, or copied under its own file name, replacing any
          // file of that name.
          localObject1 = bool ? localPath : Files.copy(localPath, new File(str2 + "/" + localFile2).toPath(), new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
          this.loadFailed = false;
          buildPreview((Path)localObject1, "bitmap");
        }
        // Bitmap imports reset loadFailed, so here it only holds the result of this import's
        // skeleton load, if there was one.
        if (!this.loadFailed)
        {
          if (this.positionEditor != null) {
            this.positionEditor.refresh();
          }
          for (int i = 0; i < this.importListeners.size(); i++) {
            ((ImportListener)this.importListeners.get(i)).onAssetImported();
          }
        }
      }
    }
    catch (Exception localException2)
    {
      JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", -1);
      localException2.printStackTrace();
    }
  }
}
