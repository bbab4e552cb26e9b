package app.unlockable;

import app.entity.ActionButton;
import app.objects.SkeletonHolder;
import com.taltavik.newgameproject.MapObjectData;

/**
 * An action button that unlocks a shop item; its info panel rows sit higher for items of
 * difficulty 1 (UnlockInfoPanel).
 */
public class UnlockableEntity extends ActionButton {
    public UnlockableEntity(SkeletonHolder skeletonHolder, MapObjectData mapObjectData, int type, int id) {
        super(skeletonHolder, mapObjectData, type, id);
    }
}
