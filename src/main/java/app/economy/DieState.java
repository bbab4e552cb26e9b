/*
 * Death state of the player's state machine, with priority 8, the value that StateMachine.isDying
 * tests. Entering it zeroes the owner's HP, runs the onEnterExtra hook for subclasses, restarts
 * the timing with a 0.05 duration, stops horizontal movement and logs an analytics event. exit
 * uses the exiting flag inherited from TimedState to block re-entrant calls and deallocates any
 * pending bullet.
 */
package app.economy;

import analytics.Analytics;
import app.collections2.ObjectMap;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.LevelManager;

public class DieState extends TimedState {

    /**
     * Deallocated on exit; onLeave only drops the reference.
     */
    public GameEntity pendingBullet;
    public FrameTimer timer;

    public DieState(PlayerEntity owner, StateMachine machine) {
        super(owner, machine);
        priority = 8;
        timer = new FrameTimer(1.2f);
    }

    @Override
    public void exit() {
        if (exiting) return;
        exiting = true;

        if (pendingBullet != null) {
            pendingBullet._deallocateClass();
        }
        pendingBullet = null;
        super.exit();
        exiting = false;
    }

    @Override
    public void onEnter(State previous) {
        owner.currentHP = 0;
        // The hook runs after HP is zeroed but before elapsed and duration are reset, so a
        // subclass sees HP at zero and still has the old timing values.
        onEnterExtra();
        elapsed = 0f;
        owner.velocity.x = 0;
        duration = 0.05f;
        logDieEvent();
    }

    @Override
    public void onLeave(State next) {
        pendingBullet = null;
    }

    public void onEnterExtra() {

    }


    /**
     * Any exception while building or sending the event is caught and only written to
     * DebugManager, so logging can never break entering the state.
     */
    public final void logDieEvent() {
        try {
            ObjectMap eventParams = new ObjectMap();
            eventParams.put("lives", PlayerSettings.getLives() + "");
            if (LevelManager.getCurrentLevel() != null) {
                eventParams.put("level", LevelManager.getCurrentLevel().getLevelNumber() + "");
            }
            // Stored as returned, without the string conversion applied to the other values.
            eventParams.put("unlockedLevel", LevelManager.getLastUnlockedLevel());
            eventParams.put("currency", Currency.getBalance(1) + "");
            eventParams.put("currencyPremium", Currency.getBalance(0) + "");
            eventParams.put("playerPosition", owner.position);
            Analytics.logEvent("PlayerDie", eventParams, false);
        } catch (Exception e) {
            try {
                DebugManager.logInfo("Error while logging event");
            } catch (Exception exception) {
                DebugManager.logInfo("Error While Creating Analytics Die Event");
            }
        }
    }

}
