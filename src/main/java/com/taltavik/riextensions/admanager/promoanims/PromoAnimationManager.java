package com.taltavik.riextensions.admanager.promoanims;

import app.utils.Logger;

import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;

import org.json.JSONObject;

/**
 * Plays the promo of a server notification's "promo_anim" action: the action is kept until the
 * notification fetch is over, then its page ("url") is shown. A promo plays once per notification:
 * again only after the notification changed (notificationChanged).
 */
public abstract class PromoAnimationManager {

    public static boolean notificationChanged;
    public static boolean fetched;
    public static boolean played;
    public static JSONObject pendingAction;

    public static synchronized void onPromoAction(JSONObject action) {
        pendingAction = action;
        if (fetched) play();
    }

    public static synchronized void onNotificationFetched() {
        fetched = true;
        if (pendingAction != null) play();
    }

    public static void play() {
        JSONObject action = pendingAction;
        pendingAction = null;
        if (played && !notificationChanged) return;
        String url = action.optString("url", null);
        if (url == null) {
            Logger.log("<PromoAnim> action without url: " + action);
            return;
        }
        played = true;
        PromoAdView.show(url);
    }
}
