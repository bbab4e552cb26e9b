package debug;

/**
 * Debug switches: showDebugInfo adds debug read-outs to screens (setting "debug.showInfo").
 */
public abstract class DebugFlags {
    public static boolean showDebugInfo = Boolean.getBoolean("debug.showInfo");
}
