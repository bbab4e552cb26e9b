/*
 * Caches and shows interstitial, video and other ads for named spots, with all state held in
 * static fields shared by the download, show and event threads. A download request (downloadSpot,
 * cacheAd, refreshSpot) puts an in-progress marker in cachedAds for the spot. downloadAd then
 * walks the spot's waterfall of CachedCount entries twice: first under the per-entry cache
 * counters, then retrying the entries those counters skipped, with each entry loaded on its own
 * thread under a timeout. A filled ad replaces the marker; showAd applies the disable flag and
 * time gaps, then showCachedAd removes the ad and starts it on the UI thread. Listener callbacks
 * and analytics events report each step, and spots that fail while offline can be retried when a
 * network returns.
 */
package com.taltavik.riextensions.admanager;

import app.timing.CachedCount;
import app.timing.Lifecycle;
import app.timing.Stopwatch;
import app.timing.TimerEntry;

import analytics.Analytics;

import app.collections2.ObjectList;
import app.collections2.ObjectMap;

import lifecycle.AdSessionTracker;

import remoteconfig.base.AdSettings;

import com.taltavik.riextensions.ExtensionsConfig;

import device.DeviceUtils;
import app.utils.Logger;
import util.Prefs;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.github.anrwatchdog.EventLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly; being abstract only stops it from
 * being constructed.
 */
public abstract class AdManager {

   /**
    * Receives the ad lifecycle callbacks: onMessage when a spot's ad is cached, onEvent when its
    * download fails, onResume when an ad is shown, onStop after a show ends, is skipped or is
    * refused, onStart on a skip, onFinish on dismissal and onPause on cancellation. May be null,
    * and every call site checks for that.
    */
   public static Lifecycle adListener;
    /**
     * Kind of the ad being shown; only interstitialAd and video move lastAdTime, so setting others
     * before ending a show keeps the interval timer where it was.
     */
    public enum AdType {
        interstitialAd,video, others;

        /**
         * Builds a new array on every call.
         */
        public static AdType[] allTypes() {
            return new AdType[]{interstitialAd, video, others};
        }
    }
    /**
     * Set by init() even when parsing the waterfall fails, and cleared by reset(); download
     * threads sleep in one-second steps until both this and ExtensionsConfig.readyForAds are true.
     */
    public static boolean initialized;
    /**
     * True blocks downloads of non-video spots and shows of start, middle, end and nativeAd spots.
     * loadHardcodedWaterfall reads it from the DisableAdsRIExtension preference, which the enable
     * and disable methods write.
     */
    public static boolean adsDisabled;
    /**
     * Spot name to either an empty String, meaning a download is in progress, or a Stopwatch
     * holding a ready ad; a missing key means neither. hasCachedAd and isDownloadInProgress read
     * this encoding, and downloaders put the marker before loading so a second request for the
     * same spot returns early.
     */
    public static ObjectMap cachedAds;
    /**
     * Spot name to its CachedCount[] waterfall, tried in array order by downloadWaterfall.
     */
    public static ObjectMap waterfalls;
    /**
     * Network key (a CachedCount keyPrefix) to the Class that instantiateAd constructs by
     * reflection; filled by startAdCaching.
     */
    public static ObjectMap adImplementations;

    /**
     * Waterfall shared by every spot whose name starts with video; downloadAd copies the array but
     * not its entries, so counter and flag changes persist here.
     */
    public static CachedCount[] videoAdConfigs;
    /**
     * Passed to the networks when startAdCaching registers implementations; setCachingEnabled
     * changes it only after the networks accept the new value.
     */
    public static boolean cachingEnabled = true;
    /**
     * Wall-clock milliseconds of the last interstitial or video ad; 0 until then, so the first gap
     * showAd computes is the whole time since the epoch.
     */
    public static long lastAdTime;

    public static AdType currentAdType;
    /**
     * Minimum seconds between interstitials, measured by showAd from lastAdTime.
     */
    public static int minAdIntervalSec = 60;
    /**
     * Seconds after ExtensionsConfig.appStartTime during which showAd skips every interstitial
     * spot.
     */
    public static int firstAdIntervalSec = 15;
    /**
     * Set by disableAdsForPurchaser and cleared only by reset(); while true, enableInterstitialAds
     * does nothing.
     */
    public static boolean adsDisabledForPurchaser;
    /**
     * Event names passed as adType to logAdClicked; only rewardedClickedKey maps to ad_type
     * rewarded_video, and any other name logs interstitial.
     */
    public static String interstitialClickedKey = "ri_interstitial_clicked";
    public static String rewardedClickedKey = "ri_rewarded_clicked";
    /**
     * Holds the network names from every parsed waterfall entry, not spot names; initUnityIfNeeded
     * checks it for the unity networks.
     */
    public static HashSet spotNames;
    /**
     * Copied from AdSettings in init(); when true, a spot that fails to load while offline is
     * added to retryQueue.
     */
    public static boolean queueOnOffline;
    /**
     * Spot names to retry when a network becomes available; created with capacity four in init()
     * and emptied by the network callback.
     */
    public static Queue retryQueue;
    public static ConnectivityManager connectivityManager;
    public static NetworkRequest networkRequest;
    // Held as Object: a field of the phone's callback type would make loading AdManager need
    // the phone's classes, and the desktop start loads AdManager.
    public static Object networkCallback;
    /**
     * One-thread pool used by queueAdDownload, so with downloadOneAdAtATime only one downloadAd
     * runs at any moment.
     */
    public static ExecutorService singleDownloadExecutor;
    /**
     * When true, loadAdWithTimeout polls every two seconds until no ad is showing before it starts
     * a load.
     */
    public static boolean waitWhileShowing;
    /**
     * Spots asked to refresh while not holding a ready ad; when downloadAd finishes such a spot it
     * removes the spot from this list, discards the ad it just stored and downloads again.
     */
    public static ObjectList downloadingSpots;

    /**
     * Set to showing by dispatchShowAd and back to notshowing when a show ends; showAd returns at
     * once while it is showing.
     */
    public static AdStates adState;
    /**
     * Three threads that log impression events off the UI thread.
     */
    public static ExecutorService showExecutor;
    /**
     * Two threads that deliver the onStop and onResume listener calls.
     */
    public static ExecutorService eventExecutor;

    /**
     * Three threads that run queueAdDownload's waiting and checks before handing the download to
     * singleDownloadExecutor.
     */
    public static ExecutorService downloadExecutor;

    public enum AdStates {
        showing, notshowing;

        public static AdStates[] allStates() {
            return new AdStates[]{showing, notshowing};
        }
    }

