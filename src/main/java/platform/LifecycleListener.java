package platform;

/**
 * Hears the phone app's activity lifecycle (the activity is passed as Object so no android type is
 * needed here), activity results and ad visibility changes.
 */
public interface LifecycleListener {
    void onCreate(Object activity);

    void onStart();

    void onResume(Object activity);

    void onActivityResult(int requestCode, int resultCode, Object data);

    void onPause(Object activity);

    void onStop();

    void onAdVisibilityChanged(boolean isInvisible, String adType);

    void onDestroy(Object activity);
}
