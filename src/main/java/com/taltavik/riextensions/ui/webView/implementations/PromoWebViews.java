/*
 * Creates, attaches and later tears down the promo page's web view, posting all of this work to
 * the activity's UI thread. open fills PromoAdView.view only once the view is built and attached.
 * close detaches a view from its parent before destroying it.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionsConfig;

import promo.PromoAdBridge;
import promo.PromoWebViewClient;

/**
 * The phone's side of PromoAdView: a full-screen web view with the promo bridge, added to and
 * removed from the activity on its UI thread. Loaded only where there is an activity.
 */
public abstract class PromoWebViews {

    public static final String BRIDGE_NAME = "PromoAd";

    public static void open(final PromoAdView promo) {
        final Activity activity = (Activity) ExtensionsConfig.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                // The bridge is exposed to the page's scripts under the name PromoAd and is added
                // before loadUrl, so the loaded page can reach it.
                webView.addJavascriptInterface(new PromoAdBridge(), BRIDGE_NAME);
                webView.setWebViewClient(new PromoWebViewClient());
                webView.loadUrl(promo.url);
                activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                promo.view = webView;
            }
        });
    }

    public static void close(Object view) {
        final WebView webView = (WebView) view;
        ((Activity) ExtensionsConfig.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing the view from its parent takes it off the screen. The check lets a view
                // that is already detached go straight to destroy.
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            }
        });
    }
}
