package device;

import app.collections.PreferencesStore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionsConfig;

import firebase2.CrashReporter;

import java.net.URLEncoder;

import util.Prefs;

/**
 * Device services for the extension and game code: threads, stored values, browser and HTTP,
 * connectivity and the device fields sent with server requests. Everything goes through libGDX and
 * the platform handler, so it runs the same with or without the phone's own classes.
 */
public abstract class DeviceUtils {

    /**
     * Store of the values kept outside the cloud-synced game preferences.
     */
    public static final String NON_CLOUD_PREFS = "com.taltavik.non_cloud_prefs";

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the task on the application's main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runTask(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Like runTask; a failure of the task is reported under its name.
     */
    public static void runNamedTask(final String name, final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    reportException(name, e);
                }
            }
        });
    }

    /**
     * A short message for the player; it goes to the application log for durationMs.
     */
    public static void showToast(String message, int durationMs) {
        Gdx.app.log("Toast", message + " (" + durationMs + " ms)");
    }

    /**
     * This build has no help page to open, so the help is reported done at once: onDone runs on
     * the main thread.
     */
    public static void showHelp(Runnable onDone) {
        if (onDone != null) runOnUiThread(onDone);
    }

    public static String getPreference(String key, String defaultValue) {
        return Prefs.getString(key, defaultValue);
    }

    public static String getPreference(String prefsName, String key, String defaultValue) {
        return Gdx.app.getPreferences(prefsName).getString(key, defaultValue);
    }

    public static void savePreference(String key, String value) {
        Prefs.putString(key, value);
    }

    public static void savePreference(String prefsName, String key, String value) {
        Preferences preferences = Gdx.app.getPreferences(prefsName);
        preferences.putString(key, value);
        preferences.flush();
    }

    public static void removePreference(String key) {
        Prefs.remove(key);
    }

    /**
     * gamePrefs true gives the game's own preference store (where its settings such as music
     * live), false the store kept outside cloud sync.
     */
    public static Preferences getPreferences(boolean gamePrefs) {
        if (gamePrefs && PreferencesStore.prefs != null) {
            return PreferencesStore.prefs;
        }
        return Gdx.app.getPreferences(NON_CLOUD_PREFS);
    }

    public static String getStoredString(String key, String defaultValue) {
        return getPreference(key, defaultValue);
    }

    public static void removeStoredValue(String key) {
        removePreference(key);
    }

    /** The phone and this machine's window both open a URL in the browser (Net.openURI). */
    public static boolean canOpenBrowser() {
        return true;
    }

    public static void openBrowser(String url) {
        Gdx.net.openURI(url);
    }

    public static void openUrl(String url) {
        openBrowser(url);
    }

    /**
     * Fire-and-forget request; the answer or failure is only logged.
     */
    public static void sendHttpRequest(final String url, String data, String method) {
        Net.HttpRequest request = new Net.HttpRequest(method);
        request.setUrl(url);
        if (data != null) {
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            request.setContent(data);
        }
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                Gdx.app.log("DeviceUtils", url + " -> " + httpResponse.getStatus().getStatusCode());
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.error("DeviceUtils", url + " failed", t);
            }

            @Override
            public void cancelled() {
                Gdx.app.log("DeviceUtils", url + " cancelled");
            }
        });
    }

    /**
     * Returns a copy of array with extra more empty slots at the end.
     */
    public static Object[] growArray(Object[] array, int extra) {
        Object[] result = new Object[array.length + extra];
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }

    public static boolean isInternetConnected() {
        return GameGDX.instance != null && GameGDX.instance.platformHandler != null && GameGDX.instance.platformHandler.isConnected();
    }

    public static boolean isOnline() {
        return isInternetConnected();
    }

    public static boolean hasInternetConnection() {
        return isInternetConnected();
    }

    /**
     * The machine this runs on has no mobile data, so any connection it has counts as Wi-Fi.
     */
    public static boolean isWiFiConnected() {
        return isInternetConnected();
    }

    public static boolean isOfflineDevice() {
        return !isInternetConnected();
    }

    public static String getAppVersion() {
        return ExtensionsConfig.versionCode;
    }

    public static String getUuid() {
        return GameManager.uuid;
    }

    public static String getDeviceId() {
        return getUuid();
    }

    /**
     * The device fields sent with server requests, as "&key=value" pairs.
     */
    public static String getDeviceInfo() {
        String info = "";
        info += param("appVersion", getAppVersion());
        info += param("deviceUID", getDeviceId());
        if (GameGDX.instance != null && GameGDX.instance.platformHandler != null) {
            info += param("appName", GameGDX.instance.platformHandler.getAppName());
            info += param("deviceModel", GameGDX.instance.platformHandler.getDeviceModel());
        }
        info += param("countryCode", ExtensionsConfig.countryCode);
        return info;
    }

    /**
     * Makes sure the device fields read as query parameters, each pair led by "&".
     */
    public static String formatDeviceInfo(String info) {
        if (info == null || info.isEmpty()) return "";
        return info.startsWith("&") ? info : "&" + info;
    }

    public static String toQueryString(String info) {
        return formatDeviceInfo(info);
    }

    /**
     * Adds the fields of getDeviceInfo that url does not carry yet.
     */
    public static String appendDeviceInfo(String url) {
        String result = url == null ? "" : url;
        String[] pairs = getDeviceInfo().split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].isEmpty()) continue;
            String key = pairs[i].substring(0, pairs[i].indexOf('=') + 1);
            if (!result.contains("&" + key)) result += "&" + pairs[i];
        }
        return result;
    }

    public static String buildQueryPrefix(String deviceId) {
        return param("deviceUID", deviceId) + param("appVersion", getAppVersion());
    }

    private static String param(String key, String value) {
        try {
            return "&" + key + "=" + URLEncoder.encode("" + value, "UTF-8");
        } catch (Exception e) {
            return "&" + key + "=" + value;
        }
    }

    public static void reportException(String where, Throwable error) {
        try {
            CrashReporter.log(where);
            CrashReporter.recordException(error);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
