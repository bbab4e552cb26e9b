package app.cheats;

import autocomplete.DebugView;

/**
 * Debug input seen by gameplay while debugging: the last key pressed and the last point dragged
 * with no screen open, shown as debug values.
 */
public class CheatInput {
    public static int lastKey = -1;
    public static int lastPointer = -1;
    public static int lastX, lastY;

    public static void keyPressed(int keycode) {
        lastKey = keycode;
        DebugView.setDebugValue("cheatKey", keycode);
    }

    public static void touchDragged(int pointer, int x, int y) {
        lastPointer = pointer;
        lastX = x;
        lastY = y;
        DebugView.setDebugValue("cheatTouchX", x);
        DebugView.setDebugValue("cheatTouchY", y);
    }
}
