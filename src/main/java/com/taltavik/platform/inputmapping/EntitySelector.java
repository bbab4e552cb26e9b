/*
 * Turns keyboard and controller events into key events for GameManager, holding for each action a
 * list of keys and one controller input. Controller buttons and stick directions are matched to
 * their action and sent as that action's first key through onKeyDown and onKeyUp, so they follow
 * the keyboard's path, rebinding included. Stick movement is only stored by onAxisMoved; update()
 * must be called each frame to turn it into presses and releases.
 */
package com.taltavik.platform.inputmapping;

import app.entity.KeyBindButton;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.taltavik.gamemanager.GameManager;

import java.util.EnumMap;

/**
 * Routes keyboard and controller input to GameManager. Keys go on as they are (Escape and the
 * Android back key as the back key); controller buttons and the left stick become the keys bound
 * to the same actions. An action can be re-bound to the next key pressed (mapAction).
 */
public class EntitySelector {
    /**
     * A stick direction counts as held past half deflection.
     */
    private static final float STICK_THRESHOLD = 0.5f;
    private final GameManager manager;
    private final EnumMap<AG2Action, IntArray> keyBindings = new EnumMap<>(AG2Action.class);
    private final EnumMap<AG2Action, XboxMapping.AxisInput> controllerBindings = new EnumMap<>(AG2Action.class);
    /**
     * Last pressed state of each stick direction, so update() sends only changes.
     */
    private final ObjectMap<XboxMapping.AxisInput, Boolean> stickState = new ObjectMap<>();
    private float stickX, stickY;
    /**
     * Action waiting for a key from mapAction; while set, the next key down rebinds instead of
     * reaching the game.
     */
    private AG2Action pendingAction;

    public EntitySelector(GameManager manager) {
        this.manager = manager;
        bind(AG2Action.RIGHT, Input.Keys.RIGHT, Input.Keys.D);
        bind(AG2Action.LEFT, Input.Keys.LEFT, Input.Keys.A);
        bind(AG2Action.UP, Input.Keys.UP, Input.Keys.W);
        bind(AG2Action.DOWN, Input.Keys.DOWN, Input.Keys.S);
        bind(AG2Action.SHOOT, Input.Keys.J);
        bind(AG2Action.JUMP, Input.Keys.SPACE);
        bind(AG2Action.THROW, Input.Keys.K);
        bind(AG2Action.STOP_PLAYER, Input.Keys.L);
        bind(AG2Action.CHARGE_GUN, Input.Keys.I);
        controllerBindings.put(AG2Action.RIGHT, XboxMapping.AxisInput.LEFT_STICK_RIGHT);
        controllerBindings.put(AG2Action.LEFT, XboxMapping.AxisInput.LEFT_STICK_LEFT);
        controllerBindings.put(AG2Action.UP, XboxMapping.AxisInput.LEFT_STICK_UP);
        controllerBindings.put(AG2Action.DOWN, XboxMapping.AxisInput.LEFT_STICK_DOWN);
        controllerBindings.put(AG2Action.SHOOT, XboxMapping.AxisInput.X);
        controllerBindings.put(AG2Action.JUMP, XboxMapping.AxisInput.A);
        controllerBindings.put(AG2Action.THROW, XboxMapping.AxisInput.B);
        controllerBindings.put(AG2Action.STOP_PLAYER, XboxMapping.AxisInput.LB);
        controllerBindings.put(AG2Action.CHARGE_GUN, XboxMapping.AxisInput.RB);
    }

    /**
     * Replaces the action's whole key list, so rebinding RIGHT to E drops both RIGHT and D.
     */
    private void bind(AG2Action action, int... keys) {
        keyBindings.put(action, new IntArray(keys));
    }

    /** The next key pressed becomes the action's key (the button asked for it). */
    public void mapAction(AG2Action action, KeyBindButton button) {
        pendingAction = action;
    }

