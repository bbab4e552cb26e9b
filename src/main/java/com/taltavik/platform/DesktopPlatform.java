package com.taltavik.platform;

import app.collections.ObjectArrayList;
import app.collections.PlatformInterface;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.taltavik.riextensions.ExtensionsConfig;
import java.lang.management.ManagementFactory;
import java.util.HashMap;

/**
 * The platform on this machine: a desktop window standing in for the phone the game was made for.
 * It answers as the phone's side would, from what the desktop has: a plugged-in device, the local
 * stand-in services (ads, remote config, push) and the maps shipped in the assets folder.
 */
public class DesktopPlatform implements PlatformInterface {

    /** The release this build is (the code's own version code). */
    public static final int VERSION_CODE = 150;

    private final HashMap<String, Object> objects = new HashMap<>();
    private boolean notificationsEnabled;

    @Override
    public float getBatteryLevel() {
        // Battery percent; a desktop runs on mains power.
        return 100f;
    }

    @Override
    public String getDeviceModel() {
        return System.getProperty("os.name") + " " + System.getProperty("os.arch");
    }

    @Override
    public void onStart() {
        notificationsEnabled = false;
    }

    @Override
    public void onStop() {
        // Init step 1: the platform starts the extension services, then lets GameGDX build its
        // renderer and screens.
        ExtensionsConfig.initialize(null, this);
        GameGDX.initStep = 3;
    }

    @Override
    public int getVersionCode() {
        return VERSION_CODE;
    }

    @Override
    public void sendMessage(final int id, String title) {
        // The LWJGL3 backend has no text input: a small dialog asks for the line, off the game's
        // thread, and the answer goes back on it. Cancel sends nothing.
        new Thread(() -> {
            final String text = javax.swing.JOptionPane.showInputDialog(null, title);
            if (text != null) {
                Gdx.app.postRunnable(() -> GameGDX.instance.sendEvent(id, text));
            }
        }, "text-input").start();
    }

    @Override
    public void clearMessages() {
        objects.clear();
    }

    @Override
    public void clearCache() {
        Bitmap.clearCache();
    }

    @Override
    public void reloadResources() {
        Bitmap.clearCache();
    }

    @Override
    public void logError(String TAG, Throwable error) {
        Gdx.app.error(TAG, String.valueOf(error.getMessage()), error);
    }

    @Override
    public void saveObject(Object object, String name) {
        objects.put(name, object);
    }

    @Override
    public boolean isTablet() {
        return false;
    }

    @Override
    public void setVolume(int volumeID, int level) {
        prefs().putInteger("volume" + volumeID, level).flush();
    }

    @Override
    public void onBackPressed() {
        // The phone's back button is the Escape key here, which reaches the game as a key event.
    }

    @Override
    public Object getPreference(String key) {
        return objects.containsKey(key) ? objects.get(key) : prefs().get().get(key);
    }

    @Override
    public boolean isSoundEnabled() {
        return true;
    }

    @Override
    public void showAd() {
        Gdx.app.log("Platform", "showAd: ads are served by the ad stand-in");
    }

    @Override
    public int getIntValue(String key) {
        return prefs().getInteger(key, 0);
    }

    @Override
    public Array getRecords() {
        Array records = new Array();
        for (Object value : objects.values()) {
            if (value instanceof ObjectArrayList) records.add(value);
        }
        return records;
    }

    @Override
    public boolean saveRecord(String tag, ObjectArrayList record, boolean r) {
        if (!r && objects.containsKey(tag)) return false;
        objects.put(tag, record);
        return true;
    }

    @Override
    public void hideSplash() {
        // The window shows no native splash image.
    }

    @Override
    public boolean isConnected() {
        // The services the game reaches on this machine are local stand-ins.
        return true;
    }

    @Override
    public void releaseObject(Object object) {
        objects.values().remove(object);
    }

    @Override
    public String getAppName() {
        return "cooking-game";
    }

    @Override
    public float getDeviceRamGB() {
        long bytes = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        return bytes / (1024f * 1024f * 1024f);
    }

    @Override
    public boolean isNotificationEnabled() {
        return notificationsEnabled;
    }

    @Override
    public boolean canRequestPermission() {
        return !notificationsEnabled;
    }

    @Override
    public void openNotificationSettings() {
        Gdx.app.log("Platform", "notification settings: this machine has none to open");
    }

    @Override
    public boolean allMapsAvailable() {
        // Every level map ships in the assets folder.
        return true;
    }

    @Override
    public void openUpdatePage() {
        Gdx.app.log("Platform", "update page: no store on this machine");
    }

    @Override
    public void release() {
        Gdx.app.exit();
    }

    @Override
    public Array<Runnable> getQueuedRunnables() {
        return PhoneApplication.getQueuedRunnables();
    }

    /** Unknown (-1), as the interface allows: libGDX gives no sound's length. */
    @Override
    public int getSoundDuration(String path) {
        return -1;
    }

    private static Preferences prefs() {
        return Gdx.app.getPreferences("platform");
    }
}
