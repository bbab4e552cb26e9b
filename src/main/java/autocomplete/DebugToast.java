package autocomplete;

/**
 * A timed debug message from the platform code, shown by the stats window.
 */
public abstract class DebugToast {
    public static void show(String message, int durationMs) {
        StatsWindow.showMessage(message, durationMs);
    }
}
