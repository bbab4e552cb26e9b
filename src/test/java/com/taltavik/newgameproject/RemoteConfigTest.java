/*
 * Puts values into ExtensionsConfig.configValues as a remote config answer would, then checks how
 * GameSettings, RestaurantManager and SelvoTec apply them. Those settings are static, so after
 * each test the test keys are removed, the fetch-failed flag is cleared, and all three reload.
 * Later tests then see the bundled values again.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.restaurant.RestaurantManager;
import app.selvotec.SelvoTec;
import com.taltavik.riextensions.ExtensionsConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The remote config answer (here assets/remote_config.json) applied to the game's settings. */
class RemoteConfigTest {

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
    }

    @AfterEach
    void dropTestValues() {
        ExtensionsConfig.configValues.remove("restaurantInfo");
        ExtensionsConfig.configValues.remove("REWARD_AD_GEMS_AMOUNT");
        ExtensionsConfig.configValues.remove("selvoTec");
        // The flag is cleared before the reloads, because with it set RestaurantManager.load uses
        // the bundled file.
        GameSettings.remoteConfigFetchFailed = false;
        GameSettings.populateRemoteConfigValues();
        RestaurantManager.load();
        SelvoTec.loadLevelVariations();
    }

    @Test
    void aValueSetRemotelyOverridesTheSettingAndAnEmptyOneKeepsIt() {
        ExtensionsConfig.configValues.put("REWARD_AD_GEMS_AMOUNT", "7");
        GameSettings.populateRemoteConfigValues();
        assertEquals(7, GameSettings.rewardAdGemsAmount);
        // An empty value is skipped, so the 7 set before stays.
        ExtensionsConfig.configValues.put("REWARD_AD_GEMS_AMOUNT", "");
        GameSettings.populateRemoteConfigValues();
        assertEquals(7, GameSettings.rewardAdGemsAmount);
    }

    @Test
    void remoteGameDataReplacesTheBundledFileUnlessTheFetchFailed() {
        // This remote restaurant data holds one restaurant covering levels 1-6, and it replaces
        // the bundled file's data: one restaurant, with maxLevel 6.
        ExtensionsConfig.configValues.put("restaurantInfo",
                "{\"restaurants\":{\"1\":{\"levels\":\"1-6\",\"theme\":\"cafe\",\"bigChestRewards\":\"coins-100\"}}}");
        RestaurantManager.load();
        assertEquals(1, RestaurantManager.getRestaurants().size());
        assertEquals(6, RestaurantManager.getRestaurant(0).maxLevel);

        // With the fetch marked failed, the remote value still in the map is ignored and the
        // bundled three restaurants load.
        GameSettings.remoteConfigFetchFailed = true;
        RestaurantManager.load();
        assertEquals(3, RestaurantManager.getRestaurants().size());
    }

    @Test
    void aLevelVariationWithNoLevelEndingsAppliesToNone() {
        // Only hardLevels names a level ending, 5, so level 5 is hard. bonusLevels names none, so
        // level 4 stays normal even though its startLevel is 1.
        ExtensionsConfig.configValues.put("selvoTec", "{\"variations\":{\"restaurant 1-6\":{\"bonusLevels\":{\"startLevel\":1},"
                + "\"hardLevels\":{\"startLevel\":1,\"applyOnLevelsThatEndWith\":5},\"superHardLevels\":{},\"oneShotLevels\":{}}}}");
        SelvoTec.loadLevelVariations();
        assertEquals(SelvoTec.HARD, SelvoTec.getDifficultyType(5, 5, false));
        assertEquals(SelvoTec.NORMAL, SelvoTec.getDifficultyType(4, 4, false));
    }
}
