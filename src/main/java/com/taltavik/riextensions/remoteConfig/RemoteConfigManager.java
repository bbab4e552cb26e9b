package com.taltavik.riextensions.remoteConfig;

import app.collections2.ObjectMap;
import app.utils.Logger;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;

import remoteconfig.RemoteConfigFetcher;
import remoteconfig.base.AdSettings;

/**
 * Remote config of the game and the extension services. The answer lands in
 * ExtensionsConfig.remoteConfig; loadRemoteConfig copies its remote_config.params into the
 * config values, applyRemoteConfig makes the answer current and tells the registered listeners.
 * On this machine the answer comes from a local file (the setting "remoteconfig.file", by default
 * remote_config.json in the assets).
 */
public abstract class RemoteConfigManager {

    public enum RemoteConfigState {
        fetched, refetched
    }

    public static final String FILE_SETTING = "remoteconfig.file";

    public static final ArrayList listeners = new ArrayList();
    /** null until the first answer was applied. */
    public static RemoteConfigState state;
    public static RemoteConfigFetcher fetcher = new RemoteConfigFetcher();

    /**
     * A listener registered after an answer was applied hears of it at once.
     */
    public static void register(RemoteConfigListener listener) {
        RemoteConfigState current;
        synchronized (listeners) {
            listeners.add(listener);
            current = state;
        }
        if (current != null) notifyListener(listener, current);
    }

    /**
     * Reads the answer from the local file and applies it. A missing or unreadable file gives an
     * empty answer, so the game starts on its own defaults.
     */
    public static void fetch() {
        JSONObject answer = new JSONObject();
        String path = System.getProperty(FILE_SETTING, "remote_config.json");
        try {
            String text;
            if (Gdx.files.internal(path).exists()) {
                text = Gdx.files.internal(path).readString("UTF-8");
            } else {
                text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            }
            answer = new JSONObject(text);
        } catch (Exception e) {
            Logger.error("RemoteConfigManager->fetch " + path, e);
        }
        ExtensionsConfig.remoteConfig = answer;
        if (answer.optBoolean("isTestDevice", false)) ExtensionsConfig.isTestDevice = true;
        loadRemoteConfig();
        applyRemoteConfig();
        DynamicConfigManager.processConfig(answer);
    }

    public static void loadRemoteConfig() {
        fetcher.onConfigReceived(ExtensionsConfig.remoteConfig, ExtensionsConfig.configValues);
    }

    /**
     * The first call reports fetched, later ones refetched.
     */
    public static void applyRemoteConfig() {
        JSONObject answer = ExtensionsConfig.remoteConfig;
        ExtensionsConfig.remoteConfigJson = answer;
        ExtensionsConfig.serverResponse = answer;
        ExtensionsConfig.eventJson = answer;
        ExtensionsConfig.waterfallJson = answer;
        if (answer != null && answer.has("countryCode")) {
            ExtensionsConfig.countryCode = answer.optString("countryCode", ExtensionsConfig.countryCode);
        }
        ExtensionsConfig.appMode = getInt("appMode", ExtensionsConfig.appMode);
        ExtensionsConfig.configVariant = getInt("configVariant", ExtensionsConfig.configVariant);
        ExtensionsConfig.serverSideOnly = Boolean.parseBoolean(getString("serverSideOnly", "" + ExtensionsConfig.serverSideOnly));
        AdSettings.reload();

        ArrayList current;
        RemoteConfigState newState;
        synchronized (listeners) {
            newState = state == null ? RemoteConfigState.fetched : RemoteConfigState.refetched;
            state = newState;
            current = new ArrayList(listeners);
        }
        for (int i = 0; i < current.size(); i++) {
            notifyListener((RemoteConfigListener) current.get(i), newState);
        }
    }

    /**
     * Listeners hear on the game's thread.
     */
    private static void notifyListener(final RemoteConfigListener listener, final RemoteConfigState newState) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.onRemoteConfigUpdated(newState);
            }
        });
    }

    public static ObjectMap getConfigValues() {
        return ExtensionsConfig.configValues;
    }

    public static String getString(String key, String defaultValue) {
        Object value = ExtensionsConfig.configValues.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public static String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    private static int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key, "" + defaultValue).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
