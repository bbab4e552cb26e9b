/*
 * Holds one text label and draws it either on a skeleton bone or at fixed coordinates.
 */
package app.sync;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.engine.FontAsset;
import app.skeleton.SkeletonBone;

public class InfoText {
    public String text;
    public SkeletonBone bone;
    public float x;
    public float y;
    public float scale = 1f;

    public InfoText(String text) {
        this.text = text;
    }

    /**
     * Bone-bound text uses the bone's position, and its final size multiplies the label, parent
     * and bone scales.
     */
    public void draw(PolygonSpriteBatch batch, FontAsset font, float parentBoneScale) {
        if (bone != null) {
            font.draw(batch, text, bone.getX(), bone.getY(), scale * parentBoneScale * bone.getScale());
        } else {
            font.draw(batch, text, x, y, scale * parentBoneScale);
        }
    }
}
