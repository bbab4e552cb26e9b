package app.engine;

import app.collections.PlatformService2;

/**
 * Animation ids: an animation is known by the hash of its name, the same id SpineCompat and the
 * game's players use.
 */
public abstract class AnimationIds {
    public static int idOf(String animationName) {
        return PlatformService2.hashString(animationName);
    }
}
