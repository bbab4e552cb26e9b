package hud;

import app.objects.SkeletonHolder;
import app.objects.SpineAnimationEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The victory pose skeleton of a map (data "victoryClipPose"), left out in lite mode.
 */
public class VictoryClipPoseEntity extends SpineAnimationEntity {

    public VictoryClipPoseEntity(SkeletonHolder skeleton, MapObjectData mapObjectData) {
        super(skeleton, mapObjectData);
    }
}
