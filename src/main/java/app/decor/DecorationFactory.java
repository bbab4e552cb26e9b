/*
 * Turns an asset path into a placed map decoration while the debug editor is active. It also acts
 * as a debug window that forwards open, close and key events to a named set of decoration loaders.
 * createDecoration picks the kind from the path and its folder: a .png becomes an image
 * decoration, and a folder holding a .json or .skel file becomes an animation decoration. Each
 * builder computes a world position from the layout's tempPoint, offsets and scale, picks a free
 * entity name, and describes the entity in a PropertyMap. It then caches the loaded asset in
 * GameMap, creates the entity, adds it to the grid cells and records an EntitySnapshot for the
 * editor. The decorators map is rebuilt by initDecorators on construction and on each open, and is
 * set to null on close.
 */
package app.decor;

import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.objects.SkeletonHolder;

import autocomplete.EntityEditorWindow;
import autocomplete.DebugManager;
import autocomplete.DebugWindow;
import autocomplete.EntitySnapshot;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.platform.Bitmap;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Most debug-window callbacks are left empty; only open, close and key-down do work, through the
 * decorators map.
 */
public class DecorationFactory extends DebugWindow {

    /**
     * Set by getInstance on first use; the constructor does not assign it, so a factory built with
     * new is a separate object.
     */
    public static DecorationFactory instance;

    /**
     * Maps a display name to a DecorationSetLoader; each value is cast to that type whenever
     * events are forwarded.
     */
    public PropertyMap decorators;

    public float offsetZ;
    public float offsetX;
    public float offsetY;
    public float rotation;

