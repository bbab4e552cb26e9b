/*
 * Base for timed states: it adds the elapsed and duration fields, with a default duration of 0.2,
 * and an exit guarded by an exiting flag against re-entry.
 */
package app.economy;

public abstract class TimedState extends State {
    public float elapsed;
    public float duration = 0.2f;
    public boolean exiting = false;

    public TimedState(PlayerEntity owner, StateMachine machine) {
        super(owner, machine);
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

    public static void resetStatic() {

    }
}
