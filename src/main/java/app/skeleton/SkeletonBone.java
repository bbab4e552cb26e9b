package app.skeleton;

import com.esotericsoftware.spine.Bone;

/**
 * A bone of a SkeletonAsset, read in world coordinates.
 */
public class SkeletonBone {

    public final Bone bone;

    public SkeletonBone(Bone bone) {
        this.bone = bone;
    }

    public float getX() {
        return bone.getWorldX();
    }

    public float getY() {
        return bone.getWorldY();
    }

    public float getScale() {
        return bone.getWorldScaleX();
    }
}
