package debug;

/**
 * Debug drawing options: hideDebugOverlay keeps the map's debug drawing off the desktop screen
 * (setting "debug.hideOverlay").
 */
public abstract class DebugOptions {
    public static boolean hideDebugOverlay = Boolean.getBoolean("debug.hideOverlay");
}