    /**
     * Loads one waterfall entry on a new thread and waits for it in one-second steps, at most
     * cached.initialCount times. For example, initialCount 30 gives up after about 30 seconds, and
     * a value of 0 or less times out unless the load has already finished. Returns the filled ad,
     * or null on no fill, timeout or app exit.
     */
    public static Stopwatch loadAdWithTimeout(final String spot, final CachedCount cached) {
        if (waitWhileShowing) {
            while (adState == AdStates.showing) {
                DeviceUtils.sleep(2000);
            }
        }
        // The entry carries the ad instance and two flags between threads: running means the load
        // thread finished, paused means the waiter gave up first.
        final TimerEntry entry = new TimerEntry();
        // One-element array so the anonymous thread can hand back its result.
        final Stopwatch[] ad = {null};
        Thread adDownloadThread=new Thread(){
            public void run() {
                entry.timer = AdManager.createAdInstance(cached);
                if (entry.timer != null) {
                    ad[0] = AdManager.cacheAd(spot, cached, entry);
                }
                // Set whether or not an ad was filled, so the loop stops waiting as soon as the
                // attempt ends.
                entry.running = true;
            }
        };
        adDownloadThread.start();
        // Wait up to the configured number of seconds for the download thread
        for (int i = 0; i < cached.initialCount; i++) {
            // Sleeps before the first check, so even an instant load costs at least one second.
            DeviceUtils.sleep(1000);
            if (entry.running) {
                break;
            }
            // App exit ends the wait early and is then handled like a timeout.
            if(ExtensionsConfig.appExited){
                break;
            }
        }
        // After a timeout the load thread keeps running; paused makes fetchAdFromNetwork record
        // the failure as a timeout, and any ad it later produces is dropped because ad[0] is no
        // longer read.
        if (!entry.running) {
            entry.paused = true;
            Logger.log("Time out:" + cached.keyPrefix + ":" + spot);
            if (entry.timer != null) {
                entry.timer.reset();
            }
            return null;
        }
        return ad[0];
    }

