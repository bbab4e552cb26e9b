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

    void flushLog();

    boolean isConnected();

    void releaseObject(Object object);

    String getAppName();
}
