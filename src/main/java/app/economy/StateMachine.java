/*
 * Owns the player's four states, keyed by the same numbers as their priorities, and the current
 * state. changeState always moves to the Idle default. exit calls the current state's exit under a
 * changing guard against re-entry and then clears current.
 */
package app.economy;

import app.collections.PropertyMap;

public class StateMachine {
    public PlayerEntity owner;

    public boolean changing = false;
    public State current;
    public PropertyMap states;

    public StateMachine(PlayerEntity owner) {
        this.owner = owner;
        states = new PropertyMap();

        // Each key equals that state's priority value, so getState(8) is DieState and -1 is Idle.
        states.put(8, new DieState(owner, this));
        states.put(-1, new IdleState(owner, this));
        states.put(15, new HurtState(owner, this));
        states.put(24, new ExplodeState(owner, this));
        initStates();
    }

    public final State getDefaultState() {
        // The default state is Idle, stored under id -1.
        return getState(-1);
    }

    public State getState(int id) {
        return (State) states.get(id);
    }

    public void exit() {
        if (changing) {
            return;
        }

        changing = true;
        if (current != null) {
            current.exit();
        }
        current = null;
        changing = false;
    }

    public boolean isDying() {
        // current must not be null; 8 is DieState's priority.
        return current.priority == 8;
    }

    public final void initStates() {

    }


    /**
     * The target is always Idle. The current state leaves with Idle as its next state and becomes
     * prev; with no current state, Idle is passed as its own previous state. If Idle is already
     * current, it leaves and enters again.
     */
    public void changeState() {
        State prev;
        if (current != null) {
            current.leave(getDefaultState());
            prev = current;
        } else {
            prev = getState(-1);
        }

        current = getDefaultState();
        current.enter(prev);
    }
}
