package app.tutorial;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.economy.PlayerEntity;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;
import input.SwitchListener;

/**
 * Input overlay over gameplay: players attach to it under their controller index and receive the
 * input actions it turns keys into (a key whose name is an action's, e.g. the arrow keys), unless
 * their index is locked for the frame. While open and visible it outlines its target area, the
 * level part a tutorial points at, and it keeps the last pointer position seen.
 */
public class TutorialOverlay {
    public static PropertyMap players = new PropertyMap();
    public static ObjectArrayList lockedControllers = new ObjectArrayList();
    public static ObjectArrayList heldActions = new ObjectArrayList();
    public static boolean enabled;
    public static boolean active;
    public static boolean visible;
    public static Object target;
    public static Bounds targetBounds;
    public static int levelId = -1;
    public static int pointerId = -1;
    public static boolean pointerDown;
    public static float pointerX, pointerY;

    /** Forgets players, locks and input. */
    public static void init() {
        players.clear();
        lockedControllers.clear();
        resetLayout();
    }

    public static void attach(SwitchListener player, int controllerIndex) {
        players.put(controllerIndex, player);
    }

    /** The level's player takes controller input for the level with that id. */
    public static void load(PlayerEntity player, int id) {
        levelId = id;
        if (player != null) {
            attach(player, player.controllerIndex);
        }
    }

    public static void lock(int controllerIndex) {
        if (!lockedControllers.contains(controllerIndex)) {
            lockedControllers.add(controllerIndex);
        }
    }

    public static void unlock() {
        lockedControllers.clear();
    }

    public static void setTarget(Object newTarget, Bounds bounds) {
        target = newTarget;
        targetBounds = bounds;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static void open() {
        active = true;
        visible = true;
    }

    public static void close() {
        active = false;
        visible = false;
        resetLayout();
    }

    public static void hide() {
        visible = false;
    }

    /** Loads the overlay's layout: the target area follows the current target. */
    public static void loadLayout() {
        if (target instanceof Bounds) {
            targetBounds = (Bounds) target;
        }
    }

    /** Drops the held keys and the pointer. */
    public static void resetLayout() {
        heldActions.clear();
        pointerDown = false;
        pointerId = -1;
    }

    /** Back to the state of a new level: no target, no locks, no input. */
    public static void reset() {
        target = null;
        targetBounds = null;
        unlock();
        resetLayout();
    }

    public static void dispose() {
        reset();
        players.clear();
        active = false;
        visible = false;
    }

    /** Every unlocked player handles its actions once per frame while input is on. */
    public static void update() {
        if (!enabled) return;
        Object[] indices = players.keyArray();
        for (int i = 0; i < indices.length; i++) {
            if (!lockedControllers.contains(indices[i])) {
                ((SwitchListener) players.get(indices[i])).handleAllInputActions();
            }
        }
    }

    public static void draw(PolygonSpriteBatch batch) {
        if (!visible || !active || targetBounds == null) return;
        Bitmap.drawRectOutlineFloat(batch, GameUtils.toScreenX(targetBounds.getX()), GameUtils.toScreenY(targetBounds.getY()), targetBounds.width(), targetBounds.height(), 255, 255, 255, 255, 2);
    }

    public static void handleKeyDown(int keycode, int action) {
        AG2Action mapped = AG2Action.parseAction(Input.Keys.toString(keycode));
        if (!enabled || mapped == null || heldActions.contains(mapped)) return;
        heldActions.add(mapped);
        Object[] indices = players.keyArray();
        for (int i = 0; i < indices.length; i++) {
            if (!lockedControllers.contains(indices[i])) {
                SwitchListener player = (SwitchListener) players.get(indices[i]);
                player.handleInputStart(mapped);
                player.handleInputAction(mapped);
            }
        }
    }

    public static void handleKeyUp(int keycode, int action) {
        AG2Action mapped = AG2Action.parseAction(Input.Keys.toString(keycode));
        if (mapped != null) {
            heldActions.removeObject(mapped);
        }
    }

    public static void onKeyPressed(int keycode, int action) {
        handleKeyDown(keycode, action);
    }

    public static void onKeyReleased(int keycode, int action) {
        handleKeyUp(keycode, action);
    }

    public static void handleTouchDown(int pointer, int x, int y) {
        pointerId = pointer;
        pointerDown = true;
        pointerX = x;
        pointerY = y;
    }

    public static void handleTouchMoved(int pointer, int x, int y) {
        if (pointer != pointerId) return;
        pointerDown = false;
        pointerX = x;
        pointerY = y;
    }

    public static void onPointerPressed(int pointer, int x, int y) {
        handleTouchDown(pointer, x, y);
    }

    public static void onPointerDragged(int pointer, int x, int y) {
        if (pointer != pointerId) return;
        pointerX = x;
        pointerY = y;
    }

    public static void onPointerReleased(int pointer, int x, int y) {
        handleTouchMoved(pointer, x, y);
    }

    public static void onPointerDown(int pointer, int x, int y) {
        handleTouchDown(pointer, x, y);
    }

    public static void onPointerDrag(int pointer, int x, int y) {
        onPointerDragged(pointer, x, y);
    }

    public static void onPointerUp(int pointer, int x, int y) {
        handleTouchMoved(pointer, x, y);
    }
}
