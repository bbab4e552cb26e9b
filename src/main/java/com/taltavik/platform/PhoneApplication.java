package com.taltavik.platform;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.utils.Array;

/**
 * The desktop window in the phone's place: it reports the phone's application type, so the code
 * takes the phone's paths (store, ads, checks) rather than its desktop shortcuts, and it keeps the
 * runnables posted to the render thread that have not run yet.
 */
public class PhoneApplication extends Lwjgl3Application {

    private static final Array<Runnable> queued = new Array<>();

    public PhoneApplication(ApplicationListener listener, Lwjgl3ApplicationConfiguration config) {
        super(listener, config);
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    @Override
    public void postRunnable(final Runnable runnable) {
        synchronized (queued) {
            queued.add(runnable);
        }
        super.postRunnable(() -> {
            synchronized (queued) {
                queued.removeValue(runnable, true);
            }
            runnable.run();
        });
    }

    public static Array<Runnable> getQueuedRunnables() {
        synchronized (queued) {
            return new Array<>(queued);
        }
    }
}
