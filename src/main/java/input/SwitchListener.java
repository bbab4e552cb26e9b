package input;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Receives the player's input actions: each action as it is handled, the start of an action,
 * and a pass over all actions at once.
 */
public interface SwitchListener {
    void handleAllInputActions();

    void handleInputAction(AG2Action action);

    void handleInputStart(AG2Action action);
}
