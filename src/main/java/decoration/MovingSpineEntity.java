package decoration;

import app.objects.SkeletonHolder;
import app.objects.SpineAnimationEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A skeleton decoration of subType "moving": it is updated every frame (GameMap lists it in
 * entityList) so that it follows its path.
 */
public class MovingSpineEntity extends SpineAnimationEntity {

    public MovingSpineEntity(SkeletonHolder skeleton, MapObjectData mapObjectData) {
        super(skeleton, mapObjectData);
    }
}
