/*
 * Keeps the current touch's path: a touch down restarts it at the touch point, drags add points
 * while touching, lifting clears it, and the overlay draws each point as a square.
 */
package autocomplete;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

import java.util.ArrayList;

/**
 * The "Gestures" window: marks where the current touch went down and the path it is dragged
 * along, until it is lifted.
 */
public class GesturesWindow extends DebugWindow {

    public static GesturesWindow instance;

    public final ArrayList path = new ArrayList();
    public boolean touching;

    public static GesturesWindow getInstance() {
        if (instance == null) {
            instance = new GesturesWindow();
        }
        return instance;
    }

    /**
     * The hooks are synchronized on the window, so the overlay's loop over path never runs while a
     * touch hook is changing the list.
     */
    @Override
    public synchronized void onTouchDown(int pointer, int x, int y) {
        path.clear();
        path.add(new int[]{x, y});
        touching = true;
    }

    @Override
    public synchronized void onTouchDragged(int pointer, int x, int y) {
        if (touching) path.add(new int[]{x, y});
    }

    @Override
    public synchronized void onTouchUp(int pointer, int x, int y) {
        touching = false;
        path.clear();
    }

    @Override
    public synchronized void renderOverlay(PolygonSpriteBatch batch) {
        for (int i = 0; i < path.size(); i++) {
            int[] p = (int[]) path.get(i);
            // The start point gets a 12-wide square and the rest 6; subtracting size / 2 centers
            // it, e.g. a start at (100, 50) draws from (94, 44).
            int size = i == 0 ? 12 : 6;
            Bitmap.drawPixel(batch, p[0] - size / 2, p[1] - size / 2, size, size, 255, 0, 255, 255);
        }
    }
}
