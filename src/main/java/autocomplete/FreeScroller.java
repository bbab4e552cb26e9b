package autocomplete;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;

/**
 * The "Free Scroller" window: dragging moves the map camera by hand. While a drag is on
 * (dragging) the camera controller leaves the camera alone. Only drags arriving on the game's
 * main thread (setMainThreadId) move the camera, the thread that owns it.
 */
public class FreeScroller extends DebugWindow {

    public static FreeScroller instance;
    public static boolean dragging;
    public static long mainThreadId;

    public int lastX, lastY;

    public static FreeScroller getInstance() {
        if (instance == null) {
            instance = new FreeScroller();
        }
        return instance;
    }

    public static void setMainThreadId(long threadId) {
        mainThreadId = threadId;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        lastX = x;
        lastY = y;
        dragging = true;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (mainThreadId != 0 && Thread.currentThread().getId() != mainThreadId) return;
        if (GameMap.getInstance() != null && GameMap.cameraOffset != null) {
            float scale = GameManager.screenManager.getScale();
            GameMap.cameraOffset.x -= (x - lastX) / scale;
            GameMap.cameraOffset.y -= (y - lastY) / scale;
        }
        lastX = x;
        lastY = y;
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        dragging = false;
    }

    @Override
    public void onClose(String text) {
        dragging = false;
    }
}
