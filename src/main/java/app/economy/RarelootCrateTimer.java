/*
 * Tracks one countdown target for the rare loot crate, stored in PreferencesStore as epoch
 * milliseconds, where "-1" means inactive; loadState restores it and getRechargeText formats the
 * time left.
 */
package app.economy;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.shop2.DurationFormat;

public abstract class RarelootCrateTimer {

    public static long rarelootCrateTime;

    public static boolean rarelootCrateActive;

    public static void initialize() {
    }

    public static void reset() {
        rarelootCrateTime = 0;
        rarelootCrateActive = false;
    }

    public static long getRarelootCrateTime() {
        return rarelootCrateTime;
    }

    public static String getRechargeText() {
        return DurationFormat.formatColonSeconds(
                getRarelootCrateTime() - PlatformService2.getSystemTimeMillis());
    }

    /**
     * A missing key defaults to now plus 86,400,000 ms (24 hours). With fewer than 1 rare crate,
     * the current target is written back and the timer is forced active, even after a stored "-1".
     */
    public static void loadState() {
        final String rechargeDestTime = PreferencesStore.getString(
                "rarelootCrateRechargeDestTime", PlatformService2.getTimeMillis() + 1000L * 60 * 60 * 24 + "");

        if (rechargeDestTime.equals("-1")) {
            rarelootCrateActive = false;
        } else {
            rarelootCrateActive = true;
            rarelootCrateTime = Long.parseLong(rechargeDestTime);
        }

        if (PlayerSettings.getRareCratesOrZero() < 1) {
            PreferencesStore.putString("rarelootCrateRechargeDestTime", rarelootCrateTime + "");
            rarelootCrateActive = true;
        }

    }
}
