package dialogs;

import autocomplete.DebugManager;

/**
 * The error dialog (request Constants.ERROR_ID): the player's cancel leaves the error as it is;
 * it is counted and written to the error log.
 */
public abstract class ErrorDialog {

    public static int cancelCount;

    public static void onCancelled() {
        cancelCount++;
        DebugManager.logMessage("error dialog cancelled (" + cancelCount + ")", (short) 4);
    }
}
