/*
 * Player state with priority 24 that sets triggered when entered and does nothing when left. exit
 * blocks re-entrant calls with its own exiting flag.
 */
package app.economy;

public class ExplodeState extends State {
    public boolean exiting = false;

    public ExplodeState(PlayerEntity owner, StateMachine machine) {
        super(owner, machine);
        priority = 24;
    }

    @Override
    public void exit() {
        if (exiting) {
            return;
        }
        exiting = true;
        super.exit();
        exiting = false;
    }

    /**
     * Set by onEnter; onLeave does not clear it.
     */
    public boolean triggered;

    @Override
    public void onEnter(State previous) {
        triggered = true;
    }

    @Override
    public void onLeave(State next) {
    }
}