    /**
     * Expects name to be a file path with forward slashes; the folder's own name becomes the
     * texture key, e.g. a/b/tree/x.png gives parentDirectory a/b/tree and imageName tree.
     */
    public static GameEntity createAnimationDecoration(String name, DecorationLayout layout) {
        String parentDirectory = name.substring(0, name.lastIndexOf("/"));
        String imageName = parentDirectory.substring(parentDirectory.lastIndexOf("/") + 1);

        // skeleton json/skel
        String jsonName = null;

        // animation reference name
        String fileName = null;

        // One pass over the folder: the last .json or .skel file listed becomes the skeleton file,
        // and the last file whose path outside parentDirectory lacks "skeleton" becomes fileName;
        // with several candidates, listing order decides.
        File parent = new File(parentDirectory);
        File[] files = parent.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getAbsolutePath().endsWith(".json")) {
                    jsonName = f.getAbsolutePath();
                } else if (f.getAbsolutePath().endsWith(".skel")) {
                    jsonName = f.getAbsolutePath();
                }
                // Backslashes are turned to slashes and the parentDirectory text is removed, so a
                // folder name containing "skeleton" does not affect the test.
                if (!f.getAbsolutePath().replace("\\", "/").replace(parentDirectory, "").contains("skeleton")) {
                    fileName = f.getName();
                }

            }
        }

        SkeletonHolder animation = null;
        if (jsonName != null) {
            try {
                // The third argument is true for a .json skeleton and false for a .skel one.
                animation = new SkeletonHolder(parentDirectory, layout.scale, jsonName.endsWith(".json"), true);
            } catch (Exception e) {
                e.printStackTrace();
                // On a load failure the user gets a dialog and the caller receives null, so no
                // entity or cache entry is made.
                JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                return null;

            }
        }

        String animToSet = null;
        float offsetYFactor = 0;
        if (animation != null) {
            // The first animation in the skeleton data is the one stored to play.
            animToSet = animation.skeletonData.getAnimations().get(0).getName();

            // Half the skeleton height, subtracted below only when attachFromBottom is set.
            offsetYFactor = animation.skeletonData.getHeight() / 2.0f;
        }
        // The horizontal offset is a fraction of the skeleton width: width 200 and offsetX 0.5
        // shift tempPoint.x by 100 before conversion to world units.
        float newX = GameUtils.toWorldX(layout.tempPoint.x + animation.skeletonData.getWidth() * layout.offsetX);
        // With attachFromBottom, half of getHeight() times scale is subtracted from y before the offset is
        // added.
        float newY = layout.attachFromBottom ? GameUtils.toWorldY(layout.tempPoint.y - (offsetYFactor * layout.scale) + (animation.skeletonData.getHeight() * layout.offsetY)) : GameUtils.toWorldY(layout.tempPoint.y + (animation.skeletonData.getHeight() * layout.offsetY));
        float newZ = layout.tempPoint.z;

        // first free name: fileName, fileName1, fileName2, ...
        String name2 = fileName;
        int lp = 0;
        // Probes namedEntities until a name is free, e.g. if clip and clip1 exist, lp reaches 2
        // and name2 is clip2.
        while (GameMap.namedEntities.get(name2) != null) {
            lp++;
            name2 = fileName + lp;
        }
        PropertyMap properties = new PropertyMap();
        properties.put("type", "decorationAnimation");
        properties.put("name", name2);
        properties.put("position", "(" + newX + "," + newY + "," + newZ + ")");
        properties.put("rotation", "(0,0,0)");
        // Unlike the image path, scale stays (1,1,1) here, because layout.scale was already given
        // to SkeletonHolder.
        properties.put("scale", "(1,1,1)");
        properties.put("tint", "(0.733226,0.733226,0.733226,1.0)");
        properties.put("texture", imageName);
        properties.put("attributes", "animToSet=" + animToSet);
        properties.printAll();
        // Stored under the folder name before createDecorationAnimation is called with that same
        // name as its texture property.
        GameMap.getInstance().animationCache.put(imageName, animation);
        GameEntity ge = GameMap.getInstance().createDecorationAnimation(properties);
        // The cell loop below reads ge.cellID, so it runs only after create and grid.register.
        ge.create();
        GameMap.getInstance().grid.register(ge);
        // Layout tint and rotation are applied after creation and take the place of the values
        // written into the properties.
        ge.tintColor = layout.tintColor;
        ge.rotation = layout.rotation;
        // Adds the entity to each grid cell it occupies by growing the cell's array by one slot
        // and filling the last slot; a failing cell is logged and skipped, so the remaining cells
        // are still filled.
        for (int i = 0; i < ge.cellID.length; i++) {
            try {
                GameMap.getInstance().grid.cells[ge.cellID[i]].objects = GameUtils.growRectArray(GameMap.getInstance().grid.cells[ge.cellID[i]].objects, 1);
                GameMap.getInstance().grid.cells[ge.cellID[i]].objects[GameMap.getInstance().grid.cells[ge.cellID[i]].objects.length - 1] = ge;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registers an editor snapshot keyed by the entity; the suffix records type, texture,
        // animation, source file and hash code, and tagProp keeps the folder path.
        EntitySnapshot snapshot = new EntitySnapshot(ge);
        snapshot.customPropSuffix = ",type=decorationAnimation,texture=" + imageName + ",animToSet=" + animToSet + ",ref=" + fileName + ",hashCode=" + ge.hashCode();
        snapshot.tagProp = parentDirectory;
        EntityEditorWindow.snapshots.put(ge, snapshot);
        return ge;
    }

    /**
     * Follows the same steps as the animation path, but offsets use the bitmap size, layout.scale
     * goes into the properties, and the bitmap cache key is the bare file name.
     */
    public static GameEntity createImageDecoration(String name, DecorationLayout layout) {
        Bitmap b = new Bitmap(name);
        float newX = GameUtils.toWorldX(layout.tempPoint.x + b.getWidth() * layout.offsetX);
        // Example with attachFromBottom, height 100, scale 2 and offsetY 0.25: y - 100 + 25, so
        // tempPoint.y moves down by 75 before conversion.
        float newY = layout.attachFromBottom ? GameUtils.toWorldY(layout.tempPoint.y - (b.getHeight() / 2.0f * layout.scale) + (b.getHeight() * layout.offsetY)) : GameUtils.toWorldY(layout.tempPoint.y + (b.getHeight() * layout.offsetY));
        float newZ = layout.tempPoint.z;

        // first free name: name, name1, name2, ...
        String name2 = name;
        int lp = 0;
        while (GameMap.namedEntities.get(name2) != null) {
            lp++;
            name2 = name + lp;
        }
        String fileName = name.substring(name.lastIndexOf("/") + 1);
        PropertyMap properties = new PropertyMap();
        properties.put("type", "decorationImage");
        properties.put("name", name2);
        properties.put("position", "(" + newX + "," + newY + "," + newZ + ")");
        properties.put("rotation", "(0,0,0)");
        properties.put("scale", "(" + layout.scale + "," + layout.scale + "," + layout.scale + ")");
        properties.put("texture", fileName);
        properties.put("attributes", "");
        properties.printAll();
        GameMap.getInstance().bitmapCache.put(fileName, b);
        GameEntity ge = GameMap.getInstance().createDecorationImage(properties);
        ge.create();
        GameMap.getInstance().grid.register(ge);
        ge.rotation = layout.rotation;
        for (int i = 0; i < ge.cellID.length; i++) {
            try {

                GameMap.getInstance().grid.cells[ge.cellID[i]].objects = GameUtils.growRectArray(GameMap.getInstance().grid.cells[ge.cellID[i]].objects, 1);
                GameMap.getInstance().grid.cells[ge.cellID[i]].objects[GameMap.getInstance().grid.cells[ge.cellID[i]].objects.length - 1] = ge;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ge.tintColor = layout.tintColor;
        EntitySnapshot snapshot = new EntitySnapshot(ge);
        snapshot.customPropSuffix = ",type=decorationImage,texture=" + fileName + ",hashCode=" + ge.hashCode();
        snapshot.tagProp = name;
        EntityEditorWindow.snapshots.put(ge, snapshot);
        return ge;
    }

    /**
     * Returns null unless debug mode is on, a GameMap exists, the platform is desktop and the
     * entity editor is active.
     */
    public static GameEntity createDecoration(String name, DecorationLayout layout) {
        if (DebugManager.topLevelDebug && GameMap.getInstance() != null) {
            if (PlatformService2.isDesktop() && EntityEditorWindow.editorActive) {
                // Slashes are normalised first so lastIndexOf("/") finds the parent on
                // Windows-style paths.
                name = name.replace("\\", "/");
                String parentDirectory = name.substring(0, name.lastIndexOf("/"));
                File parent = new File(parentDirectory);
                File[] files = parent.listFiles();
                String type = "default";
                // A .png name takes precedence; otherwise the first .json, .skel or .xml file in
                // listing order decides the type.
                if (name.endsWith(".png")) {
                    type = "decorationImage";
                } else if (files != null) {
                    for (File f : files) {
                        if (f.getAbsolutePath().endsWith(".json") || f.getAbsolutePath().endsWith(".skel")) {
                            type = "decorationAnimation";
                            break;
                        } else if (f.getAbsolutePath().endsWith(".xml")) {
                            type = "decorationVFX";
                            break;

                        }
                    }
                }
                // decorationVFX and default have no case, so they fall through to null.
                switch (type) {
                    case "decorationAnimation": {
                        return createAnimationDecoration(name, layout);
                    }
                    case "decorationImage": {
                        return createImageDecoration(name, layout);
                    }

                }
            }
        }
        return null;
    }

    public DecorationFactory() {
        initDecorators();
    }

    public static DecorationFactory getInstance() {
        if (instance == null) {
            instance = new DecorationFactory();
        }
        return instance;
    }

    @Override
    public void onKeyUp(int windowID, int componentID
    ) {
    }

    @Override
    public void onResize() {
    }

    @Override
    public void render(PolygonSpriteBatch polybatch, float gameTime) {

    }

    @Override
    public void renderModels(ModelBatch modelBatch) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polybatch) {
    }

    @Override
    public void onShutdown() {
    }

    @Override
    public void onTouchDown(int windowID, int tabID, int id
    ) {
    }

    @Override
    public void onTouchUp(int windowID, int tabID, int id
    ) {
    }

    @Override
    public void onTouchDragged(int windowID, int tabID, int id
    ) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onCharacter(int debugInfoID, String text
    ) {
    }

    @Override
    public void onPointerDown(int windowID, int selectedIndex, String[] fileTable
    ) {
    }

    /**
     * Rebuilding the map first undoes the null left by onClose, then each loader loads from a
     * fixed folder.
     */
    @Override
    public void onOpen(String fileName) {
        initDecorators();
        String overrideFolder = "C:/Users/developer/Desktop/automated";
        for (Object key : decorators.keyArray()) {
            ((DecorationSetLoader) decorators.get((String) key)).onLoad(overrideFolder);
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onClose(String fileName) {
        // Each loader is disposed before the map is dropped.
        for (Object key : decorators.keyArray()) {
            ((DecorationSetLoader) decorators.get((String) key)).dispose();
        }
        decorators = null;
    }

    /**
     * Argument order is z first, then x, y and rotation.
     */
    public void setParams(float z, float x, float y, float rotation) {
        offsetZ = z;
        offsetX = x;
        offsetY = y;
        this.rotation = rotation;
    }

    @Override
    public void onKeyDown(int pid, int point
    ) {
        // Only pid is forwarded, as the loader's onUpdate argument; point is not passed on.
        for (Object key : decorators.keyArray()) {
            ((DecorationSetLoader) decorators.get((String) key)).onUpdate(pid);
        }
    }

    @Override
    public void onPointerMove(int windowID, int id
    ) {
    }

    /**
     * Registers a single loader, DecorationManager's shared instance; final so no subclass can
     * change what the constructor runs.
     */
    public final void initDecorators() {
        decorators = new PropertyMap();
        decorators.put("Vertical Decorator", DecorationManager.getInstance());
    }
}
