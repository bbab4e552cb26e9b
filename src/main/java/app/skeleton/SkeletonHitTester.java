package app.skeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.platform.Bitmap;

/**
 * Finds which bounding box of a SkeletonAsset a point falls in (e.g. "button1_box").
 */
public class SkeletonHitTester {

    public final SkeletonAsset skeleton;
    public final SkeletonBounds bounds = new SkeletonBounds();

    public SkeletonHitTester(SkeletonAsset skeleton) {
        this.skeleton = skeleton;
        update();
    }

    /** Takes the boxes from the skeleton's current pose. */
    public void update() {
        bounds.update(skeleton.skeleton, true);
    }

    /** The name of the box holding the point, or "" when none does. */
    public String hitTest(float x, float y) {
        if (!bounds.aabbContainsPoint(x, y)) return "";
        BoundingBoxAttachment box = bounds.containsPoint(x, y);
        return box == null ? "" : box.getName();
    }

    /** With show on, marks each box corner with a small square. */
    public void drawDebug(PolygonSpriteBatch batch, boolean show) {
        if (!show) return;
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int p = 0; p < polygons.size; p++) {
            FloatArray polygon = polygons.get(p);
            for (int i = 0; i + 1 < polygon.size; i += 2) {
                Bitmap.drawPixel(batch, polygon.items[i] - 2, polygon.items[i + 1] - 2, 4, 4, 255, 0, 0, 255);
            }
        }
    }
}
