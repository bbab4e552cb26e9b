/*
 * Caches Spine bones per comma-separated name list: spawnDebris resolves each name on the
 * animation's skeleton and stores the Bone array in pool under the unsplit string, which
 * removeDebris later reads back.
 */
package debris;

import app.collections.PropertyMap;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimationController;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.debrisEngine.Debris;

public class DebrisManager {
    public PropertyMap pool = new PropertyMap();

    public DebrisManager() {
        Debris.initDebrisPool();
    }

    public void spawnDebris(String bones, AnimationController anim) {
        String[] boneNames = GameUtils.splitByDelimiter(bones, ",");
        // usesFullBoneSet always returns true, so "a,b,c" yields three bones and the halving
        // branch is never used.
        int count = usesFullBoneSet() ? boneNames.length : boneNames.length / 2;

        Bone[] slots = new Bone[count];
        for (int i = 0; i < count; i++) {
            slots[i] = anim.skeletonBridge.skeleton.findBone(boneNames[i]);
        }

        pool.put(bones, slots);
    }

    public void removeDebris(String bones, AnimationController anim) {
        // The key must be the exact string passed to spawnDebris, spacing included.
        Bone[] slots = (Bone[]) pool.get(bones);
        for (Bone slot : slots) {
            anim.skeletonBridge.skeletonPath.replace("skeleton", "debris/");

            anim.skeletonBridge.skeleton.findSlot(slot.getData().getName()).getAttachment().getName();
        }
    }

    public final boolean usesFullBoneSet() {
        return true;
    }
}
