package com.taltavik.riextensions.admanager.implementations;

import app.timing.Stopwatch;

import com.taltavik.riextensions.admanager.AdManager;

/**
 * Stand-in for the ad networks (AdMob, Unity, Chartboost, server-side ads), which no registry
 * serves: ExtensionsConfig.AdNetworks registers it under every network name. It shows no ad. A
 * request with an ad unit id fills at once; showing reports the outcome through AdManager the way
 * a network does: shown, then for a rewarded (video) spot the completed view, then finished.
 */
public class StandInAd extends Stopwatch {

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
    public void setStatus(String spot) {
        AdManager.onAdShown(this);
        if (spot.toLowerCase().contains("video")) {
            AdManager.onAdDismissed();
        }
        AdManager.onAdShowFinished();
    }
}
