package app.camera;

import app.collections.PropertyMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

/**
 * A camera node's rule, read from the node's attributes ("key=value;..."): the camera rect the
 * view eases to, its zoom, how the view follows the target (scroll function, offsets, lerp), which
 * axes are locked, the limits the view stays inside, and how often the node may take over.
 * Missing numbers are -999 and missing lock flags 0 (1 locked, -1 free), as CameraNode.validate
 * reports them. CameraController.minimapView holds the rule of the current node.
 */
public class CameraState {

    /**
     * Top-left corner of the camera rect; null when the node has none.
     */
    public Vector32 position;
    public float zoom = 1f;
    public float scale = 1f;
    public float maxZoom = -999f;
    public int lockFrames;
    public int lockScrollX;
    public int lockScrollY;
    public float offsetX = -999f;
    public float offsetY = -999f;
    public float limitLeft = -999f;
    public float limitRight = -999f;
    public float limitTop = -999f;
    public float limitBottom = -999f;
    public int scrollFunction = -999;
    public float lerp = -999f;
    public int maxFrames = -999;
    public boolean keepAlive;
    public boolean disableEntities;
    public boolean pauseEntities;
    public CameraNode exitNode;
    /**
     * 1 or -1: the side of the target the follow offsets put the view on (the debug key flips it).
     */
    public byte directionX = 1;
    public byte directionY = 1;
    /**
     * Map switch settings "isTrapPlayerX"/"isTrapPlayerY" (CameraController2): the player is kept
     * inside the view on that axis. Separate from lockScrollX/Y.
     */
    public boolean trapPlayerX;
    public boolean trapPlayerY;

    /**
     * @param props  the node's map properties
     * @param all    its parsed attributes
     * @param offset the node's position; the camera rect and limits are relative to it
     */
    public CameraState(PropertyMap props, PropertyMap all, Vector32 offset) {
        String rect = (String) all.getOrDefault("camRect", null);
        if (rect != null) {
            // "x1,y1,x2,y2" relative to the node, as the node bounds are.
            float[] r = GameUtils.parseFloatList(rect);
            position = new Vector32(r[0] + offset.x, r[1] + offset.y, offset.z);
            scale = GameManager.screenWidth / (r[2] - r[0]);
            zoom = scale;
        }
        zoom = readFloat(all, "zoom", zoom);
        maxZoom = readFloat(all, "maxZoom", maxZoom);
        offsetX = readFloat(all, "offsetX", offsetX);
        offsetY = readFloat(all, "offsetY", offsetY);
        lerp = readFloat(all, "lerp", lerp);
        lockFrames = (int) readFloat(all, "lockFrames", lockFrames);
        maxFrames = (int) readFloat(all, "maxFrames", maxFrames);
        lockScrollX = readLock(all, "lockScrollX");
        lockScrollY = readLock(all, "lockScrollY");
        if (all.containsKey("limitLeft")) limitLeft = readFloat(all, "limitLeft", 0) + offset.x;
        if (all.containsKey("limitRight")) limitRight = readFloat(all, "limitRight", 0) + offset.x;
        if (all.containsKey("limitTop")) limitTop = readFloat(all, "limitTop", 0) + offset.y;
        if (all.containsKey("limitBottom")) limitBottom = readFloat(all, "limitBottom", 0) + offset.y;
        String function = (String) all.getOrDefault("scrollFunction", null);
        for (int i = 0; function != null && i < CameraNode.scrollModes.length; i++) {
            if (CameraNode.scrollModes[i].equals(function)) scrollFunction = i;
        }
        keepAlive = Boolean.parseBoolean((String) all.getOrDefault("keepAlive", "false"));
        disableEntities = Boolean.parseBoolean((String) all.getOrDefault("disableEntities", "false"));
        pauseEntities = Boolean.parseBoolean((String) all.getOrDefault("pauseEntities", "false"));
    }

    public CameraState(CameraState other) {
        set(other);
    }

    public static float readFloat(PropertyMap all, String key, float missing) {
        String value = (String) all.getOrDefault(key, null);
        return value == null ? missing : Float.parseFloat(value);
    }

    public static int readLock(PropertyMap all, String key) {
        String value = (String) all.getOrDefault(key, null);
        if (value == null) return 0;
        return Boolean.parseBoolean(value) ? 1 : -1;
    }

    /**
     * Copies every setting of other; the position is copied, not shared.
     */
    public void set(CameraState other) {
        position = other.position == null ? null : new Vector32(other.position);
        zoom = other.zoom;
        scale = other.scale;
        maxZoom = other.maxZoom;
        lockFrames = other.lockFrames;
        lockScrollX = other.lockScrollX;
        lockScrollY = other.lockScrollY;
        trapPlayerX = other.trapPlayerX;
        trapPlayerY = other.trapPlayerY;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        limitLeft = other.limitLeft;
        limitRight = other.limitRight;
        limitTop = other.limitTop;
        limitBottom = other.limitBottom;
        scrollFunction = other.scrollFunction;
        lerp = other.lerp;
        maxFrames = other.maxFrames;
        keepAlive = other.keepAlive;
        disableEntities = other.disableEntities;
        pauseEntities = other.pauseEntities;
        exitNode = other.exitNode;
        directionX = other.directionX;
        directionY = other.directionY;
    }

    public void dispose() {
        if (position != null) position.dispose();
        position = null;
        exitNode = null;
    }

    /**
     * Clears the shared rules CameraController holds.
     */
    public static void reset() {
        CameraController.levelNodes = null;
        CameraController.minimapView = null;
    }

    /**
     * Debug: outlines the camera rect in world space and writes the rule at point.
     */
    public void draw(PolygonSpriteBatch g, Vector32 camOffset, Vector32 point) {
        if (position != null) {
            Bitmap.drawRectOutlineFloat(g, position.x - camOffset.x, position.y - camOffset.y, GameManager.screenWidth / zoom, GameManager.screenHeight / zoom, 255, 255, 0, 255, (int) CameraController.pixelScale);
        }
        Bitmap.drawText(g, "zoom " + zoom + " lock " + lockScrollX + "," + lockScrollY + " scroll " + scrollFunction, point.x - camOffset.x, point.y - camOffset.y, 255, 255, 255, 255);
    }

    /**
     * Debug minimap: the camera rect drawn at a tenth of its size, from origin, with the world
     * offset taken off first.
     */
    public void draw(PolygonSpriteBatch g, Vector32 origin, Vector32 offset, int r, int gr, int b, int a) {
        if (position == null) return;
        float f = 0.1f;
        Bitmap.drawRectOutlineFloat(g, origin.x + (position.x - offset.x) * f, origin.y + (position.y - offset.y) * f, GameManager.screenWidth / zoom * f, GameManager.screenHeight / zoom * f, r, gr, b, a, 1);
    }
}
