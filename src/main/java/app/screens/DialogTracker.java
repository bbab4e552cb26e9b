package app.screens;

import app.engine.App;

/**
 * Counts the native dialogs open on the platform, so a screen does not stack another on top.
 */
public class DialogTracker {
    public static int getOpenCount() {
        return App.platform != null && App.platform.isDialogShowing() ? 1 : 0;
    }
}
