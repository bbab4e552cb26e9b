package autocomplete;

/**
 * Short debug messages on screen, shown by the stats window for the given time.
 */
public abstract class ToastNotifier {

    public static void show(String message, int durationMs) {
        StatsWindow.showMessage(message, durationMs);
    }

    public static void showMessage(String message, int durationMs) {
        show(message, durationMs);
    }

    public static void showToast(String message, int durationMs) {
        show(message, durationMs);
    }
}
