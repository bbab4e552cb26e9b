package states;

import com.badlogic.gdx.utils.Disposable;
import com.taltavik.gamemanager.GameEntity;

/**
 * Frees one object an enemy keeps in its state map, when the enemy is deallocated.
 */
public class StateDisposer {

    public static void dispose(Object state) {
        if (state instanceof GameEntity) {
            ((GameEntity) state)._deallocateClass();
        } else if (state instanceof Disposable) {
            ((Disposable) state).dispose();
        }
    }
}
