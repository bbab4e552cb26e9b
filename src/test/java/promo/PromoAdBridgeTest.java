/*
 * Robolectric tests for the promo page that server notifications open. A promo_anim action fetched
 * from the server adds a JavaScript-enabled WebView over the activity's content, and the page's
 * PromoAd bridge can close it. A notification with a given signature plays once, and actions run
 * directly rather than fetched open nothing. Further tests cover the web client sending market
 * links to the configured handler, the bridge showing a dialog, and the bridge opening a separate
 * ad activity that finishes after its timer. setUp resets the static promo state, so no test sees
 * a page or a pending action left by another.
 */
package promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.push.PushNotificationManager;

import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.PhoneEnvironment;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PromoAdBridgeTest {

    Activity activity;

    @Before
    public void setUp() {
        // The started activity's android.R.id.content is where the promo page is expected to
        // attach.
        activity = PhoneEnvironment.start();
        // Clears the stored notification preference, so nothing saved by an earlier test remains.
        Prefs.remove("notification");
        PromoAnimationManager.fetched = false;
        PromoAnimationManager.played = false;
        PromoAnimationManager.pendingAction = null;
        PromoAdView.instance = null;
        // An empty server response means a fetch finds no notification unless a test sets one.
        ExtensionsConfig.serverResponse = new JSONObject();
    }

    @After
    public void tearDown() throws Exception {
        PhoneEnvironment.stop();
    }

    /**
     * Builds a server response holding one NON-STICKY notification with this signature, a maximum
     * launch count of 5, an expiry 3,600,000 ms (one hour) from now, and a single promo_anim
     * action pointing at url.
     */
    static JSONObject promoNotification(String signature, String url) throws Exception {
        return new JSONObject("{\"notification\":{\"signature\":\"" + signature + "\",\"notification_type\":\"NON-STICKY\","
                + "\"maximum_launch_count\":\"5\",\"expire_on_time\":\"" + (System.currentTimeMillis() + 3600000) + "\","
                + "\"actions\":[{\"type\":\"promo_anim\",\"url\":\"" + url + "\"}]}}");
    }

    /**
     * Settles pending work first, then returns the open page's WebView, or null when no promo page
     * exists.
     */
    WebView promoPage() throws Exception {
        PhoneEnvironment.settle();
        return PromoAdView.instance == null ? null : (WebView) PromoAdView.instance.view;
    }

    @Test
    public void serverPromoOpensAPageOverTheGameThatCanCloseItself() throws Exception {
        ExtensionsConfig.serverResponse = promoNotification("promo-1", "https://promo.example/summer");
        PushNotificationManager.fetchNotificationFromServer();

        WebView page = promoPage();
        assertEquals("https://promo.example/summer", shadowOf(page).getLastLoadedUrl());
        assertSame(activity.findViewById(android.R.id.content), page.getParent());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        PromoAdBridge bridge = (PromoAdBridge) shadowOf(page).getJavascriptInterface("PromoAd");
        // The test idles the main looper after closeAd, so the page's removal and the cleared
        // instance are checked only after queued work has run.
        bridge.closeAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getParent());
        assertNull(PromoAdView.instance);
    }

    @Test
    public void promoPlaysOncePerNotificationAndOnlyFromTheServer() throws Exception {
        // Neither an empty fetch nor running the actions directly opens a page, so only a
        // notification fetched from the server plays.
        PushNotificationManager.fetchNotificationFromServer();
        PushNotificationManager.doActions(promoNotification("x", "https://promo.example/button")
                .getJSONObject("notification").getJSONArray("actions"), false);
        assertNull(promoPage());

        ExtensionsConfig.serverResponse = promoNotification("promo-1", "https://promo.example/a");
        PushNotificationManager.fetchNotificationFromServer();
        promoPage();
        // After promo-1 is closed, fetching the same signature again opens nothing, while the new
        // signature promo-2 plays.
        PromoAdView.instance.close();
        PushNotificationManager.fetchNotificationFromServer();
        assertNull(promoPage());

        ExtensionsConfig.serverResponse = promoNotification("promo-2", "https://promo.example/b");
        PushNotificationManager.fetchNotificationFromServer();
        assertEquals("https://promo.example/b", shadowOf(promoPage()).getLastLoadedUrl());
    }

    @Test
    public void pageLinksToTheStoreLeaveThePageAndOtherLinksStay() throws Exception {
        final List<String> storeLinks = new ArrayList<>();
        ExtensionsConfig.marketLinkHandler = storeLinks::add;
        PromoWebViewClient client = new PromoWebViewClient();
        WebView page = new WebView(activity);

        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=game"));
        assertFalse(client.shouldOverrideUrlLoading(page, "https://promo.example/next"));
        new PromoAdBridge().openURL("market://details?id=game");
        new PromoAdBridge().openURL("https://promo.example/next");
        // Only the market link of the two openURL calls reaches the handler.
        assertEquals(List.of("market://details?id=game"), storeLinks);
    }

    @Test
    public void pageMessageShowsADialogWithItsButtons() throws Exception {
        // Arguments are message, title and button labels; the single label "OK" becomes the
        // positive button.
        new PromoAdBridge().showMessage("Thanks for playing", "Promo", new String[]{"OK"});
        PhoneEnvironment.settle();
        assertEquals("Thanks for playing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("OK", ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void pageLinkOpensInItsOwnAdActivityThatClosesAfterItsTimer() throws Exception {
        new PromoAdBridge().openURLInWebView("https://promo.example/video");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerSideAdWebViewActivity.class.getName(), intent.getComponent().getClassName());

        ServerSideAdWebViewActivity page = Robolectric.buildActivity(ServerSideAdWebViewActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://promo.example/video", shadowOf(view).getLastLoadedUrl());
        // Idling 99,998 s leaves the ad activity open, while 2 s more (100,000 s in all) finishes
        // it, so its timer ends within that last interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99998));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());
    }
}
