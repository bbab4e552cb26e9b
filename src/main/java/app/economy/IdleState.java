/*
 * Idle state with priority -1, stored under key -1, which StateMachine uses as its default state;
 * entering and leaving do nothing, and exit is guarded against re-entry.
 */
package app.economy;

public class IdleState extends State {
    public IdleState(PlayerEntity owner, StateMachine machine) {
        super(owner, machine);
        priority = -1;
    }

    @Override
    public void onEnter(State previous) {}
    @Override
    public void onLeave(State previous) {}

    public boolean exiting = false;

    @Override
    public void exit() {
        if (exiting) {
            return;
        }

        exiting = true;
        super.exit();
        exiting = false;
    }

    public static void resetStatic() {

    }
}
