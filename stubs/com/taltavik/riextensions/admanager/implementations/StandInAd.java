package com.taltavik.riextensions.admanager.implementations;

import app.timing.Stopwatch;

import com.badlogic.gdx.utils.Timer;
import com.taltavik.riextensions.admanager.AdManager;

/**
 * Stand-in for the ad networks (AdMob, Unity, Chartboost, server-side ads), which no registry
 * serves: ExtensionsConfig.AdNetworks registers it under every network name. It shows no ad. A
 * request with an ad unit id fills at once; showing reports the outcome through AdManager the way
 * a network does: shown, then, after SHOW_SECONDS on the game's thread, for a rewarded (video) spot
 * the completed view, then finished.
 */
public class StandInAd extends Stopwatch {

    /** How long the stand-in counts as on screen. */
    public static final float SHOW_SECONDS = 1f;

    public boolean loaded;

    @Override
    public boolean matches(String spot, String adUnitId) {
        markStart();
        loaded = adUnitId != null && !adUnitId.equals("NA");
        markEnd();
        if (!loaded) {
            setLabel("no ad unit for " + spot);
        }
        return loaded;
    }

    @Override
    public void reset() {
        loaded = false;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    /**
     * AdManager calls this to show the ad on spot.
     */
    @Override
    public void setStatus(final String spot) {
        AdManager.onAdShown(this);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (spot.toLowerCase().contains("video")) {
                    AdManager.onAdDismissed();
                }
                AdManager.onAdShowFinished();
            }
        }, SHOW_SECONDS);
    }
}
