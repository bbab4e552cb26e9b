// Stand-in for the AppsFlyer SDK, which no registry serves for plain Java: only the members the
// project calls. Nothing is sent anywhere; events are written to the log and the install id is made
// on this machine once per run.
package com.appsflyer;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static AppsFlyerLib instance;
    private final String uid = UUID.randomUUID().toString();
    private boolean started;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) instance = new AppsFlyerLib();
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void logEvent(Context context, String eventName, Map eventValues) {
        System.out.println("AppsFlyer: " + eventName + " " + eventValues + (started ? "" : " (not started)"));
    }

    public void setCustomerUserId(String id) {
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void updateServerUninstallToken(Context context, String token) {
        System.out.println("AppsFlyer: uninstall token " + token);
    }
}
