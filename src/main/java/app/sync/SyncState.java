package app.sync;

/**
 * Whether progress sync runs in this session (off when the remote config disables it), and
 * whether the remote config forced debug mode on.
 */
public abstract class SyncState {
    public static boolean syncEnabled = true;
    public static boolean forceDebugMode;
}
