package app.callbacks;

/**
 * Called once with the result code when the awaited work has finished
 * (ExtensionsConfig.runWhenReady).
 */
public interface ResultListener {
    void onResult(int result);
}
