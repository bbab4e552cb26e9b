package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.economy.Currency;
import app.economy.PlayerSettings;
import app.entities.Lifecycle;
import com.taltavik.riextensions.admanager.AdManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rewarded videos: the ad networks (stand-ins) report a completed video, the listener rewards. */
class RewardedAdTest {

    /** Grants the remote-config reward in gems as the shop's watch-ad button does; notes each call. */
    static class GemsForVideo implements Lifecycle {
        String heard = "";

        public void onStart() {
            heard += "noInternet ";
        }

        public void onStop() {
            heard += "noVideo ";
        }

        public void onTick() {
            heard += "reward ";
            Currency.addAmount((int) (GameSettings.rewardAdGemsAmount * GameSettings.globalGemsMultiplier), 0);
        }
    }

    @BeforeEach
    void freshPlayer() throws InterruptedException {
        HeadlessGame.freshPlayer();
        GameSettings.adRequestBlocked = false;
        long end = System.currentTimeMillis() + 15000;
        while (!AdManager.hasCachedAd("video1") && System.currentTimeMillis() < end) Thread.sleep(50);
    }

    @Test
    void aCompletedVideoGrantsTheRewardOnceThroughTheListener() throws InterruptedException {
        assertTrue(AdManager.hasCachedAd("video1"));
        GemsForVideo listener = new GemsForVideo();
        GameSettings.showRewardedAdWithListener("WatchAdCoins", listener, "Shop-WatchAdBtn");
        long end = System.currentTimeMillis() + 5000;
        while (listener.heard.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        HeadlessGame.drainGameThread();

        assertEquals("reward ", listener.heard);
        assertEquals(GameSettings.rewardAdGemsAmount, (int) Currency.getBalance(0));
        assertTrue(GameSettings.rewardAdGemsAmount > 0);
        assertNull(GameSettings.pendingAdListener);
        // a late second completion rewards nobody
        GameSettings.sharedInstance.onRewardedVideoComplete();
        assertEquals("reward ", listener.heard);
    }

    @Test
    void levelStartInterstitialsComeFromLevelThreeEveryTwoWins() {
        PlayerSettings.setMetaWins(1, 1);
        assertFalse(GameSettings.shouldShowInterstitial("levelStart"));
        PlayerSettings.setMetaWins(1, 2);
        assertTrue(GameSettings.shouldShowInterstitial("levelStart"));
        GameSettings.markGradualInterstitialShown("levelStart");
        PlayerSettings.setMetaWins(1, 3);
        assertFalse(GameSettings.shouldShowInterstitial("levelStart"));
        assertTrue(GameSettings.shouldShowInterstitial("levelFail"));
        PlayerSettings.setMetaWins(1, 4);
        assertTrue(GameSettings.shouldShowInterstitial("levelStart"));
    }

    @Test
    void blockedAdRequestsNeitherShowNorTellTheListener() {
        GameSettings.adRequestBlocked = true;
        GemsForVideo listener = new GemsForVideo();
        GameSettings.showRewardedAdWithListener("WatchAdCoins", listener, "Shop-WatchAdBtn");
        assertEquals("", listener.heard);
        assertTrue(AdManager.hasCachedAd("video1"));
        GameSettings.adRequestBlocked = false;
    }
}
