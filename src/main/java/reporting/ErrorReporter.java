package reporting;

import com.taltavik.platform.GameGDX;

/**
 * Hands a queued error report (PlatformService's report thread) to the platform's error log.
 */
public class ErrorReporter {
    public static void send(Object report) {
        GameGDX.instance.platformHandler.logError("ErrorReport", new Exception(String.valueOf(report)));
    }
}
