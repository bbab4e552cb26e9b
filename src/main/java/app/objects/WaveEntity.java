/*
 * An AnimationEntity with a fixed ID whose update test also asks related objects.
 */
package app.objects;

import com.taltavik.gamemanager.Bounds;
import com.taltavik.newgameproject.MapObjectData;

public class WaveEntity extends AnimationEntity {

    public WaveEntity(MapObjectData mapObjectData) {
        super(mapObjectData);
        ID = 99915;
    }

    @Override
    public boolean shouldUpdateObject(Bounds cameraBounds) {
        // A set parentWave always updates. Otherwise the result is true if any check passes: the
        // parent's own test unless its ID is -1, the path only when the parent failed, the
        // timeline entity whenever a manager exists, and the bounds only when all of those failed.
        if (parentWave != null) {
            return true;
        }
        boolean shouldUpdate = false;
        if (parent.ID != -1) {
            shouldUpdate = parent.shouldUpdateObject(cameraBounds);
        }
        boolean isPathInsideScreen = false;
        if (!shouldUpdate && pathWay != null) isPathInsideScreen = isPathInMap(cameraBounds);
        boolean isTimelineObject = false;
        if (currentEntityTimeLineManager != null) {
            isTimelineObject = currentEntityTimeLineManager.entity.shouldUpdateObject(cameraBounds);
        }
        boolean areBoundsInsideRect = false;
        if (!shouldUpdate && !isPathInsideScreen && !isTimelineObject)
            areBoundsInsideRect = areObjectBoundsInsideRect(cameraBounds);

        return !(!shouldUpdate && !isPathInsideScreen && !isTimelineObject && !areBoundsInsideRect);
    }
}
