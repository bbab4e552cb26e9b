/*
 * Keeps a persisted wallet of offline levels driven by a remote JSON config. load reads the config
 * from remote values, falling back to the stored copy on the first fetch, and parseConfig sets the
 * limits. loadWallet restores the saved count. addLevel credits the wallet after a level and
 * removeLevel spends one, both doing nothing while disabled.
 */
package com.taltavik.newgameproject;

import app.collections.PreferencesStore;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OfflineLevelsConfig {
    // we don't dispose so far (all static variables)
    public static int maxLevelCount;
    public static int incrementPerLevel;
    public static int walletCount;
    public static boolean enabled;
    public static String removeAdsSku = "";
    public static int minLevelForAd = 2;

    public static int getAdCount() {
        return walletCount;
    }

    public static void addLevel() {
        if (!enabled) return;
        // Credit starts at minLevelForAd, but removeLevel charges only above it. With 2, level 2
        // adds a level and never removes one.
        if (LevelManager.getCurrentLevel().getLevelNumber() < minLevelForAd) return;
        walletCount += incrementPerLevel;
        // Capped at maxLevelCount, e.g. 8 plus an increment of 3 with a cap of 10 gives 10; left
        // at the default cap 0, the wallet stays 0.
        if (walletCount >= maxLevelCount) walletCount = maxLevelCount;
        PreferencesStore.putString("numberOfOfflineLevelsInWallet", "" + walletCount);

        System.out.println("offlineLevels: " + walletCount);
    }

    public static void disable() {
        enabled = false;

    }

    public static void removeLevel() {
        if (!enabled) return;
        if (LevelManager.getCurrentLevel().getLevelNumber() <= minLevelForAd) return;
        walletCount--;
        // Never goes below 0, so removing from an empty wallet saves 0.
        if (walletCount <= 0) walletCount = 0;
        PreferencesStore.putString("numberOfOfflineLevelsInWallet", "" + walletCount);
        System.out.println("offlineLevels: " + walletCount);

    }

    public static void parseConfig(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // All values arrive as JSON strings; a missing "enabled" key throws JSONException, while
        // absent optional keys keep their previous values.
        enabled = Boolean.parseBoolean(jsonObject.getString("enabled"));
        if (jsonObject.has("maxOfflineLevelCount")) {
            maxLevelCount = Integer.parseInt(jsonObject.getString("maxOfflineLevelCount"));
        }
        if (jsonObject.has("OfflineLevelCountIncrementPerOnlinePlayedLevel")) {
            incrementPerLevel = Integer.parseInt(jsonObject.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));
        }
        if (jsonObject.has("remove_ads_sku")) {
            removeAdsSku = jsonObject.getString("remove_ads_sku");
        }
        if (jsonObject.has("show_after_level")) {
            minLevelForAd = Integer.parseInt(jsonObject.getString("show_after_level"));
        }

    }

    public static void loadWallet() {
        // A stored value that is not an integer throws NumberFormatException.
        walletCount = Integer.parseInt(PreferencesStore.getString("numberOfOfflineLevelsInWallet", "0"));
    }

    public static void load(boolean firstFetch) {
        try {
            // A non-empty remote value wins and is cached in preferences; the cached copy is used
            // only when firstFetch is true. Parse errors are printed and may leave earlier fields
            // already updated.
            if (RemoteConfigManager.getString(ExtensionsConfig.offlineLevelsConfigKey, null) != null && !RemoteConfigManager.getString(ExtensionsConfig.offlineLevelsConfigKey, null).equalsIgnoreCase("")) {
                parseConfig(RemoteConfigManager.getString(ExtensionsConfig.offlineLevelsConfigKey, null));
                PreferencesStore.putString(ExtensionsConfig.offlineLevelsConfigKey, RemoteConfigManager.getString(ExtensionsConfig.offlineLevelsConfigKey, null));
            } else if (firstFetch && !PreferencesStore.getString(ExtensionsConfig.offlineLevelsConfigKey, "").equals(""))
                parseConfig(PreferencesStore.getString(ExtensionsConfig.offlineLevelsConfigKey, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
