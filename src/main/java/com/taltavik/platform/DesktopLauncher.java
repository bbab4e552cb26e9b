package com.taltavik.platform;

import app.screens.LevelLeaderboardScreen;
import bundleserver.AssetBundleServer;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.newgameproject.BundleManager;
import java.io.File;
import java.net.URI;
import scoreserver.ScoreServer;

/** Starts the game in a 1280x720 window; run it from the assets folder. */
public class DesktopLauncher {

    public static void main(String[] args) {
        // The application reports the phone's type, for which gdx-controllers would look for its
        // Android manager; this machine has no controllers to offer.
        Controllers.preferredManager = "com.badlogic.gdx.controllers.ControllerManagerStub";
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Cooking game");
        config.setWindowedMode(1280, 720);
        config.setForegroundFPS(60);
        AssetBundleServer bundleServer = startBundleServer();
        ScoreServer scoreServer = startScoreServer();
        new PhoneApplication(new GameGDX(new DesktopPlatform()), config);
        if (bundleServer != null) bundleServer.stop();
        if (scoreServer != null) scoreServer.stop();
    }

    /**
     * When the asset-bundle server setting (BundleManager.bundleServerUrl) points at this machine,
     * the stand-in serves the bundle folders in remoteBundles/ there for the game's session.
     */
    private static AssetBundleServer startBundleServer() {
        URI url = URI.create(BundleManager.bundleServerUrl());
        if (!"localhost".equals(url.getHost()) && !"127.0.0.1".equals(url.getHost())) return null;
        try {
            return AssetBundleServer.start(url.getPort(), new File("remoteBundles"));
        } catch (Exception e) {
            System.out.println("Asset-bundle stand-in not started: " + e);
            return null;
        }
    }

    /**
     * When the score server setting (LevelLeaderboardScreen.scoreServerUrl) points at this machine, the
     * stand-in answers there, keeping the scores in the user's home folder.
     */
    private static ScoreServer startScoreServer() {
        URI url = URI.create(LevelLeaderboardScreen.scoreServerUrl());
        if (!"localhost".equals(url.getHost()) && !"127.0.0.1".equals(url.getHost())) return null;
        try {
            return ScoreServer.start(url.getPort(), url.getPath(), new File(System.getProperty("user.home"), "leaderboardScores.txt"));
        } catch (Exception e) {
            System.out.println("Score-server stand-in not started: " + e);
            return null;
        }
    }
}
