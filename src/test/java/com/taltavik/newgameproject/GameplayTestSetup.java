package com.taltavik.newgameproject;

import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantManager;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;
import app.selvotec.SelvoTec;
import food.GameDataLoader;

/**
 * A fresh player with the bundled data loaded the way GameSettings.initializeGame loads it (no GL:
 * nothing here makes a texture). Preferences live in the build's target/prefs-gameplay-test/ and start empty.
 */
public final class GameplayTestSetup {

    private GameplayTestSetup() {
    }

    public static void freshPlayer() {
        if (Gdx.app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.preferencesDirectory = HeadlessGame.buildFolder("prefs-gameplay-test");
            new HeadlessApplication(new ApplicationAdapter() {}, config);
        }
        PreferencesStore.init();
        PreferencesStore.prefs.clear();
        PreferencesStore.cache.clear();
        GameManager.uuid = "test-player";
        if (GameGDX.instance == null) new GameGDX(null);
        // the design size, as GameGDX.create publishes it before any class reads it (CameraNode.screenRatio)
        GameManager.screenWidth = GameGDX.instance.getDesignWidth();
        GameManager.screenHeight = GameGDX.instance.getDesignHeight();
        PlayerSettings.loadPlayerData();
        RestaurantManager.load();
        GameDataLoader.initMaps();
        GameDataLoader.loadAllData();
        LevelManager.startGameMode(1);
        LevelManager.loadLevelStars();
        SelvoTec.loadLevelVariations();
    }
}
