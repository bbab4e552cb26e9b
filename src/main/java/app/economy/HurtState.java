/*
 * Hurt state of the player's state machine, with priority 15. Entering it records the priority of
 * the previous state, runs the onEnterHook for subclasses and clears resolved. exit deallocates
 * any held bullet behind a re-entry guard, while onLeave only drops the reference.
 */
package app.economy;

import com.taltavik.gamemanager.GameEntity;

public class HurtState extends State {
    public boolean exiting = false;
    public boolean resolved;
    public GameEntity heldBullet;
    public int savedPriority;
    public HurtState(PlayerEntity owner, StateMachine machine) {
        super(owner, machine);
        priority = 15;
    }

    @Override
    public void exit() {
        if (exiting) {
            return;
        }

        exiting = true;
        if (heldBullet != null) {
            heldBullet._deallocateClass();
        }
        heldBullet = null;
        super.exit();
        exiting = false;
    }

    @Override
    public void onEnter(State previous) {
        // previous must not be null, because its priority is read directly.
        savedPriority = previous.priority;
        onEnterHook();
        resolved = false;
    }

    @Override
    public void onLeave(State next) {
        heldBullet = null;
    }

    public void onEnterHook() {

    }
}
