package autocomplete;

/**
 * Per-frame figures of the debug overlay: the memory the game holds, shown in the stats window.
 */
public abstract class DebugOverlay {
    public static void update() {
        Runtime runtime = Runtime.getRuntime();
        StatsWindow.showValue("memory MB", (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024));
    }
}
