package app.skeleton;

import app.engine.SkeletonAnimationListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.taltavik.platform.SpineCompat;

/**
 * Plays the animations of a SkeletonAsset on track 0 by id (AnimationIds) and tells its listener
 * when one completes, is interrupted or fires an event.
 */
public class SkeletonAnimator {

    public static final SkeletonMeshRenderer renderer = new SkeletonMeshRenderer();

    public final SkeletonAsset skeleton;
    public final AnimationState state;

    public SkeletonAnimator(final SkeletonAnimationListener listener, SkeletonAsset skeleton) {
        this.skeleton = skeleton;
        this.state = new AnimationState(new AnimationStateData(skeleton.data));
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                listener.animationStateCompleteOfSkeleton(SpineCompat.animationId(entry.getAnimation()));
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
                listener.animationInterruptedOfSkeleton(entry.getTrackIndex(), SpineCompat.animationId(entry.getAnimation()));
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                listener.animationEventOfSkeleton(SpineCompat.animationId(entry.getAnimation()), entry.getTrackTime(), event.getData().getName());
            }
        });
    }

    /** Plays the animation with this id; an id the skeleton lacks changes nothing. */
    public void setAnimation(int animationId, boolean loop) {
        Animation animation = SpineCompat.findAnimation(skeleton.data, animationId);
        if (animation != null) {
            state.setAnimation(0, animation, loop);
        }
    }

    /** The id of the animation on track 0, or -1 when none plays. */
    public int getCurrentAnimation() {
        AnimationState.TrackEntry entry = state.getCurrent(0);
        return entry == null ? -1 : SpineCompat.animationId(entry.getAnimation());
    }

    /** Advances by the frame time and poses the skeleton. */
    public void update() {
        state.update(Gdx.graphics.getDeltaTime());
        state.apply(skeleton.skeleton);
        skeleton.skeleton.updateWorldTransform();
    }

    public static void draw(PolygonSpriteBatch batch, SkeletonAsset skeleton) {
        renderer.draw(batch, skeleton.skeleton);
    }
}
