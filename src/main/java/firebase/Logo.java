package firebase;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * An image queued in DrawQueue, drawn at its position.
 */
public class Logo {

    public Bitmap image;
    public float x;
    public float y;

    public Logo(Bitmap image, float x, float y) {
        this.image = image;
        this.x = x;
        this.y = y;
    }

    public void draw(PolygonSpriteBatch ps) {
        Bitmap.drawBitmap(ps, image, x, y);
    }
}
