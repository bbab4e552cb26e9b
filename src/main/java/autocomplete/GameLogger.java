/*
 * Routes log messages by level: 1 shows an error dialog, 3 shows a StatsWindow message, 0 goes to
 * logTrace, whose body is empty, and 2 or any other level goes to DebugManager.logInfo. After the
 * switch, every message is also passed to DebugManager.logInfo.
 */
package autocomplete;

import app.collections.PlatformService2;

public abstract class GameLogger {

    public static void logTrace(String data)
    {

    }

    public static void logError(String msg)
    {
        logAtLevel(msg, 1);
    }

    public static void logAtLevel(String msg, int logLevel)
    {
        switch (logLevel) {
            case 1:


                PlatformService2.showOkDialog("GAME ERROR",msg);
                break;
            case 2:


                DebugManager.logInfo(msg);
                break;
            case 0:

                logTrace(msg);

                break;
            case 3:


                StatsWindow.showMessage(msg, 100000);
                break;
            default:


                DebugManager.logInfo(msg);
                break;
        }

        DebugManager.logInfo(msg);
    }

    public static void log(String msg)
    {
        DebugManager.logInfo(msg);
    }
}
