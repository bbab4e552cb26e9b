/*
 * A message drawn horizontally centred in green at 1.7 scale that fades out over its duration in
 * milliseconds. Position and start time are fixed at construction; drawFrame is called once per
 * frame with a stacking index and reports when the message has expired.
 */
package autocomplete;

import app.collections.PlatformService2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

public class FloatingText {
    public int duration;
    public String text;
    public int x, y, alpha;
    public long startTime;


    public FloatingText(String text, int duration) {
        this.text = text;
        this.duration = duration;
        startTime = PlatformService2.getTimeMillis();
        // Half the text width, scaled by 1.7, is subtracted from the screen centre, which centres
        // the scaled text.
        x = (int) (GameManager.screenWidth / 2 - Bitmap.getTextWidth(text) / 2 * 1.7f);
        y = (int) (GameManager.screenHeight - Bitmap.getFontHeight() * 2 * 1.7f);
        alpha = 255;
    }

    // returns true when the text should be deleted
    public boolean drawFrame(PolygonSpriteBatch batch, int index) {
        long elapsed = PlatformService2.getTimeMillis() - startTime;
        if (elapsed > duration) {
            return true;
        }
        // Each index step offsets the line by one scaled font height, so stacked messages don't
        // overlap.
        Bitmap.drawTextTransformed(batch, text, x, y - Bitmap.getFontHeight() * index * 1.7f, 0, 255, 0, alpha, 1.7f, 0, 0, 0);
        // Alpha is set after drawing, so the first frame is fully opaque; halfway through a 2000
        // ms duration it becomes 127.
        alpha = (int) (255 * (1.0f - elapsed / (float) duration));
        return false;
    }
}
