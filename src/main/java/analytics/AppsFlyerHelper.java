/*
 * Static pass-throughs to the AppsFlyer SDK singleton, so other code can log events, start
 * tracking, set the user ID, register a conversion listener and update the uninstall token without
 * calling AppsFlyerLib directly. Each method forwards its arguments unchanged to one call on
 * AppsFlyerLib.getInstance().
 */
package analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public abstract class AppsFlyerHelper {
    /**
     * eventValues is a raw Map and is handed to the SDK exactly as given.
     */
    public static void trackEvent(Context context, String eventName, Map eventValues) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }

    public static void start(Context context) {
        AppsFlyerLib.getInstance().start(context);
    }

    public static void setUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public static void init(String devKey, AppsFlyerConversionListener appsFlyerConversionListener, Context context) {
        AppsFlyerLib.getInstance().init(devKey, appsFlyerConversionListener, context);
    }

    public static String getUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static void updateUninstallToken(Context context, String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }
}
