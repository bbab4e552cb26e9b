package collision;

import com.esotericsoftware.spine.Skeleton;

/**
 * AnimatorImpl (the skeleton's bounding boxes) under the name its callers use.
 */
public class ColliderShape extends AnimatorImpl {

    public ColliderShape(Skeleton skeleton) {
        super(skeleton);
    }
}
