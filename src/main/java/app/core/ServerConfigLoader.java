/*
 * Collects app and device metadata into request parameters and posts them on a background thread
 * to a backend. The JSON reply is stored in ExtensionsConfig.remoteConfig and passed in turn to
 * the test-device flag, RemoteConfigManager, remote asset loading and DynamicConfigManager.
 * loadAppInfo must run first, because buildParams reads the static info and throws when it is
 * null. loadAppInfo reads version and package attributes from AndroidManifest.xml and the app name
 * from strings.xml.
 */
package app.core;

import platform.DeviceHelper;
import platform.HttpRequest;
import com.taltavik.newgameproject.BundleManager;

import app.collections2.SimpleObjectMap;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.utils.Logger;

import org.json.JSONObject;
import org.w3c.dom.Document;

public abstract class ServerConfigLoader {

    /**
     * Plain holder filled by loadAppInfo; a manifest attribute that is missing comes back from DOM
     * getAttribute as an empty string.
     */
    public static class AppInfo {
        public String versionCode;
        public String versionName;
        public String appName;
        public String packageName;
        public final boolean ready = true;
    }

    public static AppInfo info;

    /**
     * Builds URL-encoded "&key=value" pairs in UTF-8, so any non-empty result starts with "&", and
     * an empty map gives "". For example {a:"1 2"} gives "&a=1+2". Values are concatenated with
     * "", so null becomes "null". An encoding failure drops only that pair.
     */
    public static String buildQuery(SimpleObjectMap params) {
        String query = "";
        Object[] keys = params.keys();
        for (int i = 0; i < keys.length; i++) {
            try {
                query += "&"
                        + URLEncoder.encode((String) keys[i], "UTF-8")
                        + "=" + URLEncoder.encode("" + params.get((String) keys[i]), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return query;
    }

    public static Map defaultParams() {
        return buildParams(true);
    }

    /**
     * installation_id is left out when it is null. With withExtra, device params are merged last
     * and overwrite keys of the same name.
     */
    public static Map buildParams(boolean withExtra) {
        Map params = new HashMap();

        params.put("platform", "android");
        params.put("appVersionName", info.versionName);
        params.put("buildType", "android");
        params.put("appVersion", info.versionCode);
        params.put("packageName", info.packageName);
        params.put("appName", info.appName);

        params.put("deviceUID", "" + DeviceHelper.deviceInfo.getDeviceUid());
        String installationId = DeviceHelper.deviceInfo.getInstallationId();
        if(installationId != null)
            params.put("installation_id", "" + installationId);

        if(withExtra) {
            params.putAll(DeviceHelper.deviceInfo.getDeviceParams());
        }

        return params;
    }

    /**
     * Returns at once. Results land in static ExtensionsConfig fields later, so callers cannot
     * assume remoteConfig is set when this method returns.
     */
    public static void fetchRemoteConfig() {
        new Thread(new Runnable() {
            public boolean running = true;

            @Override
            public void run() {
                try {
                    BundleManager.BundleInfo bundle = null;

                    SimpleObjectMap extraParams = new SimpleObjectMap();
                    Map defaultParams = defaultParams();

                    // Extra device params override default keys of the same name.
                    defaultParams.putAll(DeviceHelper.extraParams());

                    for(Object o : defaultParams.entrySet()){
                        Map.Entry entry = (Map.Entry) o;
                        // Entries with a null key are skipped. A value that is not a String throws
                        // ClassCastException, which the outer catch swallows, and the whole fetch
                        // is abandoned.
                        if(entry != null && entry.getKey() != null) extraParams.put((String) entry.getKey(), (String)entry.getValue());
                    }

                    String postParams = buildQuery(extraParams);

                    // Offline, bundle stays null, which later skips the remote asset step.
                    if (!BundleManager.isOffline()) {
                        bundle = BundleManager.currentBundle();
                        postParams += "&bundleName=" + bundle.bundleName;
                        postParams += "&initialize=true";
                    }

                    String url = "https://backend.example/BackendManager/BackendManager.php";

                    String response = new HttpRequest().post(url, postParams, 15000);

                    // A null response leaves any earlier remoteConfig in place.
                    if (response != null)
                        ExtensionsConfig.remoteConfig = new JSONObject(response);

                    //handling test device
                    try {
                        // If remoteConfig has never been set, the NullPointerException is caught
                        // here and the following steps still run.
                        if (ExtensionsConfig.remoteConfig.has("isTestDevice") && ExtensionsConfig.remoteConfig.getBoolean("isTestDevice")) {
                            ExtensionsConfig.isTestDevice = true;
                            DeviceHelper.deviceInfo.setTestDevice(ExtensionsConfig.isTestDevice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Config is loaded before it is applied. A failure is only printed.
                    try {
                        RemoteConfigManager.loadRemoteConfig();
                        RemoteConfigManager.applyRemoteConfig();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Unlike the other steps, a failure here is rethrown and lands in the outer
                    // catch, so dynamic config processing and the response log are skipped.
                    if (bundle != null && ExtensionsConfig.remoteConfig.has("remote_asset")) {
                        try {
                            JSONObject remote_assets = ExtensionsConfig.remoteConfig.getJSONObject("remote_asset");

                            BundleManager.loadRemoteAssets(bundle.id, remote_assets, false);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                    //handling dynamic config
                    try{
                        // The list is replaced before processing so entries from an earlier fetch
                        // do not remain. Only Error is caught here; an Exception goes to the outer
                        // catch.
                        ExtensionsConfig.dynamicConfigs = new ArrayList<>();
                        DynamicConfigManager.processConfig(ExtensionsConfig.remoteConfig);
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    Logger.log("Response " + response);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * The app root is the local storage path cut at its last separator-plus-"assets", e.g.
     * "/x/app/assets/" becomes "/x/app". If that segment is absent, lastIndexOf gives -1,
     * substring throws, and info keeps its previous value.
     */
    public static void loadAppInfo() {
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            String appRoot = Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets"));
            String manifestPath = appRoot + File.separator + "AndroidManifest.xml";

            File manifest = new File(manifestPath);
            Document doc = builder.parse(manifest);
            doc.getDocumentElement().normalize();

            // info is replaced only after the manifest has parsed, so an earlier failure keeps the
            // old object.
            info = new AppInfo();
            info.versionCode = doc.getDocumentElement().getAttribute("android:versionCode");
            info.versionName = doc.getDocumentElement().getAttribute("android:versionName");
            info.packageName = doc.getDocumentElement().getAttribute("package");


            File file = new File(appRoot + File.separator + "res" + File.separator + "values" + File.separator + "strings.xml");

            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each matching line overwrites appName, so the last one wins. The text
                    // between the last `">` and the last `</` is taken, e.g. `<string
                    // name="app_name">Foo</string>` yields Foo.
                    if (line.contains("app_name")) {
                        info.appName= line.substring(line.lastIndexOf("\">") + 2, line.lastIndexOf("</"));
                    }
                }
            }

        } catch (Exception e) {
            // Errors are only printed. If strings.xml fails, info exists but appName stays null.
            e.printStackTrace();
        }
    }
}
