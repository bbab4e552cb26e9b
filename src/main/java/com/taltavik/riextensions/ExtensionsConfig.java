package com.taltavik.riextensions;

import analytics.AppsFlyerHelper;

import android.content.Context;

import app.callbacks.ResultListener;
import app.collections.PlatformInterface;
import app.collections2.ObjectMap;
import app.push.PushNotificationManager;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.StandInAd;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import firebase2.FirebaseHelper;
import util.Prefs;

/**
 * Shared state of the extension services (ads, push messages, remote config). The phone's
 * activity and context are kept as plain Objects: only code that runs on the phone casts them, so
 * this class and what reads it load without the phone's classes.
 */
public abstract class ExtensionsConfig {

    /** Result passed to runWhenReady listeners once the services are ready. */
    public static final int READY = 0;

    /** The phone's Activity; null where there is none. */
    public static Object activity;
    /** The phone's Context; null where there is none. */
    public static Object context;

    public static String versionCode = "0";
    public static String countryCode = "NA";
    public static int launchCount;
    public static int sessionCount;
    public static long appStartTime = System.currentTimeMillis();
    public static int appMode;
    public static int configVariant;
    /** Remote config key (and stored copy) of the offline levels list. */
    public static final String offlineLevelsConfigKey = "offlineLevelsConfig";

    public static boolean readyForAds;
    public static boolean appExited;
    public static boolean isAppInForeground;
    public static boolean isTestDevice;
    public static boolean serverSideOnly;

    /** Remote config parameters (remote_config.params), shared with RemoteConfigManager. */
    public static ObjectMap configValues = new ObjectMap();
    /** The remote config answer as fetched. */
    public static JSONObject remoteConfig;
    /** The answer the services read after it was applied (remote_config, remote_asset, isTestDevice). */
    public static JSONObject remoteConfigJson;
    /** Same answer, read for its notification and dialog. */
    public static JSONObject serverResponse;
    /** Same answer, read for its live event section ("event"). */
    public static JSONObject eventJson;
    /** Same answer, read for its ad waterfalls ("ads", "videoAds"). */
    public static JSONObject waterfallJson;
    public static ArrayList dynamicConfigs = new ArrayList();

    public static String firebaseToken;
    public static FirebaseManager firebaseManager = new FirebaseManager();
    /** Set by the platform that registers push tokens with a server. */
    public static NotificationServer notificationServer;
    /** Set by the platform that handles store links. */
    public static MarketLinkHandler marketLinkHandler;

    public static final ArrayList readyListeners = new ArrayList();

    public static void setFirebaseToken(String token) {
        firebaseToken = token;
    }

    /**
     * listener hears READY once the services are ready (at once when they already are).
     */
    public static void runWhenReady(ResultListener listener) {
        synchronized (readyListeners) {
            if (!readyForAds) {
                readyListeners.add(listener);
                return;
            }
        }
        listener.onResult(READY);
    }

    /**
     * Start of the services, called once by the platform before the game builds its first screen.
     * The ad state is set up at once (the game asks for ads while it starts); remote config is
     * then fetched (its notification and dialog are then read on the notification thread) and the
     * ad networks started on a thread of their own, after which the services count as ready.
     */
    public static void initialize(Object activity, PlatformInterface platform) {
        ExtensionsConfig.activity = activity;
        ExtensionsConfig.context = activity;
        appStartTime = System.currentTimeMillis();
        isAppInForeground = true;
        versionCode = "" + platform.getVersionCode();
        String country = Locale.getDefault().getCountry();
        if (country != null && !country.isEmpty()) countryCode = country;
        launchCount = Integer.parseInt(Prefs.getString("ri_launch_count", "0")) + 1;
        Prefs.putString("ri_launch_count", "" + launchCount);
        // every launch starts a new session
        sessionCount = launchCount;

        // On the phone, the game's analytics events go on to Firebase and AppsFlyer (Analytics);
        // no dev key ships with this build.
        if (activity != null) {
            FirebaseHelper.init((Context) activity);
            AppsFlyerHelper.init(null, null, (Context) activity);
            AppsFlyerHelper.start((Context) activity);
        }
        AdManager.reset();
        AdManager.createExecutors();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RemoteConfigManager.fetch();
                PushNotificationManager.startNotificationThread();
                AdManager.loadHardcodedWaterfall();
                AdManager.init();
                setReady();
            }
        }, "RIExtensionsInit").start();
    }

    public static void setReady() {
        ArrayList listeners;
        synchronized (readyListeners) {
            readyForAds = true;
            listeners = new ArrayList(readyListeners);
            readyListeners.clear();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ResultListener) listeners.get(i)).onResult(READY);
        }
    }

    /**
     * The ad networks this build can create. There are no real ad networks here: every network
     * name the waterfalls use is served by StandInAd, which shows nothing and reports its outcome.
     */
    public static class AdNetworks {
        public static final String[] names = {"admob", "admobVideo", "unity", "unityVideo", "chartboost", "serverside"};

        public static void initialize() {
        }

        public static void initializeUnity() {
        }

        public static void setCachingEnabled(boolean enabled) {
        }

        public static void registerImplementations(boolean caching, ObjectMap implementations) {
            for (int i = 0; i < names.length; i++) {
                implementations.put(names[i], StandInAd.class);
            }
        }
    }
}