    /** The names of the keys bound to the action, comma separated. */
    public String getKeyboardKeyName(AG2Action action) {
        IntArray keys = keyBindings.get(action);
        StringBuilder names = new StringBuilder();
        for (int i = 0; keys != null && i < keys.size; i++) {
            if (i > 0) {
                names.append(',');
            }
            names.append(Input.Keys.toString(keys.get(i)));
        }
        return names.toString();
    }

    public String getControllerKeyName(AG2Action action) {
        XboxMapping.AxisInput input = controllerBindings.get(action);
        return input == null ? "" : input.name();
    }

    public void onKeyDown(int keyCode) {
        if (pendingAction != null) {
            // The key is not passed to the game; controller buttons arrive here as keys too, so a
            // button pressed while waiting binds its mapped key to the pending action.
            bind(pendingAction, keyCode);
            pendingAction = null;
            InputMapper.setEnabled(true);
            return;
        }
        manager.onKeyDown(keyCode, 0);
    }

    public void onKeyUp(int keyCode) {
        manager.onKeyUp(keyCode, 0);
        // Escape and the Android back key send their key up first and then the back action.
        if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK) {
            manager.onBackKey();
        }
    }

    /**
     * Finds the action bound to the input and returns its first key, or -1 when no action uses the
     * input or the action has no keys; button A maps to JUMP and so to SPACE.
     */
    private int keyFor(XboxMapping.AxisInput input) {
        for (AG2Action action : AG2Action.values()) {
            if (controllerBindings.get(action) == input) {
                IntArray keys = keyBindings.get(action);
                return keys != null && keys.size > 0 ? keys.get(0) : -1;
            }
        }
        return -1;
    }

    public void onButtonDown(Controller controller, int buttonCode) {
        // The back button does nothing on press and acts once on release.
        if (buttonCode == XboxMapping.AxisInput.BACK.ordinal()) {
            return;
        }
        // Button codes are read as AxisInput ordinals; codes outside BUTTONS are ignored.
        if (buttonCode >= 0 && buttonCode < XboxMapping.BUTTONS.length) {
            int key = keyFor(XboxMapping.AxisInput.values()[buttonCode]);
            if (key != -1) {
                onKeyDown(key);
            }
        }
    }

    public void onButtonUp(Controller controller, int buttonCode) {
        if (buttonCode == XboxMapping.AxisInput.BACK.ordinal()) {
            manager.onBackKey();
            return;
        }
        if (buttonCode >= 0 && buttonCode < XboxMapping.BUTTONS.length) {
            int key = keyFor(XboxMapping.AxisInput.values()[buttonCode]);
            if (key != -1) {
                onKeyUp(key);
            }
        }
    }

    /** Axis 0 and 1 are the left stick; update() turns its position into key presses. */
    public void onAxisMoved(Controller controller, int axisCode, float value) {
        if (axisCode == 0) {
            stickX = value;
        } else if (axisCode == 1) {
            stickY = value;
        }
    }

    public void update() {
        stick(XboxMapping.AxisInput.LEFT_STICK_LEFT, stickX < -STICK_THRESHOLD);
        stick(XboxMapping.AxisInput.LEFT_STICK_RIGHT, stickX > STICK_THRESHOLD);
        // Negative y counts as up, so a stick y of -0.7 holds UP and a later 0.2 releases it.
        stick(XboxMapping.AxisInput.LEFT_STICK_UP, stickY < -STICK_THRESHOLD);
        stick(XboxMapping.AxisInput.LEFT_STICK_DOWN, stickY > STICK_THRESHOLD);
    }

    private void stick(XboxMapping.AxisInput direction, boolean pressed) {
        boolean wasPressed = stickState.get(direction, false);
        // A stick held at -0.7 for many frames sends one key down and, once back inside the
        // threshold, one key up; the state is stored even when no key is bound.
        if (pressed == wasPressed) {
            return;
        }
        stickState.put(direction, pressed);
        int key = keyFor(direction);
        if (key == -1) {
            return;
        }
        if (pressed) {
            onKeyDown(key);
        } else {
            onKeyUp(key);
        }
    }
}
