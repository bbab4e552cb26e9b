package overlay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEvent;

/**
 * A popup that takes all input while it shows, above the canvas and its listeners.
 */
public class ModalOverlay {
    public static GameEvent current;

    public static boolean isShowing() {
        return current != null;
    }

    public static void paint(PolygonSpriteBatch batch) {
        if (current != null) {
            current.drawSprites(batch);
        }
    }

    /** Whether the key was taken by the overlay. */
    public static boolean onKeyDown(int keyCode) {
        return current != null && current.onKeyDown(keyCode);
    }

    public static boolean onKeyUp(int keyCode) {
        return current != null && current.onKeyUp(keyCode);
    }

    public static boolean onPointerPressed(int pointer, int x, int y) {
        return current != null && current.onTouchPressed(pointer, x, y);
    }

    public static boolean onPointerReleased(int pointer, int x, int y) {
        return current != null && current.onTouchReleased(pointer, x, y);
    }
}
