/*
 * Keeps the game's downloadable asset bundles (zip archives) available on disk, with all state
 * held in static maps that initCache creates lazily and most entry points trigger. The usual path
 * starts at ensureBundleReady, called through bundleExists, which registers the view to return to
 * and calls preloadIfNotLoaded. From there preloadBundle tries the packaged zip, then a previously
 * downloaded local zip, and otherwise calls downloadBundle, which asks the bundle server for a URL
 * and checksum, downloads, checks the MD5 and unzips into assets_bundles_extracted. Extracted
 * bundles are recorded with their checksum in a preference, and touchCache and evictOldBundles
 * delete the least recently used ones. Bundle keys are paths with "/" turned into "_" and ".zip"
 * removed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameStateReset;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.GameScreen;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections2.ObjectMap;
import device.DeviceUtils;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.platform.CloudSync;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.shop.LevelLoadingScreen;
import analytics.Analytics;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class BundleManager {

    /**
     * Set to false by initCache and again after reportDownloadFailure switches view; in the code
     * shown it is otherwise only logged.
     */
    public static boolean comingFromOldLevelSystem = false;
    /**
     * When set, the next initCache call re-reads the preference and drops entries whose checksums
     * no longer match the server response. isBundlePreloaded, preloadBundle, getBundleFile and
     * ensureBundleReady all trigger that call. The flag is cleared on first use.
     */
    public static boolean needsCacheReload = false;
    /**
     * Bundle use counter, saved as CACHE_COUNTER. touchCache stamps bundles with it, and
     * evictOldBundles compares those stamps against it to find the oldest bundles.
     */
    public static long cacheCounter = 0;

    /**
     * Created in initCache with a limit of 6 threads.
     */
    public static NetJavaImpl netImpl;
    /**
     * Maps each bundle key to its checksum; the checksum is "" for bundles extracted from a
     * packaged or local zip. It stays null until initCache runs, and many methods use that null as
     * the "not initialised" test.
     */
    public static PropertyMap preloadedBundles;
    /**
     * Bundle keys with a preload in progress, each mapped to "". preloadBundle adds the key before
     * any file work, so a second request for the same bundle returns false instead of starting
     * another extraction or download.
     */
    public static PropertyMap preloadingBundles;
    public static PropertyMap retryBundles;
    /**
     * Bundles that a foreground caller is waiting for. downloadBundle uses this map to decide
     * whether to switch to the registered view on success, and whether to report a failure when a
     * background download fails.
     */
    public static PropertyMap foregroundBundles;
    /**
     * Maps each bundle key to the FileDownloader that shows its progress. Entries are removed by
     * stopPreloadTask, by the success runnable and on failure.
     */
    public static PropertyMap bundleTasks;
    /**
     * Maps "<key>.zip" to the zip names of the bundles that follow it in bundleNames.
     * ensureBundleReady uses it to prefetch those followers, and evictOldBundles uses it to spare
     * them from eviction.
     */
    public static PropertyMap bundleDependencies;
    /**
     * Maps a bundle key to the view id to switch to once that bundle is extracted. The first
     * registration for a bundle wins until downloadBundle removes the entry.
     */
    public static PropertyMap viewIds= new PropertyMap();
    /**
     * Maps a bundle key to the view that is resumed just before the switch to the registered view
     * id.
     */
    public static PropertyMap gameViews= new PropertyMap();
    /**
     * Bundle paths in "/" form. Their order sets the dependency chain in buildDependencyMap and
     * the match priority in getBundleNameForPath.
     */
    public static String[] bundleNames = new String[0];
    /**
     * The two thumbnail bundles followed by the list given to setDelayedPreloadBundles;
     * preloadDelayedBundles fetches them in the background.
     */
    public static String[] delayedPreloadBundles = new String[0];
    public static String[] unusedBundleNames = new String[0];
    /**
     * Latch that lets only one failure report switch view at a time. reportDownloadFailure clears
     * it and sets it back inside its posted runnable.
     */
    public static boolean showLevelSelectOnFail = true;
    public static ObjectArrayList tempList = new ObjectArrayList();
    /**
     * How many following entries of bundleNames count as dependencies of each bundle.
     */
    public static int preloadChunkSize = 1;

    /** A bundle as reported to the backend (ServerConfigLoader sends its name with the config fetch). */
    public static class BundleInfo {
        public String id;
        public String bundleName;

        public BundleInfo(String id, String bundleName) {
            this.id = id;
            this.bundleName = bundleName;
        }
    }

    /** True when the device has no connection; the config fetch then reports no bundle. */
    public static boolean isOffline() {
        return DeviceUtils.isOfflineDevice();
    }

    /**
     * The asset bundle of the player's current restaurant: id is its cache key ("/" as "_"),
     * bundleName its zip name. Both are "" when the restaurant has no bundle.
     */
    public static BundleInfo currentBundle() {
        RestaurantConfig restaurant = RestaurantManager.findCurrentRestaurant();
        String path = restaurant == null ? null : restaurant.assetBundlePath;
        // A restaurant with no config, no path or the marker "---" has no bundle. For example, the
        // path "levels/pack1" gives the id "levels_pack1" and the name "levels_pack1.zip".
        if (path == null || path.equals("---")) return new BundleInfo("", "");
        String key = path.replace("/", "_");
        return new BundleInfo(key, key + ".zip");
    }

    /**
     * remoteAssets maps bundle names to the server's checksums. A cached bundle whose checksum
     * differs is dropped from the cache, then every listed bundle is preloaded if not loaded.
     */
    public static void loadRemoteAssets(String bundleId, JSONObject remoteAssets, boolean inBackground) {
        log(" remote assets for " + bundleId + ": " + remoteAssets);
        java.util.Iterator<String> names = remoteAssets.keys();
        while (names.hasNext()) {
            String key = names.next();
            // For example, the key "levels/pack1.zip" becomes the bundle key "levels_pack1", which
            // matches the keys used in preloadedBundles.
            String name = key.replace(".zip", "").replace("/", "_");
            String checksum = remoteAssets.optString(key, "");
            // A changed checksum removes the bundle only from the in-memory map, so the following
            // preloadIfNotLoaded sees it as not loaded and fetches it again. Bundles whose
            // checksum is unchanged are skipped by that call.
            if (preloadedBundles != null && preloadedBundles.containsKey(name)
                    && !((String) preloadedBundles.get(name)).equals(checksum)) {
                preloadedBundles.remove(name);
            }
            preloadIfNotLoaded(name, inBackground, true);
        }
    }

    public static String[] getBundleNames() {
        return bundleNames;
    }

    public static PropertyMap getGameViews(){
        return gameViews;
    }
    public static PropertyMap getViewIds(){
        return viewIds;
    }
    public static String[] getDelayedPreloadBundles(){ return delayedPreloadBundles; }
    public static PropertyMap getBundleTasks(){ return bundleTasks; }
    public static PropertyMap getPreloadingBundles(){ return preloadingBundles; }
    public static void setShowLevelSelectOnFail(boolean show) { showLevelSelectOnFail = show; }

    public static void stopPreloadTask(String fileName) {
        // Does nothing before initCache. It hides the progress of every registered task but
        // removes only the task for fileName.
        if(bundleTasks != null){
            Object[] keys = bundleTasks.keyArray();
            for(Object key : keys) {
                FileDownloader task = (FileDownloader) bundleTasks.get((String) key);
                if (task != null)
                    task.hideProgress(false);
            }
            bundleTasks.remove(fileName);
        }
    }

    public static void incrementCacheCounter() {
        cacheCounter++;
        // The counter is saved at once as a decimal string so it survives restarts; initCache
        // reads it back.
        setPref("CACHE_COUNTER", cacheCounter+"");
    }

    public static void initCache(){
        // This block runs only once, while preloadedBundles is still null; later calls only handle
        // needsCacheReload.
        if(preloadedBundles == null){
            netImpl = new NetJavaImpl(6);
            foregroundBundles = new PropertyMap();
            preloadedBundles = new PropertyMap();
            preloadingBundles = new PropertyMap();
            retryBundles = new PropertyMap();
            bundleTasks = new PropertyMap();
            bundleDependencies = new PropertyMap();

            // With cloud sync off, getPref reads the device store, so any of these values left in
            // the cloud store are moved over first. migratePref moves a value only when it differs
            // from the default.
            if(!CloudSync.isEnabled()){
                migratePref("CACHE_COUNTER", "0");
                migratePref("preloaded_assets_bundles", null);
                migratePref("bundle_cache_counter", "");
            }

            comingFromOldLevelSystem = false;
            // Rewriting the value makes sure the key exists in the active store. parseInt then
            // needs it to be a decimal integer within int range.
            setPref("CACHE_COUNTER", "" + getPref("CACHE_COUNTER", "0"));
            cacheCounter = Integer.parseInt(getPref("CACHE_COUNTER", "0"));
            FileDownloader.progressShown = false;
            showLevelSelectOnFail = true;

            loadPreloadedBundles();
        }

        if(needsCacheReload){
            needsCacheReload = false;
            String[] names;
            // The preference has the form "key,checksum|key,checksum". It is used only when the
            // extracted-bundles directory exists, so a wiped directory means nothing is treated as
            // preloaded.
            String pref = getPref("preloaded_assets_bundles", null);

            if (pref != null && Gdx.files.local("assets_bundles_extracted").exists()) {
                String[] names2 = GameUtils.splitString(pref, "\\|");
                String concatenatedString = "";
                names = new String[names2.length];

                if (names2.length > 0) {
                    for (int c = 0; c < names2.length; c++) {
                        String[] bundlesAndChecksum = GameUtils.splitString(names2[c], ",");

                        // Entries without a checksum field are skipped, which leaves names[c] null
                        // for them.
                        if (1 < bundlesAndChecksum.length) {
                            String checkSum = bundlesAndChecksum[1];

                            preloadedBundles.put(bundlesAndChecksum[0], checkSum);
                            names[c] = bundlesAndChecksum[0];
                            if (c != names2.length - 1) {
                                concatenatedString = concatenatedString + bundlesAndChecksum[0] + ".zip|";
                            } else {
                                concatenatedString = concatenatedString + bundlesAndChecksum[0] + ".zip";
                            }
                        }
                    }
                }

                String serverResponse = GameSettings.remoteAssetBundlesResponse;
                // The server response is a comma-separated list of checksums matched by position
                // to the preference entries. For example, entry 1 is compared with
                // serverBundles[1]. An entry beyond the end of the list is compared with "" and is
                // dropped unless its stored checksum is also "".
                if (serverResponse != null && !serverResponse.equalsIgnoreCase("Bundle Name not defined")
                        && !serverResponse.equalsIgnoreCase("") && !serverResponse.equalsIgnoreCase("null")) {
                    String[] serverBundles = GameUtils.splitString(serverResponse, ",");
                    for (int c = 0; c < names2.length; c++) {
                        if (preloadedBundles.containsKey(names[c])) {
                            String itemCheckSum = (c < serverBundles.length ? serverBundles[c] : "");
                            if (!((String) preloadedBundles.get(names[c])).equals(itemCheckSum)) {
                                preloadedBundles.remove(names[c]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the screen on top of the GameplayView view stack has screenId 400.
     * ensureBundleReady uses it to decide whether to post a switch to the loading view.
     */
    public static boolean isViewState400()
    {
        if(GameplayView.getInstance()!=null)
        {
            if(GameplayView.getInstance().viewStack!=null)
            {
                if ((GameplayView.getInstance().viewStack.size() > 0)) {
                    GameScreen gameScreen = (GameScreen) GameplayView.getInstance().viewStack.lastOrNull();
                    if (gameScreen.screenId == 400) return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check as isViewState400, but for the LevelSelectScreen stack and screenId 500.
     */
    public static boolean isViewState500()
    {
        if(LevelSelectScreen.getInstance() != null)
        {
            if(LevelSelectScreen.getInstance().viewStack != null)
            {
                if ((LevelSelectScreen.getInstance().viewStack.size() > 0)) {
                    GameScreen gameScreen = (GameScreen) LevelSelectScreen.getInstance().viewStack.lastOrNull();
                    if (gameScreen.screenId == 500) return true;
                }
            }
        }
        return false;
    }

    public static boolean isBundlePreloaded(String bundleName){
        // Both queries create or reload the cache first, so they can be called before any explicit
        // initCache.
        if(preloadedBundles == null || needsCacheReload) initCache();
        return preloadedBundles.containsKey(bundleName);
    }

    public static boolean isBundlePreloading(String bundleName){
        if(preloadedBundles == null || needsCacheReload) initCache();
        return preloadingBundles.containsKey(bundleName);
    }

    /**
     * Needs bundleDependencies, which means initCache must have run. For example, with names [a,
     * b/c, d] and chunk size 1, "a.zip" maps to ["b_c.zip"], "b_c.zip" maps to ["d.zip"] and
     * "d.zip" maps to an empty array, because min(1, 0) is 0.
     */
    public static void buildDependencyMap(){
        for(int i = 0; i < bundleNames.length; i++){
            String key = bundleNames[i].replace("/", "_");
            // The min keeps the array as long as the number of names that actually follow, so the
            // last bundles get shorter arrays.
            int chunkSize = Math.min(preloadChunkSize, (bundleNames.length - i) - 1);
            String[] val = new String[chunkSize];
            for(int j = 1; j <= preloadChunkSize; j++){
                if(i + j >= bundleNames.length){
                    break;
                }
                try {
                    val[j - 1] = bundleNames[i + j].replace("/", "_") + ".zip";
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            bundleDependencies.put(key + ".zip", val);
        }
    }

    /**
     * Runs on the application thread through postRunnable, so the map update and the preference
     * rewrite happen there and not on the download thread. The whole map is written as
     * "key,checksum|...", and the trailing "|" is cut off. That is valid because the map holds at
     * least the entry just put.
     */
    public static void savePreloadedBundle(String bundlePath, String checksum) {
        Gdx.app.postRunnable(new Thread(new Runnable() {
            @Override
            public void run() {
                preloadedBundles.put(bundlePath, checksum);
                String fullString = "";
                Object[] keys = preloadedBundles.keyArray();
                Object[] values = preloadedBundles.valueArray();
                for(int i = 0; i < keys.length; i++){
                    String value = i < values.length ? values[i].toString() : "";
                    fullString = fullString + keys[i] + "," + value + "|";
                }

                setPref("preloaded_assets_bundles", fullString.substring(0, fullString.length() - 1));
            }
        }));
    }

    public static void setDelayedPreloadBundles(ObjectArrayList bundlesList) {
        if(GameSettings.assetBundlesDisabled){
            delayedPreloadBundles = new String[0];
            return;
        }
        BundleManager.log(" setDelayedPreloadingBundleArray: " + bundlesList);
        // For example, the list [x, y] gives [restaurantAssets_thumbnails,
        // customerServerAssets_thumbnails, x, y]. The thumbnail names here are already in key
        // form.
        delayedPreloadBundles = new String[bundlesList.size() + 2];
        delayedPreloadBundles[0] = "restaurantAssets_thumbnails";
        delayedPreloadBundles[1] = "customerServerAssets_thumbnails";
        for (int i = 2; i < delayedPreloadBundles.length; i++) {
            delayedPreloadBundles[i] = (String) bundlesList.get(i - 2);
        }
    }

    /**
     * Builds bundleNames in this order: restaurant thumbnails, bundles of restaurants whose index
     * is above MIN_LEVELS, customer thumbnails, then the level bundles. buildDependencyMap chains
     * each entry to the next in this order, and getBundleNameForPath returns the first match, so
     * changing the order changes both.
     */
    public static void buildBundleNames(ObjectArrayList t0ConfigList, ObjectArrayList levelBundleNames)
    {
        boolean flag=GameSettings.assetBundlesDisabled;
        if(flag){
            bundleNames = new String[0];
            return;
        }
        ObjectArrayList bundlesList = new ObjectArrayList();
        bundlesList.add("restaurantAssets/thumbnails");

        for(int c=0; c<t0ConfigList.size(); c++) {
            RestaurantConfig restaurant =(RestaurantConfig)t0ConfigList.get(c);
            String bundlePath = restaurant.assetBundlePath;
            if((bundlePath != null) && (!bundlePath.equals("---")) && restaurant.getRestaurantIndex() > RestaurantManager.MIN_LEVELS)
                bundlesList.add(restaurant.assetBundlePath);
        }

        bundlesList.add("customerServerAssets/thumbnails");

        for(int c=0;c<levelBundleNames.size();c++)
        {
            bundlesList.add((String)levelBundleNames.get(c));
        }

        bundleNames = (String[]) bundlesList.toObjectArray();
    }

    /**
     * Returns true only when the bundle is already extracted or is extracted here from a zip on
     * disk. A bundle already in progress, a started or finished download, and any exception all
     * give false. bundleName may carry ".zip" and "/"; bName keeps the "/" form for file paths and
     * the server request, and bFile is the key.
     */
    public static boolean preloadBundle(final String bundleName, final boolean inBackground, boolean canDeferImmediateDownload){
        if(preloadedBundles == null || needsCacheReload) initCache();
        final String bName = bundleName.replace(".zip", "");
        final String bFile = bName.replace("/", "_");
        try {
            if(isBundlePreloaded(bFile)){
                log( " Asset Bundle already preloaded: " + bFile);
                return true;
            }

            if(preloadingBundles.containsKey(bFile)){
                // A foreground request for a bundle already downloading promotes it. The bundle
                // goes into foregroundBundles, so downloadBundle will switch view or report
                // failure for it, and an existing or new task shows foreground progress.
                if(!inBackground){
                    foregroundBundles.put(bFile, bFile);
                    FileDownloader task = (FileDownloader) bundleTasks.get(bFile);
                    if (task == null) {
                        task = new FileDownloader(1);
                        bundleTasks.put(bFile, task);
                    }
                    task.showProgressForeground(false, bFile);
                    log( " Preloading on foreground: " + bFile);
                }

                log( " Asset Bundle already preloading: " + bFile);
                return false;
            }

            log( " Preloading Asset bundle: " + bFile);

            // The bundle is marked as preloading before any file work, so overlapping calls see it
            // as in progress. Every return below that reports success removes the mark again.
            preloadingBundles.put(bFile, "");
            // First source is a zip packaged with the app. It is extracted but not deleted, and if
            // extraction fails the local copy and the download are tried next.
            FileHandle fileh = Gdx.files.internal("assets_bundles/" + bName + ".zip");
            if (fileh.exists()) {
                log( " Asset bundle found in internal storage: " + bName);
                if (!isBundlePreloaded(bFile)) {
                    if (unzipBundle(fileh, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        savePreloadedBundle(bFile, "");
                        preloadingBundles.remove(bFile);
                        return true;
                    }
                    log( " Asset bundle unzip failed: " + bName);
                }
            }

            // Second source is a zip downloaded earlier but not yet extracted. It is deleted after
            // extraction whether that works or not, so a broken file is not extracted again and
            // the download path runs.
            FileHandle filehInternal = Gdx.files.local("assets_bundles/" + bName + ".zip");
            if (filehInternal.exists()) {
                log( " Asset bundle found in local storage: " + bName);
                if (!isBundlePreloaded(bFile)) {
                    if (unzipBundle(filehInternal, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        savePreloadedBundle(bFile, "");
                        filehInternal.delete();
                        preloadingBundles.remove(bFile);
                        return true;
                    }
                }
                log( " Asset bundle unzip failed, deleting...: " + bName);
                filehInternal.delete();
            }

            // With deferral, the download runs on its own thread, which also clears the preloading
            // mark afterwards. Without it, downloadBundle blocks the caller through up to three
            // attempts with 3-second pauses.
            if (canDeferImmediateDownload) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadBundleNow(bName, bFile, inBackground);
                        getPreloadingBundles().remove(bFile);
                    }
                }).start();
            } else {
                downloadBundle(bName, bFile, inBackground);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A prevView of -1 or a null gameView registers nothing. Existing registrations for the bundle
     * are kept, and the bundle is then preloaded in the foreground with a deferred download.
     */
    public static void registerBundleView(String bundleName, int prevView, BaseGameView gameView, boolean show){
        if(prevView != -1 && !viewIds.containsKey(bundleName)) viewIds.put(bundleName, prevView);
        if(gameView != null && !gameViews.containsKey(bundleName)) gameViews.put(bundleName, gameView);
        preloadIfNotLoaded(bundleName, false, true);
    }

    public static void cancelTask(String bundleName){
        stopPreloadTask(bundleName);
    }

    public static void downloadBundleNow(String bName, String bFile, boolean inBackground){
        downloadBundle(bName, bFile, inBackground);
    }

    public static void retryPreload(String bundleName, boolean inBackground){
        preloadBundleWithRetries(bundleName, inBackground);
    }

    public static String updateCacheEntry(String bundleName){
        return touchCache(bundleName);
    }

    /**
     * Makes up to three attempts. Each attempt POSTs device parameters and the bundle name to
     * bundleServerUrl, expects JSON with url, checksum and filesize, downloads to
     * assets_bundles/<bName>.zip, checks the MD5 and unzips. Failure codes passed to
     * reportDownloadFailure are 1 for a failed unzip, 2 for no usable response, 3 for no
     * connection and 4 for a promoted foreground bundle that did not succeed.
     */
    public static void downloadBundle(final String bName, final String bFile, final boolean inBackground){
        int tries = 3;
        boolean success;
        String reason;
        while(true){
            success = false;
            reason = "";
            if(tries <= 0){
                break;
            }
            try{
                if (DownloadLoadingView.checkInternetConnection()) {
                    String param;
                    // Desktop builds a short query with a fixed package name, the device id and
                    // the app version; other platforms send the full device info.
                    if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                        param = DeviceUtils.toQueryString(DeviceUtils.getDeviceInfo());
                    } else {
                        param = "&packageName=com.example.bundlegame&deviceUID=" + DeviceUtils.getDeviceId();
                        param = param + "&appVersion=" + DeviceUtils.getAppVersion();
                    }
                    // The request uses the "/" form, for example bundleName=levels/pack1.zip,
                    // while maps are keyed by "levels_pack1".
                    param = param + "&bundleName=" + bName + ".zip";
                    BundleManager.log( bName + " :: Contacting Server: " + bundleServerUrl());
                    BundleManager.log( "Waiting For Server Response");

                    long time = PlatformService2.getTimeMillis();
                    String resultString = new PlatformService2().httpPost(bundleServerUrl(),param);
                    long timeTaken = PlatformService2.getTimeMillis() - time;
                    BundleManager.log( bName + " server Response timeTaken: " + timeTaken);

                    if (resultString != null){
                        BundleManager.log( "Sever Response Received");

                        JsonValue serverInfo = new JsonReader().parse(resultString);
                        String serverUrl = serverInfo.getString("url");
                        if (serverUrl.contains("http://")) {
                            serverUrl = serverUrl.replace("http://", "https://");
                        }
                        final String serverChecksum = serverInfo.getString("checksum");
                        long fileSize = serverInfo.getLong("filesize");

                        //download file from server
                        FileDownloader bundleTask = new FileDownloader(1);
                        if(!inBackground) bundleTask.partCount = 3;
                        bundleTasks.put(bFile, bundleTask);
                        // The file is hashed right after this call returns, so the check below
                        // reads whatever download left on disk.
                        bundleTask.download(bName, serverUrl, Gdx.files.local("assets_bundles/" + bName + ".zip"), fileSize, inBackground);

                        String fileName = "assets_bundles/" + bName + ".zip";
                        FileHandle fh = Gdx.files.local(fileName);
                        boolean isMD5Equal = false;
                        try{
                            // computeMd5 returns "" when the file cannot be read, so a missing
                            // download fails the comparison unless the server sent an empty
                            // checksum.
                            isMD5Equal = computeMd5(fh).equals(serverChecksum);
                        }catch (GdxRuntimeException e){
                            e.printStackTrace();
                        }
                        if(!isMD5Equal){
                            log( " Incorrect bundle checksum: " + computeMd5(fh) + " :" + bName);
                            // A mismatched file is deleted on a background thread, and the attempt
                            // counts as failed.
                            deleteFileWithRetries(fh);
                        }

                        if (fh.exists() && isMD5Equal) {
                            //Unzipping bundle
                            log( " Asset bundle found in remote storage: " + bName);
                            if (unzipBundle(fh, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
                                savePreloadedBundle(bFile, serverChecksum);
                                deleteFileWithRetries(fh);
                                preloadingBundles.remove(bFile);
                                // Extraction is already recorded at this point. With no view
                                // registered for the bundle there is nothing to switch to: the
                                // download counts as a success, and a foreground request only has
                                // its progress hidden.
                                if(viewIds.get(bFile) == null){
                                    success = true;
                                    if(foregroundBundles.remove(bFile) != null) cancelTask(bFile);
                                    reason = "noViewToSet";
                                    break;
                                }
                                final int viewId = (int) viewIds.get(bFile);
                                // The view switch happens only for a real view id and only when
                                // the request was made in the foreground or later promoted.
                                // Background-only downloads just record the extraction.
                                if (viewId != -1 && (!inBackground || foregroundBundles.containsKey(bFile))) {
                                    log(" Setting gameView: " + viewId);
                                    PlatformService2.clearPending();

                                    // The UI work runs on the application thread. It resumes the
                                    // registered view, drops its record, hides progress, resets
                                    // game state and then switches to the stored view id.
                                    Gdx.app.postRunnable(new Runnable() {
                                        public void run() {
                                            BaseGameView gameView = (BaseGameView) getGameViews().get(bFile);
                                            try {
                                                if (gameView != null)
                                                    gameView.onResume();
                                                getGameViews().remove(bFile);
                                                BundleManager.cancelTask("");

                                                getBundleTasks().remove(bFile);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                GameStateReset.reset();
                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            // For view 505, the restaurant held by
                                            // DownloadLoadingView is handed to LevelSelectScreen
                                            // before the switch.
                                            if(viewId == 505 && DownloadLoadingView.currentRestaurant != null){
                                                LevelSelectScreen.pendingRestaurant = DownloadLoadingView.currentRestaurant;
                                                DownloadLoadingView.currentRestaurant = null;
                                            }
                                            GameSettings.switchToView(viewId);
                                        }
                                    });
                                }
                                // Counts as success whether or not a view switch was posted. The
                                // view registration is cleared, so a later request can register a
                                // new view.
                                success = true;
                                foregroundBundles.remove(bFile);
                                viewIds.remove(bFile);
                                reason = "unzipSuccess";
                            } else {
                                // success is set to true here so the foreground failure report
                                // after the loop is skipped. Foreground callers already got report
                                // code 1 directly.
                                success = true;
                                deleteFileWithRetries(fh);
                                preloadingBundles.remove(bFile);
                                log( " unzip failed.. " + bFile + " is On bg " + inBackground);
                                if (!inBackground)
                                    reportDownloadFailure(bFile, 1, "");
                                bundleTasks.remove(bFile);
                                reason = "unzipFailed";
                            }

                            break;
                        }
                    }
                    // Flags a slow connection when the server took more than 15 seconds while the
                    // download loading view is on screen.
                    if(GameManager.currentCanvas instanceof DownloadLoadingView && timeTaken > 15000) DownloadLoadingView.isSlowInternet = true;
                    // On the last attempt, a connected device that got no usable response is
                    // reported with code 2 and the raw response.
                    if(tries <= 1){
                        log( "Sever Response Failed");
                        log( " Max tries over..but internet is connected: " + bFile + " is On bg " + inBackground);
                        if(!inBackground) reportDownloadFailure(bFile, 2, "serverResponse_" + resultString);
                        reason = "triesOver";
                        break;
                    }
                } else if(tries <= 1){
                    log( " Max tries over..no internet: " + bFile + " is On bg " + inBackground);
                    if(!inBackground) reportDownloadFailure(bFile, 3, "");
                    reason = "noInternet";
                    break;
                }
                // Otherwise one attempt is used up, and a 3-second pause comes before the next
                // one. The continue skips the break after the catch block, which is what ends the
                // loop when an attempt throws.
                tries--;

                if(tries > 0){
                    log( "Sever Response Failed.. Trying again.. " + (3 - tries) + "/" + tries + ", bundle: " + bFile);
                    PlatformService2.sleepThread(3000);
                }else
                    log( " Max tries over.." + bFile + " is On bg " + inBackground);
                continue;
            }catch (Exception e){
                e.printStackTrace();
                reason = "";
            }
            break;
        }

        // A bundle promoted to the foreground that did not succeed is reported with code 4 and the
        // last reason. The preloading mark is always cleared so the bundle can be requested again.
        if(foregroundBundles.containsKey(bFile) && !success){
            bundleTasks.remove(bFile);
            foregroundBundles.remove(bFile);
            reportDownloadFailure(bFile, 4, reason);
        }
        preloadingBundles.remove(bFile);
    }

    /**
     * Calls preloadBundle synchronously up to three times, 3 seconds apart, and stops at the first
     * call that returns true. tries reaches 0 only when all three calls returned false.
     */
    public static void preloadBundleWithRetries(final String bundleName, final boolean inBackground){
        if(isBundlePreloaded(bundleName)) return;
        int tries = 3;
        while(tries > 0 && !preloadBundle(bundleName, inBackground, false)){
            tries--;
            if(tries > 0) PlatformService2.sleepThread(3000);
        }
        if(tries == 0) log( " Assets bundle preloading failed: " + bundleName);
    }

    public static void preloadIfNotLoaded(String bundleName, boolean inBackground, boolean canDelay) {
        if(!isBundlePreloaded(bundleName)){
            preloadBundle(bundleName, inBackground, canDelay);
        }
    }

    public static void log(String log) {
        System.out.println("<<== CSC ==>> [ABM] " + log);
    }

    /**
     * With cloud sync on, values come from the cloud-backed store; with it off, they come from a
     * device-only preference file. setPref writes to the same choice of store.
     */
    public static String getPref(String key, String defaultValue){
        if(CloudSync.isEnabled()){
            return PreferencesStore.getString(key, defaultValue);
        }else{
            return DeviceUtils.getPreference("com.taltavik.non_cloud_prefs", key, defaultValue);
        }
    }
    public static void savePref(String key, String value){
        setPref(key, value);
    }

    public static void setPref(String key, String value){
        if(CloudSync.isEnabled()){
            PreferencesStore.putString(key, value);
        }else{
            DeviceUtils.savePreference("com.taltavik.non_cloud_prefs", key, value);
        }
    }

    /**
     * The cache string has the form "name|stamp,name|stamp" and is returned without being saved;
     * evictOldBundles saves it. With counter 7 and "a|3,b|6": touching b leaves the string and the
     * counter unchanged because 6 is 7-1. Touching a gives "a|7" and counter 8. A new bundle c is
     * appended as "c|7".
     */
    public static String touchCache(String bundleName) {
        String cachedString = getPref("bundle_cache_counter", "");
        String[] cachedBundles = cachedString.split(",");
        boolean isAlreadyPresentInCache = false;
        boolean needsCounterIncrement = true;
        for (int i = 0; i < cachedBundles.length; i++) {
            if (cachedBundles[i].split("\\|")[0].equals(bundleName)) {
                isAlreadyPresentInCache = true;
                if(Integer.parseInt(cachedBundles[i].split("\\|")[1]) != getCacheCounter() - 1){
                    cachedBundles[i] = (bundleName + "|" + getCacheCounter());
                } else {
                    needsCounterIncrement = false;
                }
                break;
            }
        }

        String fullString = "";
        for (int i = 0; i < cachedBundles.length; i++) {
            fullString = fullString + cachedBundles[i];
            if (i != cachedBundles.length - 1) {
                fullString = fullString + ",";
            }
        }
        if (!isAlreadyPresentInCache) {
            // An empty preference splits into one empty entry. That entry matches nothing, so the
            // new entry is appended without a leading comma.
            if(!cachedString.equals("")) fullString = fullString + ",";
            fullString = fullString + (bundleName + "|" + getCacheCounter());
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(needsCounterIncrement) incrementCacheCounter();

        return fullString;
    }

    /**
     * Writes the same "key,checksum|..." format as savePreloadedBundle, with no trailing
     * separator. An empty map gives "".
     */
    public static void persistPreloadedBundles() {
        Object[] bundles = preloadedBundles.keyArray();
        String fullString = "";
        for(int i = 0; i < bundles.length; i++){
            fullString = fullString + (String) bundles[i] + "," + (String) preloadedBundles.get((String) bundles[i]);
            if(i != bundles.length - 1){
                fullString = fullString + "|";
            }
        }

        setPref("preloaded_assets_bundles", fullString);
    }

    public static void setBundleNames(String[] names){
        bundleNames = names;
    }

    /**
     * Moves a value from the cloud store to the device store only when it differs from the
     * default. For example, CACHE_COUNTER still at "0" stays where it is. With a null default, any
     * stored value moves.
     */
    public static void migratePref(String key, String defaultValue){
        String value = PreferencesStore.getString(key, defaultValue);
        if(value != null && !value.equals(defaultValue)){
            DeviceUtils.savePreference("com.taltavik.non_cloud_prefs", key, value);
            PreferencesStore.remove(key);
        }
    }

    /**
     * Returns true once at least one file entry has been written. An archive holding only
     * directories, or only entries that were skipped, returns false even without an error.
     */
    public static boolean unzipBundle(FileHandle extractAtInternal, String destination){
        File destFile = new File(destination);
        if(!destFile.exists()) destFile.mkdirs();
        byte[] buffer = new byte[1024];
        boolean success = false;
        ZipInputStream zis = null;
        try {
            String destRoot = destFile.getCanonicalPath();
            String destPrefix = destRoot.endsWith(File.separator) ? destRoot : destRoot + File.separator;
            zis = new ZipInputStream(extractAtInternal.read());
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                String fileName = ze.getName();
                // Backslash separators are normalised so archives built on Windows extract into
                // the same folders.
                fileName = fileName.replace("\\","/");
                File newFile = new File(destination, fileName);
                String entryPath = newFile.getCanonicalPath();
                // Each entry is resolved to a canonical path, and entries that fall outside the
                // destination are skipped. For example, "../x" resolves above the destination and
                // is not written.
                if (!entryPath.equals(destRoot) && !entryPath.startsWith(destPrefix)) {
                    log( " Skipping zip entry outside destination: " + fileName);
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                //create folders
                File dir = (ze.isDirectory()? newFile : newFile.getParentFile());
                if (!dir.isDirectory()) {
                    // A folder that cannot be created ends extraction at once with false; the
                    // finally block still closes the stream.
                    if(!dir.mkdirs()) return false;
                }

                if(ze.isDirectory()){
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                // Existing files are overwritten, so extracting again replaces an older version of
                // the bundle.
                FileOutputStream fos = new FileOutputStream(newFile);
                try {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    fos.close();
                }
                success = true;

                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            extractAtInternal.read().close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Stops the bundle's task, then acts only while the latch is set. The posted runnable resumes
     * and clears the current canvas, resets progress and game state, switches to view 505, sets
     * the latch again, shows a dialog and logs a downloadFailed event. The event carries the code,
     * the bundle and the details.
     */
    public static void reportDownloadFailure(String bundleName, final int defaultViewId, String reason) {
        try {
            stopPreloadTask(bundleName);
            if (showLevelSelectOnFail) {
                showLevelSelectOnFail = false;
                log( " Setting gameView: Level Select View");
                PlatformService2.clearPending();

                BaseGameView gameView = GameManager.currentCanvas;
                // The view switch is skipped when the current canvas has viewId 505.
                if(gameView != null && gameView.viewId == 505){
                    return;
                }

                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        BaseGameView gv = GameManager.currentCanvas;
                        GameManager.currentCanvas = null;
                        if(gv != null) {
                            gv.onResume();
                        }

                        DownloadLoadingView.setProgress(0f);
                        try {
                            GameStateReset.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        log( " comingFromOldLevelSystem: "+comingFromOldLevelSystem);
                        log( " PlayerProfile.getNoOfMetaCompleted(): "+PlayerSettings.getNoOfMetaCompleted());
                        // The previously registered view id is read only for the log.
                        Integer prevView = (Integer) getViewIds().get(bundleName);
                        log( " prevView: "+prevView);

                        GameSettings.switchToView(505);
                        comingFromOldLevelSystem = false;
                        setShowLevelSelectOnFail(true);
                        PlatformService2.showOkDialog("No Internet Connection", "Please check your internet connection and try again later. ");

                        ObjectMap firebaseHashmap = new ObjectMap();
                        firebaseHashmap.put("reason", defaultViewId);
                        firebaseHashmap.put("bundle", bundleName);
                        firebaseHashmap.put("details", reason);
                        Analytics.logEvent("downloadFailed", firebaseHashmap, false);
                    }
                });
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A packaged file is returned when it exists. Otherwise the path inside the extracted-bundles
     * directory is returned, whether or not that file exists; no download is started.
     */
    public static FileHandle getBundleFile(String path){
        if(preloadedBundles == null || needsCacheReload) initCache();
        path = path.replace('\\', '/');
        FileHandle file = Gdx.files.internal(path);
        if(!file.exists()){
            String bundleName = getBundleNameForPath(path);
            if(bundleName == null){
                return Gdx.files.local("assets_bundles_extracted/" + path);
            }else{
                return Gdx.files.local("assets_bundles_extracted/" + path);
            }
        }else{
            return file;
        }
    }

    /**
     * Returns false when the file is packaged or its bundle is recorded as extracted. Returns true
     * when the caller must wait, or when the path maps to no bundle. A false result does not check
     * that the extracted file itself exists.
     */
    public static boolean ensureBundleReady(String path){
        if(preloadedBundles == null || needsCacheReload) initCache();
        FileHandle file = Gdx.files.internal(path);
        if(file.exists()) return false;
        else{
            String bundleName = getBundleNameForPath(path);
            if(bundleName == null){
                log( " This file is missing from bundles please add it: " + path);
                return true;
            }

            // The key is turned back into a directory with "_" to "/" and then "Scene/" to
            // "Scene_". For example, "levels_Scene_1" becomes "levels/Scene_1". A recorded bundle
            // whose directory is gone is forgotten and the preference rewritten, so the code below
            // fetches it again.
            if(!Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/").replace("Scene/", "Scene_")).exists() && isBundlePreloaded(bundleName)){
                preloadedBundles.remove(bundleName);
                String fullString = "";
                Object[] keys = preloadedBundles.keyArray();
                Object[] values = preloadedBundles.valueArray();
                for(int i = 0; i < keys.length; i++){
                    String value = i < values.length ? values[i].toString() : "";
                    fullString = fullString + keys[i] + "," + value + "|";
                }

                setPref("preloaded_assets_bundles", fullString.isEmpty() ? "" : fullString.substring(0, fullString.length() - 1));
            }
            if(!isBundlePreloaded(bundleName)){
                // A pending level id becomes the view to return to once the bundle is ready; it is
                // consumed by setting it to -1.
                if(GameManager.loadedLevelId != -1){
                    registerBundleView(bundleName, GameManager.loadedLevelId, GameManager.currentCanvas, true);
                    GameManager.loadedLevelId = -1;
                    if(GameManager.currentCanvas != null){
                        // Only when one of the two view stacks shows screen 400 or 500 is a switch
                        // to the loading view 999 posted. The switch carries the level select
                        // restaurant and the current loading percentage.
                        if(isViewState500() || isViewState400()){
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    BaseGameView gv;
                                    gv = GameManager.currentCanvas;
                                    RestaurantConfig restuarant = null;
                                    if(gv instanceof LevelSelectScreen){
                                        restuarant = ((LevelSelectScreen)gv).currentRestaurant;
                                    }
                                    GameManager.currentCanvas = null;
                                    if(gv != null){
                                        gv.onResume();
                                    }else{
                                        log(" WEW");
                                    }
                                    System.gc();
                                    DownloadLoadingView.currentRestaurant = restuarant;
                                    GameSettings.switchToView(999);
                                    DownloadLoadingView.setProgress(LevelLoadingScreen.targetPercent);
                                }
                            });
                        }
                    }else{
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                BaseGameView gv;
                                gv = GameManager.currentCanvas;
                                RestaurantConfig restuarant = null;
                                if(gv instanceof LevelSelectScreen){
                                    restuarant = ((LevelSelectScreen)gv).currentRestaurant;
                                }
                                gv = GameSettings.currentScreen;
                                if(gv != null){
                                    gv.onResume();
                                }
                                try{
                                    GameStateReset.reset();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                DownloadLoadingView.currentRestaurant = restuarant;
                                GameSettings.switchToView(999);
                            }
                        });
                    }
                }else{
                    registerBundleView(bundleName, -1, null, true);
                }
                // Followers from the dependency map are queued in the background, but only while
                // the requested bundle is not marked as preloading.
                String[] preloadBundles = (String[]) bundleDependencies.get(bundleName + ".zip");
                if(preloadBundles != null){
                    for(String s : preloadBundles){
                        if(!isBundlePreloaded(s) && !isBundlePreloading(bundleName)){
                            log( " " + bundleName + ": Is Preloaded: " + isBundlePreloaded(bundleName) + ", Is Preloading: " + isBundlePreloading(bundleName));
                            preloadIfNotLoaded(s, true, true);
                        }
                    }
                }
                return true;
            } else {
                String[] preloadBundles = (String[]) bundleDependencies.get(bundleName + ".zip");
                if(preloadBundles != null){
                    for(String s : preloadBundles){
                        if(!isBundlePreloaded(s) && !isBundlePreloading(bundleName)){
                            log( " " + bundleName + ": Is Preloaded: " + isBundlePreloaded(bundleName) + ", Is Preloading: " + isBundlePreloading(bundleName));
                            preloadIfNotLoaded(s, true, true);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fills preloadedBundles from the preference, but only when the extracted directory exists.
     * Entries without a checksum field are skipped.
     */
    public static void loadPreloadedBundles(){
        String pref = getPref("preloaded_assets_bundles", null);
        if (pref != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] entries = GameUtils.splitString(pref, "\\|");
            String[] names = new String[entries.length];
            if (entries.length > 0) {
                String concatenatedString = "";
                for (int c = 0; c < entries.length; c++) {
                    String[] bundlesAndChecksum = GameUtils.splitString(entries[c], ",");
                    if (1 < bundlesAndChecksum.length) {
                        String checkSum = bundlesAndChecksum[1];
                        preloadedBundles.put(bundlesAndChecksum[0], checkSum);
                        names[c] = bundlesAndChecksum[0];
                        if (c != entries.length - 1) {
                            concatenatedString = concatenatedString + bundlesAndChecksum[0] + ".zip|";
                        } else {
                            concatenatedString = concatenatedString + bundlesAndChecksum[0] + ".zip";
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks only the files on disk, packaged or extracted, and never consults the bundle records
     * or starts a download.
     */
    public static boolean isFileAvailable(String path){
        if(Gdx.files.internal(path).exists()){
            return true;
        }
        if(Gdx.files.local("assets_bundles_extracted/" + path).exists()){
            return true;
        }
        return false;
    }

    /**
     * Backslashes are normalised and a leading or trailing "/" is removed. Paths already inside
     * the extracted directory give null. For example, with bundleNames ["levels/pack1"],
     * "levels/pack1/bg.png" gives "levels_pack1", but "levels/pack10/x" does not match, because
     * the character after the name must be the end of the path, a space or "/".
     */
    public static String getBundleNameForPath(String path){
        int i, j;
        path = path.replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if (!path.contains("assets_bundles_extracted")) {
            for (i = 0; i < bundleNames.length; i++) {
                if (path.contains(bundleNames[i])) {
                    j = path.indexOf(bundleNames[i]) + bundleNames[i].length();
                    if (j == path.length() || path.charAt(j) == ' ' || path.charAt(j) == '/') {
                        // A bundle name ending in "/" takes the last segment of the path as part
                        // of the key.
                        if (bundleNames[i].endsWith("/")) {
                            return (bundleNames[i] + path.substring(path.lastIndexOf("/") + 1)).replace("/", "_");
                        } else {
                            return bundleNames[i].replace("/", "_");
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs on its own thread. The two thumbnail bundles are never stamped or evicted. Any
     * Throwable is only printed, so a malformed cache string cannot stop the caller.
     */
    public static void cleanupCacheAsync(final String bundleName){
        new Thread(new Runnable(){
            public void run(){
                try{
                    String bundle = getBundleNameForPath(bundleName);

                    if (bundle != null) {
                        if(bundle.equals("restaurantAssets_thumbnails") || bundle.equals("customerServerAssets_thumbnails"))
                            return;

                        String uncleanedBundles = updateCacheEntry(bundle);
                        evictOldBundles(GameSettings.levelsBufferSize, bundle, uncleanedBundles);
                    }
                } catch(Throwable t){
                    t.printStackTrace();
                }
            }
        }).start();
    }

    public static void deleteBundle(String bundle){
        try{
            // Uses the same key-to-directory mapping as ensureBundleReady. Deletion is tried up to
            // three times, 5 ms apart. The record is then dropped and persisted even if the
            // directory still exists.
            FileHandle fh = Gdx.files.local("assets_bundles_extracted/" + bundle.replace("_", "/").replace("Scene/", "Scene_"));
            int maxTries = 3;
            while(fh.exists() && maxTries > 0){
                maxTries--;
                PlatformService2.sleepThread(5);
                log( " Deleting: " + bundle);
                fh.deleteDirectory();
            }

            preloadedBundles.remove(bundle);
            persistPreloadedBundles();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the bundles whose stamp is below counter minus numAllowedToStayCached, unless they
     * are dependencies of dontDelete. With counter 10 and 3 allowed, "a|5" is deleted and "b|8"
     * kept. The bundle just touched carries counter-1 or a newer stamp, so it stays whenever at
     * least one bundle is allowed.
     */
    public static void evictOldBundles(int numAllowedToStayCached, String dontDelete, String uncleanedBundles) {
        String fullString = "";
        try{
            // An empty list returns early, without saving anything.
            if (uncleanedBundles.equals("")) return;

            String[] cachedBundles = uncleanedBundles.split(",");

            for (int i = 0; i < cachedBundles.length; i++) {
                if (Integer.parseInt(cachedBundles[i].split("\\|")[1]) < getCacheCounter() - numAllowedToStayCached && !isDependencyOf(dontDelete, cachedBundles[i].split("\\|")[0])) {
                    deleteBundle(cachedBundles[i].split("\\|")[0]);
                    cachedBundles[i] = null;
                }
            }
            for (int i = 0; i < cachedBundles.length; i++) {
                if (cachedBundles[i] == null) continue;
                fullString = fullString + cachedBundles[i];
                if (cachedBundles.length - 1 != i) {
                    fullString = fullString + ",";
                }
            }

            log( " Saving:: " + fullString);
            setPref("bundle_cache_counter", fullString);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs in the background with up to ten tries, each after a 3-second pause, so even the first
     * deletion waits 3 seconds.
     */
    public static void deleteFileWithRetries(FileHandle fh){
        new Thread(new Runnable(){
            public void run(){
                int tries = 0;
                while (fh.exists() && tries < 10){
                    tries++;
                    PlatformService2.sleepThread(3000);
                    fh.delete();
                }
                log( " MAX TRIES = " + tries + " " + fh.file().getPath());
            }
        }).start();
    }

    /**
     * thisDep is a key without ".zip". The dependency arrays store zip names, so the suffix is
     * added before comparing.
     */
    public static boolean isDependencyOf(String dontDelete, String thisDep){
        try{
            String[] deps = (String[]) bundleDependencies.get(dontDelete + ".zip");
            if (deps == null) {
                return false;
            }
            for(int i = 0; i < deps.length; i++){
                if(deps[i].equals(thisDep + ".zip")) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static long getCacheCounter() {
        return cacheCounter;
    }

    public static void preloadDelayedBundles(){
        // Does nothing before initCache. Otherwise one background thread preloads the delayed
        // bundles one after another in background mode, each through the synchronous retry loop.
        if(preloadedBundles == null) return;
        buildDependencyMap();
        new Thread(new Runnable() {
            public void run(){
                try{
                    for(int i = 0; i < getDelayedPreloadBundles().length; i++){
                        String bundleName = getDelayedPreloadBundles()[i].replace(".zip", "");
                        if(!BundleManager.isBundlePreloaded(bundleName)) BundleManager.retryPreload(bundleName, true);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the lowercase hex MD5 of the file, or "" on any error, including a missing file.
     */
    public static String computeMd5( FileHandle fh ) {

        try {
            final byte[] buf = new byte[16384];
            final MessageDigest md = MessageDigest.getInstance( "MD5" );
            final InputStream isr1 = fh.read();
            int count1;
            try {
                while ((count1 = isr1.read( buf )) > 0) {
                    md.update( buf, 0, count1 );
                }
            } finally {
                isr1.close();
            }
            final byte[] md5sum = md.digest();
            final BigInteger bigInt = new BigInteger( 1, md5sum );
            String output = bigInt.toString( 16 );
            // Fill to 32 chars
            while ( output.length() < 32 ) {
                output = "0" + output;
            }
            isr1.close();
            return output;
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "bundle not found" when the path maps to no bundle, the cache is not initialised or
     * the bundle is not recorded. Otherwise returns the stored checksum, which is "" for bundles
     * extracted from packaged or local zips.
     */
    public static String getBundleChecksum(String fileNameOrpath) {
        String checkSumVal = "bundle not found";
        String bundleName = getBundleNameForPath(fileNameOrpath);
        if(bundleName != null && preloadedBundles != null) {
            checkSumVal = (String)preloadedBundles.get(bundleName);
            if(checkSumVal == null) checkSumVal = "bundle not found";
        }
        return checkSumVal;
    }

    /**
     * Whether the file at path can be loaded now: packaged, or its bundle already extracted. When
     * it cannot, ensureBundleReady has started fetching its bundle.
     */
    public static boolean bundleExists(String path){
        return !ensureBundleReady(path);
    }

    /**
     * The asset-bundle server's getAssetBundle.php: the setting (system property)
     * assetbundles.url, by default the stand-in on this machine that the desktop launcher starts.
     */
    public static String bundleServerUrl() {
        return System.getProperty("assetbundles.url", "https://localhost:8443/RemoteAssets/getAssetBundle.php");
    }
}
