package com.taltavik.platform;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.controllers.Controllers;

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
        new PhoneApplication(new GameGDX(new DesktopPlatform()), config);
    }
}
