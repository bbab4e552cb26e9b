package app.collections;

import com.badlogic.gdx.utils.Array;

/**
 * Contract a platform backend implements for device info, lifecycle, logging, storage, sound and
 * ads.
 */
public interface PlatformInterface {

    float getBatteryLevel();

    String getDeviceModel();

    void onStart();

    void onStop();

    int getVersionCode();

    void sendMessage(int message, String data);

    void clearMessages();

    void clearCache();

    void reloadResources();

    /**
     * Takes any Throwable, so callers can pass errors as well as exceptions.
     */
    void logError(String TAG, Throwable error);

    void saveObject(Object object, String name);

    boolean isTablet();

    void setVolume(int volumeID, int level);

    void onBackPressed();

    Object getPreference(String key);

    boolean isSoundEnabled();

    void showAd();

    int getIntValue(String key);

    Array getRecords();

    boolean saveRecord(String tag, ObjectArrayList record, boolean r);

    void hideSplash();

    boolean isConnected();

    void releaseObject(Object object);

    String getAppName();

    /**
     * Asks the player for a line of text, the same request as sendMessage(id, title); the answer
     * comes back through GameGDX.sendEvent(id, text).
     */
    default void showTextInput(int id, String title) {
        sendMessage(id, title);
    }

    default boolean isNetworkAvailable() {
        return isConnected();
    }

    float getDeviceRamGB();

    boolean isNotificationEnabled();

    default boolean isNotificationAllowed() {
        return isNotificationEnabled();
    }

    default boolean isPermissionGranted() {
        return isNotificationEnabled();
    }

    /**
     * False once the system no longer shows the notification permission request.
     */
    boolean canRequestPermission();

    void openNotificationSettings();

    /**
     * True when every level map ships with the app, so none has to be downloaded.
     */
    boolean allMapsAvailable();

    void openUpdatePage();

    void release();

    /**
     * The runnables posted to the render thread that have not run yet.
     */
    Array<Runnable> getQueuedRunnables();

    /**
     * Length of the sound file at path in milliseconds, or -1 if unknown.
     */
    int getSoundDuration(String path);
}
