package collision;

import com.esotericsoftware.spine.Skeleton;

/**
 * AnimatorImpl (the skeleton's bounding boxes) under the name its callers use.
 */
public class EntitySelector extends AnimatorImpl {

    public EntitySelector(Skeleton skeleton) {
        super(skeleton);
    }
}
