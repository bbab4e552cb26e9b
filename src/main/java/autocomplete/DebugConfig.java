package autocomplete;

/**
 * Debug settings: hideDebugMenu keeps the debug menu button off the desktop screen.
 */
public abstract class DebugConfig {
    public static boolean hideDebugMenu = Boolean.getBoolean("debug.hideMenu");
}