    /**
     * Tries the entries of one waterfall in order and returns the first filled ad. With checkCount
     * true it clears the no-fill flags (cached), skips entries whose counter has run out
     * (initialized marks them ignored), loads the rest and takes one from each counter still above
     * zero. With checkCount false it loads only entries not flagged no-fill, which after a first
     * pass means the ignored ones, and changes no counter.
     */
    public static Stopwatch downloadWaterfall(final String spot, final CachedCount[] waterfall, boolean checkCount) {
        // This pass runs only after a checkCount pass returned null; if every entry was flagged
        // no-fill, nothing is left to try.
        if (!checkCount) {
            int total = 0;
            for (int i = 0; i < waterfall.length; i++) {
                if (waterfall[i].cached) {
                    total++;
                } else {
                    break;
                }
            }
            // Every entry went unfilled: clear the flags and give up
            if (total == waterfall.length) {
                for (int i = 0; i < waterfall.length; i++) {
                    waterfall[i].cached = false;
                }
                return null;
            }
        } else {
            for (int i = 0; i < waterfall.length; i++) {
                waterfall[i].cached = false;
            }
        }

        // Counts leading ignored entries; the count equals the length only when every entry is
        // ignored.
        int total = 0;
        for (int i = 0; i < waterfall.length; i++) {
            if (waterfall[i].initialized) {
                total++;
            } else {
                break;
            }
        }
        // Every entry is ignored: restore the default cache counts
        if (total == waterfall.length) {
            for (int i = 0; i < waterfall.length; i++) {
                CachedCount cc = waterfall[i];
                CachedCount cachedCount = cc;
                cachedCount.count = cc.defaultCount;
                cachedCount.resetCount();
                waterfall[i].initialized = false;
                Logger.log("<<NewAd>> Resetting Default Cache count for " + waterfall[i].keyPrefix);
            }

        }


        for (int i = 0; i < waterfall.length; i++) {

            // An exhausted counter marks the entry ignored; the first pass then skips it, while
            // the second pass may still load it.
            if (waterfall[i].count <= 0) {
                Logger.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                waterfall[i].initialized = true;
            }

            Logger.log("<<CachedCount>> Downloading ad for spot = " + spot + " Ad = " + waterfall[i].keyPrefix);
            Stopwatch ad;

            // Example with A at count 0 and B at count 1: the first pass skips A, loads B, and on
            // no fill flags B and drops its count to 0; the second pass then loads A and skips the
            // flagged B.
            if (waterfall[i].initialized && checkCount) {
                Logger.log("<<CachedCount>> Ad ignored = " + waterfall[i].storageKey + " for spot = " + spot);
                ad = null;
            } else {

                if (waterfall[i].initialized) {
                    Logger.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = " + waterfall[i].storageKey);
                }
                if (checkCount) {
                    ad = AdManager.loadAdWithTimeout(spot, waterfall[i]);
                } else if (!waterfall[i].cached) {
                    ad = AdManager.loadAdWithTimeout(spot, waterfall[i]);
                    Logger.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + waterfall[i].keyPrefix);
                } else {
                    ad = null;
                }

                // Only the first pass flags no fill, so the second pass knows which entries were
                // already tried.
                if (ad == null && checkCount) {
                    waterfall[i].cached = true;
                    Logger.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for " + waterfall[i].keyPrefix);
                }

            }


            Logger.log("<<NewAd>> Current Cache Counter for spot =  " + spot + " and ad  = " + waterfall[i].keyPrefix + " = " + waterfall[i].count);

            // The counter drops on each first-pass attempt, filled or not, and saveCount stores
            // the new value; a count of 2 therefore allows two attempts before the entry is
            // ignored.
            if (waterfall[i].count > 0 && checkCount) {
                waterfall[i].count--;
                waterfall[i].saveCount();
                Logger.log("<<NewAd>> Cache Counter After Decreasing for ad " + waterfall[i].keyPrefix + " " + waterfall[i].count);
            }


            if (ad != null) {
                return ad;
            }

            // Stops the walk after app exit; the null return then counts as a failed download.
            if(ExtensionsConfig.appExited){
                Logger.log("App exited. Cancelling ad download for:" + spot);
                break;
            }
        }
        return null;
    }

    /**
     * Download path used when downloadOneAdAtATime is set. A downloadExecutor thread waits for
     * init and rejects spots already cached or in progress. It then puts the in-progress marker
     * under the class lock and hands the download to the single-thread executor, so downloads of
     * different spots run one after another.
     */
    public static void queueAdDownload(final String spot) {
        logAd("downloadOneAdAtATime " + spot);
        downloadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                logAdEvent("downloadAdExecutorService start " + spot);
                if (!initialized) {
                    Logger.log("Admanager:" + spot + ": (waiting for init to finish)");
                }
                // Polls every second with no upper bound, holding one of the three
                // downloadExecutor threads meanwhile.
                while (!initialized || !ExtensionsConfig.readyForAds) {
                    DeviceUtils.sleep(1000);
                }

                if (AdManager.hasCachedAd(spot)) {
                    return;
                }
                if (AdManager.isDownloadInProgress(spot)) {
                    return;
                }
                // Any video spot waits until video1 and video2 are each neither downloading nor
                // holding a ready ad; a ready video1 that is never shown keeps this thread
                // waiting.
                if (spot.startsWith("video")) {
                    while (true) {
                        if (isDownloadInProgress("video1") || hasCachedAd("video1") || isDownloadInProgress("video2") || hasCachedAd("video2")) {
                            DeviceUtils.sleep(1000);
                        } else {
                            break;
                        }
                    }
                }
                try {
                    // Re-checks under the class lock because another thread may have claimed the
                    // spot during the waits; for callers taking this lock, the check and the
                    // marker put act as one step.
                    synchronized (AdManager.class) {
                        if (AdManager.hasCachedAd(spot) || AdManager.isDownloadInProgress(spot)) {
                            return;
                        }
                        AdManager.getCachedAds().put(spot, "");
                    }
                    AdManager.getSingleDownloadExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            logAdEvent("downloadAdSingleThreadExecutorService start " + spot);
                            AdManager.downloadAdNow(spot);
                            logAdEvent("downloadAdSingleThreadExecutorService end   " + spot);
                        }
                    });

                } catch (Exception e) {
                    // Reached if the submit throws, for example on a shut-down or null executor;
                    // removing the marker keeps the spot from staying in progress for ever.
                    if (AdManager.getCachedAds().get(spot) != null) {
                        AdManager.getCachedAds().remove(spot);
                    }
                    Logger.error("AdManager->downloadAd:" + spot, e);
                    DeviceUtils.reportException("AdManager->downloadAd" + spot, e);
                }
                logAdEvent("downloadAdExecutorService end " + spot);
            }
        });
    }

    /**
     * Turns interstitials back on and stores the choice, except after disableAdsForPurchaser,
     * which this cannot undo.
     */
    public static void enableInterstitialAds() {
        if (AdManager.adsDisabledForPurchaser) {
            return;
        }
        Logger.log(" Interstitial Ads enabled ");
        Prefs.putString("DisableAdsRIExtension", "false");
        AdManager.adsDisabled = false;
    }

    public static long getMinAdInterval() {
        return minAdIntervalSec;
    }

    /**
     * Lists, without duplicates, the spots in cachedAds that do not hold a ready ad matching the
     * current configuration: in-progress markers, and ads whose unit shouldSkipAd does not match.
     * A snapshot copy is iterated, so puts and removes made meanwhile do not change the walk. With
     * refresh true, a spot whose waterfall reaches a serverside entry before a matching unit is
     * listed; with false, it is kept off the list.
     */
    public static ObjectList collectUnfilledSpots(boolean refresh) {
        ObjectMap copyOfCachedAds = new ObjectMap();
        copyOfCachedAds.putAll(cachedAds);
        ObjectList spots = new ObjectList();
        Object[] keys = copyOfCachedAds.keys();
        for (int i = 0; i < keys.length; i++) {
            try {
                Object cached = copyOfCachedAds.get(keys[i]);
                if (cached instanceof Stopwatch) {
                    Stopwatch ad = (Stopwatch) cached;
                    if (shouldSkipAd((String) keys[i], ad.unit, refresh)) {
                        continue;
                    }
                }
                if (!spots.contains((String) keys[i])) {
                    spots.add((String) keys[i]);
                }
            } catch (Exception e) {
                // A failing key is logged and skipped, and the remaining keys are still checked.
                e.printStackTrace();
            }
        }
        return spots;
    }

    /**
     * Rebuilds waterfalls and videoAdConfigs from the server JSON. Each ads element names a spot
     * and an order array of entries with name, timeout, optional maxCacheCount, adUnitId and
     * resetCacheCountOnExit; videoAds holds entries of the same form for the video waterfall.
     * Numbers arrive as strings and go through Integer.parseInt, so a non-numeric value throws and
     * aborts the parse.
     */
    public static void parseWaterfall(JSONObject source) throws JSONException {
        if (source != null) {
            downloadingSpots = new ObjectList();
            spotNames = new HashSet();
        }
        Logger.log(">>> Getting WaterFall from server");
        if (ExtensionsConfig.activity != null) Log.d("AppsFlyerManager", "Getting WaterFall from server");
        // Cache count and ad unit id carry over to later entries that do not set them
        int count = 999;
        String adUnitID = null;
        if (source.has("ads")) {
            // Cleared only when ads is present; otherwise the previous waterfalls stay.
            waterfalls.clear();
            JSONArray spotList = source.getJSONArray("ads");
            for (int i = 0; i < spotList.length(); i++) {
                JSONObject entry = spotList.getJSONObject(i);
                String key = entry.getString("spot");
                JSONArray adList = entry.getJSONArray("order");
                CachedCount[] uncached = new CachedCount[adList.length()];
                for (int j = 0; j < adList.length(); j++) {
                    String ad = adList.getJSONObject(j).getString("name");
                    int timeout = Integer.parseInt(adList.getJSONObject(j).getString("timeout"));

                    // Example: an entry with maxCacheCount "2" followed by one without it gives
                    // both a count of 2, and the value also carries into the next spot and into
                    // videoAds; before any entry sets it, the count is 999 and the unit id null.
                    if (adList.getJSONObject(j).has("maxCacheCount")) {
                        count = Integer.parseInt(adList.getJSONObject(j).getString("maxCacheCount"));
                    }
                    if (adList.getJSONObject(j).has("adUnitId")) {
                        adUnitID = adList.getJSONObject(j).getString("adUnitId");
                    }
                    // Defaults to true; only a value that Boolean.parseBoolean reads as false
                    // turns it off, and that includes any word other than true, such as no.
                    boolean resetOnExit = true;
                    if (adList.getJSONObject(j).has("resetCacheCountOnExit") && !Boolean.parseBoolean(adList.getJSONObject(j).getString("resetCacheCountOnExit"))) {
                        resetOnExit = false;
                    }

                    // load gets the spot name here, whereas video entries are loaded with an empty
                    // key.
                    uncached[j] = new CachedCount(ad, timeout, count, adUnitID).load(key, resetOnExit);
                    spotNames.add(ad);
                }
                waterfalls.put(key, uncached);
            }
        }

        if (source.has("videoAds")) {
            JSONArray videoAdList = source.getJSONArray("videoAds");
            // Replaced only when videoAds is present.
            videoAdConfigs = new CachedCount[videoAdList.length()];
            for (int j = 0; j < videoAdList.length(); j++) {
                String ad = videoAdList.getJSONObject(j).getString("name");
                int timeout = Integer.parseInt(videoAdList.getJSONObject(j).getString("timeout"));

                if (videoAdList.getJSONObject(j).has("maxCacheCount")) {
                    count = Integer.parseInt(videoAdList.getJSONObject(j).getString("maxCacheCount"));
                }

                if (videoAdList.getJSONObject(j).has("adUnitId")) {
                    adUnitID = videoAdList.getJSONObject(j).getString("adUnitId");
                }

                boolean resetOnExit = true;
                if (videoAdList.getJSONObject(j).has("resetCacheCountOnExit") && !Boolean.parseBoolean(videoAdList.getJSONObject(j).getString("resetCacheCountOnExit"))) {
                    resetOnExit = false;
                }
                spotNames.add(ad);
                videoAdConfigs[j] = new CachedCount(ad, timeout, count, adUnitID).load("", resetOnExit);
            }
        }
    }

    /**
     * A ready ad is any Stopwatch value; the in-progress marker is a String, so this and
     * isDownloadInProgress never both hold.
     */
    public static boolean hasCachedAd(String spot) {
        return AdManager.getCachedAds().get(spot) != null && AdManager.getCachedAds().get(spot) instanceof Stopwatch;
    }

    public static boolean isDownloadInProgress(String spot) {
        return AdManager.getCachedAds().get(spot) != null && AdManager.getCachedAds().get(spot) instanceof String;
    }

    /**
     * Builds the retry queue and network callback, initializes the networks, registers their
     * classes, then parses the waterfall. initUnityIfNeeded must follow parsing because it reads
     * spotNames. The maps this fills come from reset().
     */
    public static void init() {
        try {
            retryQueue = new LinkedBlockingQueue(4);
            // The assignment inside the condition stores the setting even without an activity; the
            // callback is registered only when an activity exists.
            if ((queueOnOffline = AdSettings.getInstance().isRetryOnReconnectEnabled()) && ExtensionsConfig.activity != null) {
                registerNetworkCallback();
            }

            EventLogger.e("RI_AdManagerInit");
            adState = AdStates.notshowing;
            initAdNetworks();
            // Fills adImplementations, which instantiateAd needs before any load.
            startAdCaching();
            try {

                parseWaterfall(ExtensionsConfig.waterfallJson);
                initUnityIfNeeded();
                initialized = true;

            } catch (Exception e) {
                // Marked initialized anyway, so download threads waiting on it do not wait for
                // ever; waterfalls may then be empty or partial.
                initialized = true;
                Logger.error("AdManager->init->thread", e);
                DeviceUtils.reportException("AdManager->init->thread", e);
            }
        } catch (Exception e) {
            Logger.error("AdManager->init", e);
            DeviceUtils.reportException("AdManager->init", e);
        }
        EventLogger.e("RI_AdManagerInitCompleted");
    }

    public static void initAdNetworks() {
        ExtensionsConfig.AdNetworks.initialize();
    }

    /**
     * Replaces any earlier pools, shutting them down first, which interrupts tasks still running
     * there.
     */
    public static void createExecutors() {
        shutdownExecutors();

        showExecutor = Executors.newFixedThreadPool(3);
        eventExecutor = Executors.newFixedThreadPool(2);
        singleDownloadExecutor = Executors.newSingleThreadExecutor();
        downloadExecutor = Executors.newFixedThreadPool(3);
    }

    /**
     * Fallback configuration taken from ExtensionsConfig.configValues: one admob entry each for
     * start and middle with timeout 120 and count 1, a serverside entry for end, and one
     * admobVideo entry. These puts overwrite those spots and leave any other spots in waterfalls.
     * Also reloads adsDisabled from the stored preference.
     */
    public static void loadHardcodedWaterfall() {
        adsDisabled = Boolean.parseBoolean(Prefs.getString("DisableAdsRIExtension", "false"));
        if (adsDisabled) {
            Logger.log("InterstitialAds disabled");
        } else {
            Logger.log("InterstitialAds enabled");
        }
        Logger.log(">>> Getting HardCoded waterFall");
        waterfalls.put("start", new CachedCount[]{new CachedCount("admob", 120, 1, (String) ExtensionsConfig.configValues.get("admob_start"))});
        waterfalls.put("middle", new CachedCount[]{new CachedCount("admob", 120, 1, (String) ExtensionsConfig.configValues.get("admob_middle"))});
        waterfalls.put("end", new CachedCount[]{new CachedCount("serverside", 300, 999, "NA")});

        videoAdConfigs = new CachedCount[]{new CachedCount("admobVideo", 120, 1, (String) ExtensionsConfig.configValues.get("admobVideo_unitID"))};
    }

    /**
     * Empties the per-session maps and lists and clears the purchaser flag; adsDisabled,
     * videoAdConfigs and the executors are left as they are.
     */
    public static void reset() {
        initialized = false;
        adsDisabledForPurchaser = false;
        downloadingSpots = new ObjectList();
        spotNames = new HashSet();
        waterfalls = new ObjectMap();
        cachedAds = new ObjectMap();
        adImplementations = new ObjectMap();
    }

    /**
     * Runs only when the setting allows it and a parsed entry uses the unity or unityVideo
     * network.
     */
    public static void initUnityIfNeeded() {
        if (!AdSettings.getInstance().isUnityInitEnabled()) return;
        if (spotNames != null && (spotNames.contains("unity") || spotNames.contains("unityVideo"))) {
            ExtensionsConfig.AdNetworks.initializeUnity();
        }
    }

    /**
     * With a ready ad, drops it and downloads anew at once; otherwise marks the spot so that the
     * download in progress, or the next one, is discarded and repeated when it ends.
     */
    public static void refreshSpot(String spot) {
        if (hasCachedAd(spot)) {
            System.out.println(" removing spot: " + spot);
            removeCachedAd(spot);
            downloadSpot(spot);
        } else {
            downloadingSpots.add(spot);
        }
    }

    /**
     * Tells whether adUnitId is still configured for spot. Video spots (name containing video in
     * any case) match against every videoAdConfigs unit. Other spots walk their waterfall in
     * order: a serverside entry ends the walk with !shouldSkipServerSideAd, and a unit other than
     * NA that equals adUnitId gives true. Example: for [admob X, serverside], X gives true and Y
     * returns the negated flag. A missing waterfall falls to the catch and gives false.
     */
    public static boolean shouldSkipAd(String spot, String adUnitId, boolean shouldSkipServerSideAd) {
        try {
            if (spot.toLowerCase().contains("video")) {
                for (int i = 0; i < videoAdConfigs.length; i++) {
                    if (videoAdConfigs[i].keySuffix.equals(adUnitId)) return true;
                }
                return false;
            }

            CachedCount[] registeredAdsConfigs = (CachedCount[]) waterfalls.get(spot);
            for (int i = 0; i < registeredAdsConfigs.length; i++) {
                if (registeredAdsConfigs[i].keyPrefix.equals("serverside")) return !shouldSkipServerSideAd;
                if (!registeredAdsConfigs[i].keySuffix.equals("NA") && registeredAdsConfigs[i].keySuffix.equals(adUnitId)) return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Reads the game's music preference named by the gameMusicKey config value, defaulting to
     * "true", and returns true when the stored value is not true; for example, "false" gives true.
     * Without that key, or on any error, the answer is false.
     */
    public static boolean isGameMusicMuted() {
        try {
            if (ExtensionsConfig.configValues.containsKey("gameMusicKey")) {
                String prefKey = ExtensionsConfig.configValues.get("gameMusicKey").toString();
                return !Boolean.parseBoolean(DeviceUtils.getPreferences(true).getString(prefKey, "true"));
            } else {
                return false;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isInterstitialDisabled() {
        return adsDisabled;
    }

    /**
     * On a named task and while the window ignores touches, creates a WebView and loads it, logs
     * how long that took in milliseconds, then restores touch input. The duration is part of the
     * event name, so each distinct duration produces its own event.
     */
    public static void loadEmptyWebView() {
        DeviceUtils.runNamedTask("RI_AdManager_loadEmptyWebView", new Runnable() {
            @Override
            public void run() {
                ((Activity) ExtensionsConfig.activity).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                long start = System.currentTimeMillis();
                try {
                    WebView webView = new WebView((Context) ExtensionsConfig.activity);
                    webView.loadUrl("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long end = System.currentTimeMillis();
                long diff = end - start;
                Log.d("WebView", "WebView init diff: " + diff);
                EventLogger.e("WebViewLoadingTime_" + diff + "ms");
                ((Activity) ExtensionsConfig.activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }


    /**
     * Logs ri_ad_request with the network, spot, unit id and current connectivity.
     */
    public static void logAdRequest(String NetworkName, String spot, String adunitId) {
        ObjectMap params = new ObjectMap();
        params.put("NetworkName", NetworkName);
        params.put("spot", spot);
        params.put("adUnitId", adunitId);
        params.put("isInternetConnected", DeviceUtils.isInternetConnected());
        params.put("isWiFiConnected", DeviceUtils.isWiFiConnected());
        Analytics.logEvent("ri_ad_request", params, false);
    }

    /**
     * Failure event; reason_code and reason_message come from the ad's reading and label, which
     * markTimedOut fills for timeouts.
     */
    public static void logAdRequestFailed(Stopwatch ad, String NetworkName, String spot, String adunitId) {
        ObjectMap params = new ObjectMap();
        params.put("NetworkName", NetworkName);
        params.put("spot", spot);
        params.put("isInternetConnected", DeviceUtils.isInternetConnected());
        params.put("isWiFiConnected", DeviceUtils.isWiFiConnected());
        params.put("reason_code", ad.getReading());
        params.put("reason_message", ad.getLabel());
        params.put("adUnitId", adunitId);
        try {
            params.put("mediationNetwork", ad.note);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.logEvent("ri_ad_request_failed", params, false);
    }


    /**
     * Fill event; cacheTimeInSec is the ad's elapsed seconds.
     */
    public static void logAdRequestFilled(Stopwatch ad, String NetworkName, String spot, String adunitId) {
        ObjectMap params = new ObjectMap();
        params.put("NetworkName", NetworkName);
        params.put("spot", spot);
        params.put("isInternetConnected", DeviceUtils.isInternetConnected());
        params.put("isWiFiConnected", DeviceUtils.isWiFiConnected());
        params.put("adUnitId", adunitId);
        params.put("cacheTimeInSec", ad.getElapsedSeconds());
        try {
            params.put("mediationNetwork", ad.note);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.logEvent("ri_ad_request_filled", params, false);
    }

    public static void onAppPause() {
    }

    /**
     * Logs a click under the event name adType; ad_type is rewarded_video only when adType equals
     * rewardedClickedKey, and responseId is added only when present.
     */
    public static void logAdClicked(String adType, String NetworkName, String spot, String adunitId, String responseId) {
        ObjectMap params = new ObjectMap();
        params.put("NetworkName", NetworkName);
        params.put("spot", spot);
        params.put("adUnitId", adunitId);

        try {
            if (adType.equals(rewardedClickedKey)) {
                params.put("ad_type", "rewarded_video");
            } else {
                params.put("ad_type", "interstitial");
            }
        } catch (Exception e) {
        }
        if (responseId != null) {
            params.put("responseId", responseId);
        }
        Analytics.logEvent(adType, params, false);
    }

    /**
     * Mutes the music stream only when the setting is on and isGameMusicMuted is true;
     * unmuteMusicAfterAd mirrors it with the same two checks. Audio errors are ignored.
     */
    public static void muteMusicForAd(Context context) {
        if (!AdSettings.getInstance().muteMusicDuringAds) return;
        if (isGameMusicMuted()) {
            try {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the two waterfall passes for a spot, first with checkCount and then without, and stores
     * the result. A filled ad replaces the in-progress marker and triggers onMessage; no fill
     * removes the marker and triggers onEvent. When this ends, the spot holds a ready ad, is
     * absent, or is downloading again after a refresh request.
     */
    public static void downloadAd(String spot) {
        try {
            Stopwatch adRef = null;
            if (spot.startsWith("video")) {
                // The copy shares the CachedCount objects, so counters and flags still change in
                // videoAdConfigs.
                CachedCount[] newWaterfall = new CachedCount[AdManager.videoAdConfigs.length];
                for (int i = 0; i < newWaterfall.length; i++) {
                    newWaterfall[i] = AdManager.videoAdConfigs[i];
                }
                Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                adRef = downloadWaterfall(spot, newWaterfall, true);
                Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");

                if (adRef == null) {
                    Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    adRef = downloadWaterfall(spot, newWaterfall, false);
                    Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }

            } else {
                // Both passes read the array taken here, even if waterfalls is cleared or refilled
                // meanwhile; a spot without a waterfall makes downloadWaterfall throw and ends in
                // the catch.
                ObjectMap copyOfWaterfalls = new ObjectMap();
                copyOfWaterfalls.putAll(waterfalls);
                Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                adRef = downloadWaterfall(spot, (CachedCount[]) copyOfWaterfalls.get(spot), true);
                Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if (adRef == null) {
                    Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    adRef =
                            downloadWaterfall(spot, (CachedCount[]) copyOfWaterfalls.get(spot), false);
                    Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }
            }
            if (adRef != null) {
                AdManager.getCachedAds().put(spot, adRef);
                if (adListener != null) {
                    adListener.onMessage(spot);
                }
            } else {
                AdManager.getCachedAds().remove(spot);
                if (adListener != null) {
                    adListener.onEvent(spot);
                }
                Logger.log("Admanager:" + spot + ": (download failed!!!)");
            }
            // A refresh was requested during this download, so the new ad is discarded and the
            // spot is downloaded once more.
            if (downloadingSpots.contains(spot)) {
                downloadingSpots.remove(spot);
                removeCachedAd(spot);
                downloadSpot(spot);
            }
        } catch (Exception e) {
            // Clears the marker and any refresh request, so the spot can be requested again.
            if (AdManager.getCachedAds().get(spot) != null) {
                AdManager.getCachedAds().remove(spot);
            }
            if (downloadingSpots.contains(spot)) {
                downloadingSpots.remove(spot);
            }
            Logger.error("AdManager->downloadAd->thread:" + spot, e);
            DeviceUtils.reportException("AdManager->downloadAd->thread:" + spot, e);
        }
    }

    /**
     * Reports a dismissed ad to the listener and to the session tracker; adState is left to
     * onAdShowFinished.
     */
    public static void onAdDismissed() {
        if (adListener != null) {
            adListener.onFinish();
        }
        AdSessionTracker.onAdClosed();
    }

    /**
     * Delivers onStop on eventExecutor, so listener code does not run on the caller's thread.
     */
    public static void notifyListenerReady() {
        eventExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (getAdListener() != null) {
                    getAdListener().onStop();
                }
            }
        });
    }


    /**
     * Empties the ad, waterfall and implementation maps. When the setting asks for it, also shuts
     * down the executors, which stay null until createExecutors() runs again.
     */
    public static void clearCaches() {
        AdManager.getCachedAds().clear();
        AdManager.waterfalls.clear();
        AdManager.adImplementations.clear();

        if (AdSettings.getInstance() != null && AdSettings.getInstance().shutdownExecutorsOnClear) {
            shutdownExecutors();
        }
    }

    public static Queue getRetryQueue() {
        return retryQueue;
    }

    /**
     * Ends a show: starts the interval timer for interstitials and videos, tells the listener, and
     * frees adState so the next showAd can proceed.
     */
    public static void onAdShowFinished() {
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video) {
            lastAdTime = System.currentTimeMillis();
        }
        if (adListener != null) {
            notifyListenerReady();
        }
        adState = AdStates.notshowing;

        AdSessionTracker.onAdShowFinished();
    }

    public static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    /**
     * Ends a show that never started. showAd sets currentAdType to others first, so its skips
     * leave lastAdTime unchanged; adState is reset here only when a listener is set.
     */
    public static void onAdSkipped() {
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video) {
            lastAdTime = System.currentTimeMillis();
        }
        if (adListener != null) {
            notifyListenerReady();
            adListener.onStart();
            adState = AdStates.notshowing;
        }
    }

    public static Lifecycle getAdListener() {
        return adListener;
    }

    /**
     * Cancellation reaches the listener as onPause.
     */
    public static void notifyListenerCancelled() {
        if (adListener != null) {
            adListener.onPause();
        }
    }

    public static ConnectivityManager setConnectivityManager(ConnectivityManager connectivityManager) {
        AdManager.connectivityManager = connectivityManager;
        return connectivityManager;
    }

    /**
     * Watches for any internet-capable network over Wi-Fi or cellular. On connect, each queued
     * spot that is neither ready nor downloading goes through downloadSpot, and the queue is then
     * emptied. Registration runs through DeviceUtils.runTask using the activity's
     * ConnectivityManager.
     */
    public static void registerNetworkCallback() {
        networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                try {
                    System.out.println("INTERNET>> CONNECTED " + getRetryQueue().size());
                    // Retry the spots that failed while offline
                    Iterator<String> iterator = getRetryQueue().iterator();
                    while (iterator.hasNext()) {
                        String spot = iterator.next();
                        if (!AdManager.hasCachedAd(spot) && !isDownloadInProgress(spot)) {
                            System.out.println("INTERNET>> Retry " + spot.toString());
                            AdManager.downloadSpot(spot);
                        } else {
                            System.out.println("INTERNET>> SKIPPED, Already Downloading " + spot.toString());
                        }
                    }
                    // Cleared for skipped spots as well, since those are already ready or loading.
                    getRetryQueue().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                System.out.println("INTERNET>> DISCONNECTED");
            }

        };
        DeviceUtils.runTask(new Runnable() {
            @Override
            public void run() {
                setConnectivityManager(((Context) ExtensionsConfig.activity).getSystemService(ConnectivityManager.class));
                getConnectivityManager().registerNetworkCallback(getNetworkRequest(), getNetworkCallback());
            }
        });
    }

    public static void showAdNow(String spot) {
        showCachedAd(spot);
    }

    public static void removeCachedAd(String spot) {
        AdManager.getCachedAds().remove(spot);
    }

    public static void pauseAds() {
        onAppPause();
    }

    /**
     * Videos start the interval timer when shown, interstitials only when finished; onResume goes
     * to the listener on eventExecutor.
     */
    public static void onAdShown(Stopwatch ad) {
        if (currentAdType == AdType.video) {
            lastAdTime = System.currentTimeMillis();
        }
        eventExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (getAdListener() != null) {
                    getAdListener().onResume();
                }
            }
        });
    }

    public static AdType setCurrentAdType(AdType currentAdType) {
        AdManager.currentAdType = currentAdType;
        return currentAdType;
    }

    public static void setMinAdInterval(int value) {
        minAdIntervalSec = value;
    }

    public static Stopwatch createAdInstance(CachedCount adConfig) {
        return instantiateAd(adConfig);
    }

    public static void startAdCaching() {
        ExtensionsConfig.AdNetworks.registerImplementations(cachingEnabled, adImplementations);
    }

    public static Stopwatch cacheAd(String spot, CachedCount adConfig, TimerEntry entry) {
        return fetchAdFromNetwork(spot, adConfig, entry);
    }

    /**
     * The flag changes only if the networks accept the value without throwing.
     */
    public static void setCachingEnabled(boolean value) {
        try {
            ExtensionsConfig.AdNetworks.setCachingEnabled(value);
            cachingEnabled = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NetworkRequest getNetworkRequest() {
        return networkRequest;
    }

    public static void setAdListener(Lifecycle instance) {
        adListener = instance;
    }

    public static ConnectivityManager.NetworkCallback getNetworkCallback() {
        return (ConnectivityManager.NetworkCallback) networkCallback;
    }

    /**
     * Shows the ready ad for spot if every gate passes. Spots containing start, middle or end are
     * interstitials: they are refused while interstitials are disabled, and skipped within
     * firstAdIntervalSec of app start or within minAdIntervalSec of lastAdTime. A spot without a
     * ready ad returns silently, and a nativeAd spot is removed from the cache instead of shown
     * when interstitials are enabled.
     */
    public static void showAd(final String spot) {
        if (adState == AdStates.showing) {
            return;
        }
        try {
            long timeMSec = System.currentTimeMillis();
            // Substring tests, so names such as middle2 also count as interstitial spots.
            if (spot.contains("start") || spot.contains("middle") || spot.contains("end")) {
                if (isInterstitialDisabled()) {
                    if (adListener != null) {
                        notifyListenerReady();
                        adState = AdStates.notshowing;
                    }
                    return;
                } else {
                    currentAdType = AdType.interstitialAd;
                }
                // Example: 9.8 seconds after appStartTime gives 9 after integer division, which is
                // below the default 15, so the ad is skipped.
                long elapsedSec = (timeMSec - ExtensionsConfig.appStartTime) / 1000;
                if (elapsedSec < firstAdIntervalSec) {
                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval" + firstAdIntervalSec + " current interval" + elapsedSec);
                    currentAdType = AdType.others;
                    onAdSkipped();
                    return;
                }
                // Example: 45 seconds after the last ad is below the default 60, so the ad is
                // skipped; onAdSkipped with type others leaves lastAdTime as it was.
                elapsedSec = (timeMSec - lastAdTime) / 1000;
                if (elapsedSec < getMinAdInterval()) {
                    currentAdType = AdType.others;
                    onAdSkipped();
                    return;
                }
            } else if (spot.contains("video")) {
                currentAdType = AdType.video;
            } else {
                currentAdType = AdType.others;
            }
            // A download still in progress has nothing to show; these returns notify no listener
            // and leave adState unchanged.
            if (AdManager.getCachedAds().get(spot) instanceof String) {
                return;
            }
            if (AdManager.getCachedAds().get(spot) == null) {
                return;
            }
            if (spot.contains("nativeAd")) {
                if (isInterstitialDisabled()) {
                    return;
                }
                AdManager.getCachedAds().remove(spot);
                return;
            }
            dispatchShowAd(spot);

        } catch (Exception e) {
            // adState may already have been set to showing by dispatchShowAd, so any failure ends
            // the show here.
            onAdShowFinished();
            Logger.error("AdManager->showAd->thread:" + spot, e);
            DeviceUtils.reportException("AdManager->showAd->thread:" + spot, e);
        }
    }

    public static void logAdEvent(String message) {
        logAd(message);
    }

    /**
     * Marks the show as started unless the spot contains banner, so banners do not block other
     * ads. The ad is shown on the main thread: at once when already there or when there is no
     * activity, otherwise posted through runOnUiThread.
     */
    public static void dispatchShowAd(String spot) {
        if (spot != null && !spot.contains("banner")) {
            adState = AdStates.showing;
        }
        if (ExtensionsConfig.activity == null || Looper.myLooper() == Looper.getMainLooper()) {
            showCachedAd(spot);
        } else
            ((Activity) ExtensionsConfig.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAdNow(spot);
                }
            });

    }

    public static ObjectMap getCachedAds() {
        return cachedAds;
    }

    /**
     * Takes the ad out of the cache and starts it; bannerAd spots keep their ad so it can be shown
     * again. Impression events go to showExecutor, and setStatus receives the spot, with a country
     * suffix when the ad's class name contains chartboost. A separate thread then ends the show
     * through onAdShowFinished if the ad reports not ready.
     */
    public static void showCachedAd(final String spot) {
        try {
            // A String marker here fails the cast, and the outer catch then ends the show.
            final Stopwatch ad = (Stopwatch) AdManager.getCachedAds().get(spot);
            if (ad != null) {
                Logger.log("Show " + ad.getClass().getName() + " Ad: spot = " + spot);
                final String adNetwork = AdManager.getCachedAds().get(spot).getClass().getSimpleName();

                if (!spot.contains("bannerAd")) {
                    AdManager.getCachedAds().remove(spot);
                }
                Logger.log("SHOWING AD");

                Logger.log("Show Ad" + ad.getClass().getSimpleName());

                try {
                    showExecutor.submit(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                ObjectMap params = new ObjectMap();
                                params.put("NetworkName", adNetwork);
                                params.put("spot", spot);
                                params.put("mediationNetwork", ad.note);
                                params.put("adUnitId", ad.unit);
                                params.put("cacheTimeInSec", ad.getElapsedSeconds());
                                String responseId = ad.source;
                                if (responseId != null) {
                                    params.put("responseId", responseId);
                                }
                                // Rewarded and interstitial impressions get their own event, and
                                // ri_ad_impression is logged for every shown ad.
                                String spotJump = spot.toLowerCase();
                                if (spotJump.contains("video")) {
                                    params.put("adType", "rewarded_video");
                                    Analytics.logEvent("ri_rewarded_impression", params, false);
                                } else if (spotJump.contains("start") || spotJump.contains("middle") || spotJump.contains("end")) {
                                    params.put("adType", "interstitial");
                                    Analytics.logEvent("ri_interstital_impression", params, false);
                                }
                                Analytics.logEvent("ri_ad_impression", params, false);
                            } catch (Exception e) {
                                Logger.log(adNetwork + "AdShow event failed");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sp = spot;

                // Example: spot middle with country code US becomes middle__US.
                if (ad.getClass().getSimpleName().toLowerCase().contains("chartboost")) {
                    sp = spot + "__" + ExtensionsConfig.countryCode;
                    Logger.log("SPOT WITH COUNTRY CODE : " + sp);
                }

                ad.setStatus(sp);

                new Thread() {
                    public void run() {
                        try {
                            pauseAds();
                            // Not ready at this point counts as a failed show; the type is set to
                            // others first, so onAdShowFinished does not restart the interval
                            // timer.
                            if (ad != null && !ad.isReady()) {
                                Logger.log(spot + ": AD FAILED TO SHOW (Time out) !!!!!");
                                ad.reset();
                                AdManager.setCurrentAdType(AdType.others);
                                onAdShowFinished();
                            }
                        } catch (Exception e) {
                            Logger.error("AdManager->ad.isShown:" + spot, e);
                            DeviceUtils.reportException("AdManager->ad.isShown:" + spot, e);
                        }
                    }
                }.start();

            } else {
                // Nothing is cached for the spot; ending the show resets adState.
                onAdShowFinished();
            }
        } catch (Throwable e) {
            onAdShowFinished();
            Logger.error("AdManager->showAd:" + spot, e);
            DeviceUtils.reportException("AdManager->showAd:" + spot, e);
        }
    }

    public static void downloadAdNow(String spot) {
        downloadAd(spot);
    }

    /**
     * Calls shutdownNow on each pool, which interrupts running tasks, and nulls the fields;
     * submitting work afterwards throws NullPointerException until createExecutors() runs.
     */
    public static void shutdownExecutors() {
        if (showExecutor != null) {
            if (!showExecutor.isShutdown()) {
                showExecutor.shutdownNow();
            }
            showExecutor = null;
        }
        if (eventExecutor != null) {
            if (!eventExecutor.isShutdown()) {
                eventExecutor.shutdownNow();
            }
            eventExecutor = null;
        }
        if (singleDownloadExecutor != null) {
            if (!singleDownloadExecutor.isShutdown()) {
                singleDownloadExecutor.shutdownNow();
            }
            singleDownloadExecutor = null;
        }

        if (downloadExecutor != null) {
            if (!downloadExecutor.isShutdown()) {
                downloadExecutor.shutdownNow();
            }
            downloadExecutor = null;
        }
    }

    public static ExecutorService getSingleDownloadExecutor() {
        return singleDownloadExecutor;
    }

    public static void unmuteMusicAfterAd(Context context) {
        if (!AdSettings.getInstance().muteMusicDuringAds) return;
        if (isGameMusicMuted()) {
            try {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
            } catch (Exception e) {
            }
        }
    }


    public static void requestAdDownload(String spot) {
        queueAdDownload(spot);
    }

    /**
     * Download path used without downloadOneAdAtATime: a new thread per request waits for init,
     * repeats the cached, in-progress and video checks of queueAdDownload, and then downloads on
     * this same thread. Unlike queueAdDownload, it takes no lock, and downloads of different spots
     * run in parallel.
     */
    public static void downloadAdInBackground(final String spot) {
        new Thread() {
            public void run() {
                if (!initialized) {
                    Logger.log("Admanager:" + spot + ": (waiting for init to finish)");
                }
                while (!initialized || !ExtensionsConfig.readyForAds) {
                    DeviceUtils.sleep(1000);
                }
                // The setting is read after the wait, so a request may still be handed to
                // queueAdDownload.
                if (AdSettings.getInstance().downloadOneAdAtATime) {
                    AdManager.requestAdDownload(spot);
                } else {
                    if (AdManager.hasCachedAd(spot)) {
                        return;
                    }
                    if (AdManager.isDownloadInProgress(spot)) {
                        return;
                    }
                    if (spot.startsWith("video")) {
                        while (true) {
                            if (isDownloadInProgress("video1") || hasCachedAd("video1") || isDownloadInProgress("video2") || hasCachedAd("video2")) {
                                DeviceUtils.sleep(1000);
                            } else {
                                break;
                            }
                        }
                    }
                    try {
                        AdManager.getCachedAds().put(spot, "");
                        AdManager.downloadAdNow(spot);
                    } catch (Exception e) {
                        if (AdManager.getCachedAds().get(spot) != null) {
                            AdManager.getCachedAds().remove(spot);
                        }
                        Logger.error("AdManager->downloadAd:" + spot, e);
                        DeviceUtils.reportException("AdManager->downloadAd" + spot, e);
                    }
                }
            }
        }.start();
    }

    /**
     * Records a timeout as the failure reason only when the ad left both reading and label at NA;
     * for example, a load started 30.5 seconds earlier gives reading 30.5 and label timeout.
     */
    public static void markTimedOut(long loadStart, Stopwatch ad) {
        try {
            long loadStop = System.currentTimeMillis();
            if (ad.getReading().equals("NA") && ad.getLabel().equals("NA")) {
                ad.setReading(((float) (loadStop - loadStart)) / 1000.0f);
                ad.setLabel("timeout");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the Class registered for the entry's network and calls its no-argument constructor.
     * Returns null when no class is registered, the entry has no unit id, or construction throws.
     */
    public static Stopwatch instantiateAd(CachedCount adConfig) {
        Stopwatch ad = null;
        try {
            Object className = adImplementations.get(adConfig.keyPrefix);
            if (className == null) Logger.log("Ad implementation class not found for: " + adConfig.keyPrefix);
            else if (adConfig.keySuffix == null)
                Logger.log("AdUnitID not found for: " + adConfig.keySuffix);
            else ad = (Stopwatch) ((Class) className).newInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    public static void logAd(String message) {
        Logger.log("<<AdManager>> " + message);
    }

    /**
     * Disables interstitials and stores the choice, so a later loadHardcodedWaterfall reads it
     * back.
     */
    public static void disableInterstitialAds() {
        disableInterstitialAdsAndPersist(true);
    }

    /**
     * With result false, the change lasts only until the flag is next reloaded from the
     * preference.
     */
    public static void disableInterstitialAdsAndPersist(boolean result) {
        Logger.log(" Interstitial Ads disabled ");
        if (result) {
            Prefs.putString("DisableAdsRIExtension", "true");
        }
        AdManager.adsDisabled = true;
    }

    /**
     * Not stored, and enableInterstitialAds cannot undo it until reset().
     */
    public static void disableAdsForPurchaser() {
        adsDisabledForPurchaser = true;
        adsDisabled = true;
        System.out.println("Interstitial Ads are disabled for purchaser");
    }

    /**
     * Starts a download for spot by whichever path downloadOneAdAtATime selects. Video spots
     * proceed even while interstitials are disabled. Before init, the cached and in-progress
     * checks are skipped here, and the chosen path repeats them after its wait.
     */
    public static void downloadSpot(String spot) {
        if (spot.startsWith("video")) {
        } else if (adsDisabled) {
            Logger.log(" Interstitial Ads are disabled ");
            return;
        }
        if (initialized) {
            if (hasCachedAd(spot)) {
                return;
            }
            if (isDownloadInProgress(spot)) {
                return;
            }
        }
        if (!AdSettings.getInstance().downloadOneAdAtATime) {
            try {
                downloadAdInBackground(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                queueAdDownload(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs on loadAdWithTimeout's thread. It fills the ad's network, unit and timeout fields from
     * the entry, logs the request and calls matches, which returns true on fill. On no fill it
     * logs the failure, marked as a timeout if the waiter already gave up, and queues the spot for
     * retry when offline. In serverside-only mode, every other network returns null without a
     * request.
     */
    public static Stopwatch fetchAdFromNetwork(String spot, CachedCount adConfig, TimerEntry entry) {
        long loadStart = System.currentTimeMillis();
        String adID = adConfig.keySuffix;
        try {
            if (ExtensionsConfig.serverSideOnly) {
                if (!adConfig.keyPrefix.equals("serverside")) return null;
            }
            Stopwatch ad;
            ad = entry.timer;
            ad.status = adConfig.keyPrefix;
            ad.unit = adID;
            ad.count = adConfig.initialCount;
            Logger.log("Caching " + adConfig.keyPrefix + " ad with spot = " + spot);
            Logger.log("Caching " + adConfig.keyPrefix + " ad with ID = " + adID);

            // Same country suffix as in showCachedAd, for example middle__US; the request, the
            // events and matches all use the suffixed spot.
            if(adConfig.keyPrefix.contains("chartboost")){
                spot = spot + "__" + ExtensionsConfig.countryCode;
            }

            logAdRequest(adConfig.keyPrefix, spot, adID);
            try {
                EventLogger.e("RI_AdManager_cacheAd_" + adConfig.keyPrefix + "_spot_" + spot);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // loadAdWithTimeout's time limit bounds this call, because the waiting ends when
            // cacheAd returns.
            boolean isReady = ad.matches(spot, adID);

            if (isReady) {
                logAdRequestFilled(ad, adConfig.keyPrefix, spot, adID);
                Logger.log("Ad loaded : " + adConfig.keyPrefix + " : " + spot);
                return ad;
            }


            if (entry.paused) {
                markTimedOut(loadStart, ad);
            }

            logAdRequestFailed(ad, adConfig.keyPrefix, spot, adID);
            Logger.log("Ad caching failed for:" + adConfig.keyPrefix);

            // Remember the spot so it is retried once the network comes back
            if (queueOnOffline && !DeviceUtils.isInternetConnected()) {
                // The queue holds four spots; add on a full queue throws IllegalStateException,
                // which the catch below turns into a null return.
                if (!retryQueue.contains(spot)) {
                    retryQueue.add(spot);
                }
            }
        } catch (Throwable e) {
            Logger.log("Ad caching failed with exception for:" + adConfig.keyPrefix);
            Logger.error("adManager->downloadbyName", e);
        }
        return null;
    }

    public static boolean isAdAvailable(String spot) {
        return hasCachedAd(spot);
    }

    public static boolean isAdShowing() {
        return adState == AdStates.showing;
    }

    public static void cacheAd(String spot) {
        downloadSpot(spot);
    }

}
