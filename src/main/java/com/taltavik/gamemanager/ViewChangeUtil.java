/*
 * Defers view changes to the libGDX render thread. postViewChange wraps each request in a
 * Runnable, remembers it in pendingChange and posts it with Gdx.app.postRunnable. A new request is
 * skipped while the remembered runnable is still queued. When the runnable runs, the change is
 * applied inside a catch-all that logs any Throwable, and the pending slot is then cleared.
 * applyViewChange picks the outcome from GameSettings.saveMeDefaultPercent and the current canvas.
 */
package com.taltavik.gamemanager;

import app.collections.PlatformService2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.GameGDX;
import autocomplete.GameLogger;
import app.screens.GameplayView;

public abstract class ViewChangeUtil {
    public static Runnable pendingChange;

    public static void setPendingChange(Runnable runnable) {
        pendingChange = runnable;
    }

    public static synchronized void postViewChange(int nextView) {
        GameLogger.log("changinggggggggg");
        // Only one change can wait at a time: a second request while the first is queued is
        // dropped, and its nextView is lost.
        if (isViewChangePending()) return;

        pendingChange = new Runnable() {
            @Override
            public void run() {
                applyViewChangeSafely(nextView);
                // applyViewChangeSafely catches every Throwable, so this reset is reached even
                // when the change fails.
                setPendingChange(null);
            }
        };
        Gdx.app.postRunnable(pendingChange);
    }

    public static boolean isViewChangePending() {
        // Checks the platform handler's queued runnables for the remembered one; a null queue
        // means nothing is pending.
        Array<Runnable> queued = GameGDX.instance.platformHandler.getQueuedRunnables();
        if (queued == null) return false;

        for (Runnable task : queued) {
            if (task.equals(pendingChange)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void applyViewChangeSafely(int nextView) {
        try {
            applyViewChange(nextView);
        } catch (Throwable t) {
            PlatformService2.logThrowable("CHANGE_VIEW_SET_VIEW", t);
        }
    }

    public static void applyViewChange(int nextView) {
        // On the gameplay view, 52 opens the fail screen and 53 the clear screen, and the value is
        // then set back to 50 whatever it was. Outside gameplay, 54 is only reset to 50, with no
        // view change.
        if (GameManager.currentCanvas instanceof GameplayView) {
            int currentView = GameSettings.saveMeDefaultPercent;
            if (currentView == 52) {
                GameplayView.getInstance().goToFailScreen();
            } else if (currentView == 53) {
                GameplayView.getInstance().goToClearScreen();
            }
            GameSettings.saveMeDefaultPercent = 50;
        } else if (GameSettings.saveMeDefaultPercent == 54) {
            GameSettings.saveMeDefaultPercent = 50;
        } else {
            BaseGameView baseGameView = GameManager.currentCanvas;
            if (baseGameView == null) {
                // With no current canvas, a request for view 500 is ignored while the game is
                // still loading. Otherwise GameSettings switches to the requested view. When a
                // canvas exists, nextView is unused and the canvas's onEnter is called again.
                if (nextView == 500 && GameGDX.instance.loading) return;

                GameSettings.switchToView(nextView);
            } else {
                baseGameView.onEnter();
            }
        }
    }

    public static void changeView(int nextView) {
        postViewChange(nextView);
    }
}
