/*
 * Keeps one static scratch Vector3 shared by animation-listener subclasses; after reset() it is
 * null until reassigned.
 */
package app.collections;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;

public abstract class AnimationTempHolder implements AnimationController.AnimationListener {
    public static Vector3 tempVector = new Vector3();

    public static void reset() {
        tempVector = null;
    }
}
