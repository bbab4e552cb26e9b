package food;

import app.collections.ObjectArrayList;
import com.taltavik.gamemanager.FrameTimer;

/**
 * A power-up in effect during a level. The statics hold the level's power-up lists and the shared
 * cooldown, which GameplayView.resetStatics clears; a power-up counts as active while its timer
 * runs.
 */
public class PowerUp {
    public static float cooldown = -1.0F;
    public static boolean locked;
    public static ObjectArrayList available;
    public static ObjectArrayList active;

    public FrameTimer timer;
    public boolean applied;

    /**
     * Takes the effect off. The timer keeps running, so isActive still tells whether it is due.
     */
    public void reset() {
        applied = false;
    }

    public boolean isActive() {
        return timer != null && timer.isRunning();
    }

    public void activate() {
        applied = true;
        if (active != null && !active.contains(this)) active.add(this);
    }
}
