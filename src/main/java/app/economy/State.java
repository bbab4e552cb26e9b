/*
 * Base class for the player's states, holding the owner, the machine and a priority number. enter
 * and leave only forward to the abstract onEnter and onLeave. exit clears the entered flag only if
 * it is set.
 */
package app.economy;

public abstract class State {
    public final PlayerEntity owner;
    public int priority;
    public final StateMachine machine;
    public boolean entered = false;

    public State(PlayerEntity owner, StateMachine machine) {
        this.owner = owner;
        this.machine = machine;
    }

    /**
     * Does not set entered, so it passes the previous state through and leaves the flag as it is.
     */
    public final void enter(State prev) {
        onEnter(prev);
    }

    public abstract void onEnter(State previous);
    public abstract void onLeave(State next);

    public void exit() {
        if (!entered) {
            return;
        }
        entered = false;
    }

    public final void leave(State next) {
        onLeave(next);
    }

    public static void resetStatic() {

    }

    public static void clearStatic() {

    }
}
