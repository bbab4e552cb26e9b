package autocomplete;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * The "Ruler" window: drag on screen to measure; shows the distance and the x and y spans between
 * where the drag started and where it is.
 */
public class RulerWindow extends DebugWindow {

    public static RulerWindow instance;

    public int startX, startY, endX, endY;
    public boolean measuring;

    public static RulerWindow getInstance() {
        if (instance == null) {
            instance = new RulerWindow();
        }
        return instance;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        startX = endX = x;
        startY = endY = y;
        measuring = true;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        endX = x;
        endY = y;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (!measuring) return;
        int dx = endX - startX;
        int dy = endY - startY;
        Bitmap.drawPixel(batch, Math.min(startX, endX), startY, Math.abs(dx), 2, 255, 255, 0, 255);
        Bitmap.drawPixel(batch, endX, Math.min(startY, endY), 2, Math.abs(dy), 255, 255, 0, 255);
        String text = "d=" + Math.round(Math.sqrt(dx * dx + dy * dy)) + " dx=" + dx + " dy=" + dy;
        Bitmap.drawText(batch, text, endX + 10, endY + 10, 255, 255, 0, 255);
    }
}
