package com.taltavik.riextensions.ui.webView.implementations;

import app.utils.Logger;

import com.taltavik.riextensions.ExtensionsConfig;

/**
 * A promo web page shown over the game (its page talks back through PromoAdBridge). instance is
 * the page on screen, null when none. The phone's web view is used only through PromoWebViews,
 * where there is an activity; elsewhere nothing is shown.
 */
public class PromoAdView {

    public static PromoAdView instance;

    public final String url;
    /** The phone's web view while shown. */
    public volatile Object view;

    public PromoAdView(String url) {
        this.url = url;
    }

    public static void show(String url) {
        if (instance != null) {
            instance.close();
        }
        if (ExtensionsConfig.activity == null) {
            Logger.log("<PromoAd> not shown (no activity): " + url);
            return;
        }
        instance = new PromoAdView(url);
        PromoWebViews.open(instance);
    }

    public void close() {
        if (instance == this) {
            instance = null;
        }
        if (view != null) {
            PromoWebViews.close(view);
            view = null;
        }
    }
}
