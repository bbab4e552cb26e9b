package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.platform.Bitmap;

/**
 * Draws text centred on a bone, raised or lowered by yOffset and scaled by the bone's getScaleX().
 */
public class BoneLabel {
    public float barScale;
    public Bone anchor;
    public String label;
    public BitmapFont font;
    public float yOffset;
    public boolean showBar;
    /** Scale used by draw, and the label's shift along x from the bone. */
    public float scale = 1f;
    public float offsetX;

    public void draw(PolygonSpriteBatch batch) {
        drawScaled(batch, scale);
    }

    public void drawScaled(PolygonSpriteBatch batch, float s) {
        float y;
        if (anchor == null) {
            return;
        }
        y = anchor.getWorldY() + yOffset;
        if (anchor != null && font != null && label != null) {
            font.drawCentered(batch, label, anchor.getWorldX() + offsetX, y, s * anchor.getScaleX());
        }
        if (showBar) {
            // red line under the label, scaled from the label's width
            int w = (int) (font.getWidth(label) * s * anchor.getScaleX());
            w *= barScale;
            Bitmap.drawLine(batch, anchor.getWorldX() - w / 2, y, anchor.getWorldX() + w / 2, y, 2, 255, 0, 0, 255);
        }
    }
}
