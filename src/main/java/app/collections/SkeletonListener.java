/*
 * Receives skeleton animation callbacks for interruptions, completions and named events at a track
 * time.
 */
package app.collections;

public interface SkeletonListener {
    void animationInterruptedOfSkeleton(int index, int killedByAnimation);

    void animationStateCompleteOfSkeleton(int animationId);

    void animationEventOfSkeleton(int trackIndex, float time, final String name);
}
