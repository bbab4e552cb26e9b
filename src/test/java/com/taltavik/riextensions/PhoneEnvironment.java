package com.taltavik.riextensions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.newgameproject.HeadlessGame;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone as the extension code sees it under Robolectric: the app's activity in
 * ExtensionsConfig, and a running game (the headless backend, whose thread stands for the game's
 * render thread; nothing here draws, so its native libraries are not loaded). Preferences are kept
 * in the build's target/prefs-tests/, apart from a player's and from other checkouts' runs.
 */
public final class PhoneEnvironment {

    private static HeadlessApplication game;

    public static Activity start() {
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionsConfig.activity = activity;
        ExtensionsConfig.context = activity;
        firebase2.FirebaseHelper.init(activity);
        GdxNativesLoader.disableNativesLoading = true;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = HeadlessGame.buildFolder("prefs-tests");
        game = new HeadlessApplication(new ApplicationAdapter() {}, config);
        return activity;
    }

    /** Runs what the game thread and the phone's main thread have queued, until both are idle. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            Gdx.app.postRunnable(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void stop() throws InterruptedException {
        settle();
        game.exit();
        Gdx.app = null;
        ExtensionsConfig.activity = null;
        ExtensionsConfig.context = null;
    }
}
