package app.sync;

/**
 * Progress of a sign-out: started (with the time it may take) and the result.
 */
public interface SignOutCallback {
    void onStarted(float timeoutSeconds);

    void onResult(boolean success);
}
