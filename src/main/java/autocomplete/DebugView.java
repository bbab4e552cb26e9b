package autocomplete;

/**
 * Debug read-outs of gameplay (cheat keys, draw order) in the stats window; showLevelParams asks
 * the gameplay view to show the level's parameters.
 */
public abstract class DebugView {

    public static boolean showLevelParams;

    public static void setDebugValue(String name, Object value) {
        StatsWindow.showValue(name, value);
    }

    public static void showMessage(String message, int durationMs) {
        StatsWindow.showMessage(message, durationMs);
    }
}
