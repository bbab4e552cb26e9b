/*
 * Web view client that intercepts app-store links, opens them on the UI thread through the device
 * layer, and lets the web view load every other URL itself.
 */
package promo;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import device.DeviceUtils;

public class PromoWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView webView, String url) {
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
        try {
            // Returning true tells the WebView the load is handled; a null url throws here, is
            // caught, and falls through to false.
            if (url.contains("market://") || url.contains("amzn://")) {
                DeviceUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceUtils.openUrl(url);
                    }
                });
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
