package app.skeleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * A Spine skeleton loaded from a folder (skeleton.atlas with skeleton.json or skeleton.skel) at a
 * scale, with the one skeleton instance that is shown.
 */
public class SkeletonAsset {

    public final TextureAtlas atlas;
    public final SkeletonData data;
    public final Skeleton skeleton;

    public SkeletonAsset(String folder, float scale) {
        atlas = new TextureAtlas(Gdx.files.internal(folder + "/skeleton.atlas"));
        FileHandle json = Gdx.files.internal(folder + "/skeleton.json");
        if (json.exists()) {
            SkeletonJson reader = new SkeletonJson(atlas);
            reader.setScale(scale);
            data = reader.readSkeletonData(json);
        } else {
            SkeletonBinary reader = new SkeletonBinary(atlas);
            reader.setScale(scale);
            data = reader.readSkeletonData(Gdx.files.internal(folder + "/skeleton.skel"));
        }
        skeleton = new Skeleton(data);
    }

    public void setX(float x) {
        skeleton.setX(x);
    }

    public void setY(float y) {
        skeleton.setY(y);
    }

    /** The named bone, or null when the skeleton has none of that name. */
    public SkeletonBone findBone(String name) {
        Bone bone = skeleton.findBone(name);
        return bone == null ? null : new SkeletonBone(bone);
    }

    public void dispose() {
        atlas.dispose();
    }
}
