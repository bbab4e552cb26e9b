package app.engine;

/**
 * Hears what a SkeletonAnimator plays. Ids are AnimationIds ids.
 */
public interface SkeletonAnimationListener {
    void animationEventOfSkeleton(int animationId, float trackTime, String eventName);

    void animationInterruptedOfSkeleton(int trackIndex, int animationId);

    void animationStateCompleteOfSkeleton(int animationId);
}
