package com.taltavik.newgameproject;

/**
 * Names of the remote config keys that are read at more than one place.
 */
public abstract class RemoteConfigKeys {
    /** Number of downloaded bundles kept cached (GameSettings.levelsBufferSize). */
    public static final String levelsBufferKey = "levelsBufferSize";
    /** Number of following bundles preloaded with each bundle (BundleManager.preloadChunkSize). */
    public static final String preloadChunkSizeKey = "preloadChunkSize";
}
