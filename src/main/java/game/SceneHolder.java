/*
 * Keeps the single current scene in a static field so it can be released and reset.
 */
package game;

import com.taltavik.newgameproject.EnemyConfig;

import enemies.EnemyBase;

public abstract class SceneHolder extends EnemyBase {
    public static EnemyConfig currentScene = null;

    // releases the current scene and clears the reference
    public static void _deallocateStatic() {
        // Copying to a local lets release run on a non-null scene while the field is still cleared
        // afterwards.
        EnemyConfig scene = currentScene;
        if (scene != null) {
            scene.release();
        }
        currentScene = null;
    }

    public static void _initStatic() {
        currentScene = null;
    }

    protected SceneHolder() {
        super(0, null);
    }
}
