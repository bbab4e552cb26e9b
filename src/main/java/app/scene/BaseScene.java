/*
 * Abstract scene base that passes 0 to AnimationListener and holds pause, loading and
 * pending-screen state shared by every scene. resetFlags clears both flags but leaves
 * pendingScreen alone.
 */
package app.scene;

import app.collections.PropertyMap;
import app.entities.AnimationListener;

public abstract class BaseScene extends AnimationListener {

    protected BaseScene() {
        super(0);
    }

    public static boolean paused = false;
    public static boolean loading = false;
    public static PropertyMap pendingScreen;

    public static void resetFlags(){
        paused = false;
        loading = false;
    }
    public static void clearPendingScreen(){
        pendingScreen = null;
    }
}
