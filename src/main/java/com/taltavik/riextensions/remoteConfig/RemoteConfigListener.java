package com.taltavik.riextensions.remoteConfig;

/**
 * Hears when remote config values arrive (fetched) or arrive again (refetched).
 */
public interface RemoteConfigListener {
    void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState remoteConfigState);
}
