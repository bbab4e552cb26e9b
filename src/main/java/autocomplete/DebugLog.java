package autocomplete;

/**
 * Sound and value tracing: sounds played and released are logged while the "Sounds" switch is
 * on; watched values go to the stats window.
 */
public abstract class DebugLog {

    public static void logPlay(String sound, String mode) {
        if (StatsWindow.showSounds) {
            DebugManager.logMessage("play " + sound + " " + mode, (short) 32);
        }
    }

    public static void logRelease(String sound) {
        if (StatsWindow.showSounds) {
            DebugManager.logMessage("release " + sound, (short) 32);
        }
    }

    public static void watch(String label, Object value) {
        StatsWindow.showValue(label, value);
    }
}
