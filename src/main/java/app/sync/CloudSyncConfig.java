package app.sync;

/**
 * Address of the progress sync server: the setting "cloudsync.url" (none by default, so nothing
 * is sent until one is given).
 */
public abstract class CloudSyncConfig {
    public static String url = System.getProperty("cloudsync.url", "");
}
