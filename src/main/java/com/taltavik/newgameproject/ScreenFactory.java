/*
 * Sets the initialized flag and returns a new SplashBlockingScreen as the game view to show.
 */
package com.taltavik.newgameproject;

import app.screens.SplashBlockingScreen;
import com.taltavik.gamemanager.BaseGameView;

public abstract class ScreenFactory {
    public static boolean initialized;

    public static BaseGameView createScreen() {
        initialized = true;
        return GameSettings.useAlternateStartScreen ? new SplashBlockingScreen() : new SplashBlockingScreen();
    }
}
