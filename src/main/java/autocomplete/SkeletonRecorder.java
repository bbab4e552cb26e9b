/*
 * Appends a sampled text log of skeleton state to a shared buffer, one sample every sixth frame.
 * nextFrame must be called once per frame before recordEntry so both see the same frameCount. On a
 * sampled frame it writes a frame header, and each recordEntry that follows writes either a touch
 * line or an @id line, plus the position, scale and bounds lines that GameplayRecorderHandler
 * enables. Skeletons are identified by hashCode, and all state is static and shared.
 */
package autocomplete;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.StringBuilder;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.tools.GameplayRecorderHandler;
import app.collections.PropertyMap;

public abstract class SkeletonRecorder {
    /**
     * Keyed by hashCode, so two skeletons with equal hash codes share one entry.
     */
    public static PropertyMap recordedSkeletons = new PropertyMap();
    public static boolean enabled;
    /**
     * Starts with a #data header line; no method in this class clears it, so it keeps growing.
     */
    public static StringBuilder recordBuffer = new StringBuilder("#data\n");
    public static int frameCount = 0;

    //adds the skeleton to the recorded skeletons, keyed by its hash code
    public static void registerSkeleton(Skeleton skeleton) {
        recordedSkeletons.put(skeleton.hashCode(), skeleton);
    }

    public static void nextFrame() {
        // Counting from 0, frames 6, 12, 18 and so on are sampled; frames 1 to 5 write nothing.
        frameCount++;
        if (frameCount % 6 != 0) //if not the 6th frame, return
            return;
        recordBuffer.append("frame#").append(frameCount).append("\n");
    }

    public static void recordEntry(Skeleton skeleton, Vector32 pos, boolean isPointerEvent) {
        if (frameCount % 6 != 0) //if not the 6th frame, return
            return;
        if (isPointerEvent) {
            if (GameplayRecorderHandler.shouldRecordTouch()) recordTouch((int) pos.x, (int) pos.y);
        } else {
            //register if unregistered
            if (recordedSkeletons.get(skeleton.hashCode()) == null) {
                registerSkeleton(skeleton);
            }
            recordSkeletonId(skeleton);
            if (GameplayRecorderHandler.shouldRecordPosition()) recordPosition(skeleton, pos);
            if (GameplayRecorderHandler.shouldRecordScale()) recordScale(skeleton);
            if (GameplayRecorderHandler.shouldRecordBounds()) recordBounds(skeleton);
        }
    }

    public static void recordBounds(Skeleton skeleton) {
        recordBuffer.append("bounds:");
        SkeletonBounds bounds = new SkeletonBounds();
        bounds.update(skeleton, true);
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int p = 0; p < polygons.size; p++) {
            FloatArray polygon = polygons.get(p);
            for (int i = 0; i < polygon.size; i++) {
                // All polygons' coordinates are cast to int and written comma-terminated on one
                // line, with no separator between polygons, so a triangle and a square give 14
                // numbers back to back.
                recordBuffer.append((int) polygon.items[i]).append(",");
            }
        }
        recordBuffer.append("\n");
    }

    public static void recordSkeletonId(Skeleton skeleton) {
        recordBuffer.append("@").append(skeleton.hashCode()).append("\n");
    }

    public static void recordPosition(Skeleton skeleton, Vector32 pos) {
        // Writes the skeleton's offset from pos, truncated toward zero: a skeleton at 105.7 with
        // pos 100 records 5.
        recordBuffer.append("pos:").append((int) (skeleton.getX() - pos.x)).append(",").append((int) (skeleton.getY() - pos.y)).append("\n");
    }

    public static void recordScale(Skeleton skeleton) {
        // Scale is read from the root bone and written as floats, not truncated.
        recordBuffer.append("scale:").append(skeleton.getRootBone().getScaleX()).append(",").append(skeleton.getRootBone().getScaleY()).append("\n");
    }

    public static void recordTouch(int x, int y) {
        recordBuffer.append("touch:").append(x).append(",").append(y).append("\n");
    }
}
