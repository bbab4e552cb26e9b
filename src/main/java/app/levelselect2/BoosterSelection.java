package app.levelselect2;

import app.shop.BoosterPauseScreen;

/**
 * The booster picked on the pause screen that still waits to be applied (BoosterPauseScreen's
 * pendingBoosterId).
 */
public abstract class BoosterSelection {

    public static boolean isPending() {
        return BoosterPauseScreen.pendingBoosterId != null;
    }

    public static void clearPending() {
        BoosterPauseScreen.clearPendingBooster();
    }
}
