/*
 * Exposes methods to JavaScript in a promo ad web view, turning its calls into dialogs, URL
 * opening, closing the ad, analytics events and an ad web view activity. Analytics parameters
 * arrive as a JSON object string, and fillParams flattens them into an ObjectMap before logEvent
 * sends them.
 */
package promo;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;

import analytics.Analytics;
import app.collections2.ObjectMap;
import dialog.DialogManager;

import java.util.Iterator;

import device.DeviceUtils;
import app.utils.Logger;

import org.json.JSONObject;

public class PromoAdBridge {

    /**
     * Keys are trimmed and every value is stored as its string form, so {"level": 3} puts "level"
     * with "3"; a string that does not parse as JSON leaves params unchanged.
     */
    public final void fillParams(String strExtraParam, ObjectMap params){

        try {
            JSONObject jj = new JSONObject(strExtraParam);
            for (Iterator<String> iterator = jj.keys(); iterator.hasNext(); ) {
                final String key = iterator.next();
                Logger.log("<PromoAd> putting param key " +("" + key).trim());
                Logger.log("<PromoAd> putting param value " +"" + jj.get(key));
                params.put(("" + key).trim(), "" + jj.get(key));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void showMessage(String msg,String positiveBtnText,String[] negativeBtnText) {

        try {

            // positiveBtnText fills the title argument and the string array becomes the button
            // labels.
            DialogManager.showDialog(1, msg, positiveBtnText, negativeBtnText, null);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openURL(String url) {

        try {
            // Store links also go to the market-link handler; any failure there is swallowed so
            // the URL is still opened below.
            if (url != null && (url.contains("market://") || url.contains("amzn://"))){
                ExtensionsConfig.marketLinkHandler.onMarketLink(url);
            }
        }catch (Exception e){

        }
        DeviceUtils.openUrl(url);
    }

    @JavascriptInterface
    public void closeAd() {
        // Closes through the static PromoAdView instance, not through a reference held by this
        // bridge.
        PromoAdView.instance.close();
    }

    @JavascriptInterface
    public void logAnalyticsEvent(String eventType,String strExtraParam) {
        Logger.log("<PromoAd> " +""+eventType);
        Logger.log("<PromoAd> " +""+strExtraParam);

        ObjectMap params = new ObjectMap();
        fillParams(strExtraParam,params);

        // Concatenating with an empty string turns a null event type into the text "null".
        Analytics.logEvent("" + eventType, params,false);
    }

    @JavascriptInterface
    public void resizeNativeAd(String strWidthHeight) {
    }


    @JavascriptInterface
    public void openURLInWebView(String url) {
        try {
            // The shared context is cast to Activity, so a non-Activity context throws and is
            // caught below; the timer extra is passed as 99999.
            Intent intent = new Intent((Activity)ExtensionsConfig.context,  ServerSideAdWebViewActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("timer",99999);
            ((Activity) ExtensionsConfig.context).startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
