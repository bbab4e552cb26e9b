package food;

import app.collections.ObjectArrayList;
import com.taltavik.gamemanager.FrameTimer;

/**
 * One order in the level's order bookkeeping. The statics hold the level's order lists and
 * counters, which GameplayView.resetStatics clears at the start of a level; the instance keeps
 * one order's state, which a save-me revive puts back.
 */
public class Order {
    public static int servedCount;
    public static Order lastOrder;
    public static boolean autoSpawn = true;
    public static ObjectArrayList activeOrders;
    public static ObjectArrayList pendingOrders;
    public static ObjectArrayList completedOrders;
    public static ObjectArrayList failedOrders;
    public static Order template;

    public boolean completed;
    public boolean failed;
    public boolean burnt;
    public boolean leaving;
    public FrameTimer timer;
    public FrameTimer patience;

    public boolean isBurnt() {
        return burnt;
    }

    public boolean isLeaving() {
        return leaving;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /**
     * Starts the order's time again from full, so it is no longer burnt.
     */
    public void resetTimer() {
        burnt = false;
        if (timer != null) timer.start();
    }

    /**
     * Gives the waiting customer full patience again, so it no longer leaves.
     */
    public void resetPatience() {
        leaving = false;
        if (patience != null) patience.start();
    }

    public void resetState() {
        completed = false;
        failed = false;
    }

    /**
     * Puts the order back on the active list when it has dropped off it.
     */
    public void refresh() {
        if (activeOrders != null && !activeOrders.contains(this)) activeOrders.add(this);
    }
}
