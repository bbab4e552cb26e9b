/*
 * Routes Android activity callbacks and platform lifecycle events into static AdSessionTracker
 * calls. Resume resumes the session, destroy ends it, ad visibility changes are passed through,
 * and activity creation and stopping set the tracked activity name. Each tracker call sits in its
 * own try, so its exceptions stay inside these callbacks.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import platform.LifecycleListener;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, LifecycleListener {

    public String activityName;

    /**
     * The context must be an Activity, or the cast throws ClassCastException; its name is kept for
     * the stopped-activity callback.
     */
    public ActivityLifecycleTracker(Context context) {
        this.activityName = ((Activity) context).getLocalClassName();
    }

    @Override
    public void onCreate(Object obj) {

    }

    @Override
    public void onResume(Object obj) {
        try {
            AdSessionTracker.resumeSession();
        } catch (Exception e) {
            // Only this handler prints the exception; the other handlers drop theirs silently.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onPause(Object obj) {

    }

    @Override
    public void onAdVisibilityChanged(boolean isInvisible, String adType) {
        try {
            AdSessionTracker.updateAdVisibility(isInvisible, adType);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy(Object obj) {
        try {
            AdSessionTracker.endSession();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            // Each newly created activity becomes the tracked one until some activity stops.
            AdSessionTracker.setActivity(activity.getLocalClassName());
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Falls back to the activity this tracker was created with.
        try {
            AdSessionTracker.setActivity(this.activityName);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
