package analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * Static pass-throughs to the AppsFlyerLib singleton, so callers never hold the SDK instance
 * themselves.
 */
public abstract class AppsFlyerHelper {
    public static void trackEvent(Context context, String str, Map map) {
        AppsFlyerLib.getInstance().logEvent(context, str, map);
    }

    public static void start(Context context) {
        AppsFlyerLib.getInstance().start(context);
    }

    public static void setUserId(String str) {
        AppsFlyerLib.getInstance().setCustomerUserId(str);
    }

    /**
     * Arguments are reordered for the SDK call: the key string first, then the conversion
     * listener, then the context.
     */
    public static void init(String str, AppsFlyerConversionListener appsFlyerConversionListener, Context context) {
        AppsFlyerLib.getInstance().init(str, appsFlyerConversionListener, context);
    }

    public static String getUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static void updateUninstallToken(Context context, String str) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, str);
    }
}
