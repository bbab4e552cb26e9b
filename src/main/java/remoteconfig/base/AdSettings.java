package remoteconfig.base;

import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

/**
 * Ad behaviour switches, read from the remote config parameters of the same names (each "true"
 * or "false"; a missing one is off). The instance is built on first use and again after each
 * remote config answer.
 */
public class AdSettings {

    public static AdSettings instance;

    public boolean sendTokenToServer;
    public boolean muteMusicDuringAds;
    public boolean shutdownExecutorsOnClear;
    public boolean downloadOneAdAtATime;
    public boolean retryOnReconnect;
    public boolean unityInit;

    public AdSettings() {
        sendTokenToServer = flag("sendTokenToServer");
        muteMusicDuringAds = flag("muteMusicDuringAds");
        shutdownExecutorsOnClear = flag("shutdownExecutorsOnClear");
        downloadOneAdAtATime = flag("downloadOneAdAtATime");
        retryOnReconnect = flag("retryOnReconnect");
        unityInit = flag("unityInit");
    }

    private static boolean flag(String key) {
        return Boolean.parseBoolean(RemoteConfigManager.getString(key, "false"));
    }

    public static synchronized AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings();
        }
        return instance;
    }

    public static synchronized void reload() {
        instance = new AdSettings();
    }

    public boolean isRetryOnReconnectEnabled() {
        return retryOnReconnect;
    }

    public boolean isUnityInitEnabled() {
        return unityInit;
    }
}
