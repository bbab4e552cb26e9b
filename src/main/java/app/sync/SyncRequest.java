package app.sync;

/**
 * A prefs sync request: which progress wins (source "device" or "cloud") and whether the request
 * is still wanted (active; cleared when the player cancels or it is done).
 */
public class SyncRequest {
    public String source;
    public boolean active;
}
