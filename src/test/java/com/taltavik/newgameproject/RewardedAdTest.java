/*
 * Checks whether GameSettings asks for an interstitial at level start or fail. The answer follows
 * restaurant 1's meta win count in PlayerSettings and the gradualInterstitialAds rule in the
 * shipped config.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.economy.PlayerSettings;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Interstitials at level start and fail, spaced by wins as the shipped config's gradualInterstitialAds says. */
class RewardedAdTest {

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
    }

    @Test
    void levelStartInterstitialsComeFromLevelThreeEveryTwoWins() {
        // One win gives no ad and two wins give one. Once it is marked shown at two wins, three
        // wins give none and four give one again, a two-win gap. The level-fail ad is tracked
        // apart, so it still shows at three.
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
}
