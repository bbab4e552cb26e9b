/*
 * Builds a web view with JavaScript on in its own activity and loads the page named by the
 * launching intent. When the intent carries a positive timer, the activity also schedules its own
 * finish.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import promo.PromoWebViewClient;

/**
 * Shows a page (intent extra "url") full screen in its own activity, and closes it after "timer"
 * seconds.
 */
public class ServerSideAdWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PromoWebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        setContentView(webView);
        // A missing timer extra reads as 0, so the page stays until the user leaves it. A timer of
        // 5 posts finish after 5000 ms, and the long multiply keeps large values from overflowing.
        int seconds = getIntent().getIntExtra("timer", 0);
        if (seconds > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, seconds * 1000L);
        }
    }
}
