/*
 * Keeps the loot crate recharge deadline as static state, loaded from preferences and formatted as
 * a countdown.
 */
package app.economy;

import app.shop2.DurationFormat;

import app.collections.PreferencesStore;
import app.collections.PlatformService2;

public abstract class LootCrateTimer {
    public static long rechargeEndTime;
    public static boolean rechargeActive;


    public static void initialize() {
    }


    public static void reset() {
        rechargeEndTime = 0L;
        rechargeActive = false;
    }

    public static long getRechargeEndTime() {
        return rechargeEndTime;
    }

    public static String getRemainingTimeText() {
        return DurationFormat.formatColonSeconds(LootCrateTimer.getRechargeEndTime() - PlatformService2.getSystemTimeMillis());
    }

    public static void loadRechargeEndTime() {

        // When nothing is stored, the default is two hours ahead (7,200,000 ms). A stored "-1"
        // marks the timer inactive and leaves rechargeEndTime unchanged.
        String rechargeTime = PreferencesStore.getString("commonlootCrateRechargeDestTime", "" + (PlatformService2.getTimeMillis() + 1000 * 60 * 60 * 2));

        if (rechargeTime.equals("-1")) {
            rechargeActive = false;
        } else {
            rechargeActive = true;
            rechargeEndTime = Long.parseLong(rechargeTime);
        }
        // With fewer than one common crate, the current end time is saved back and the timer is
        // forced active, even after a "-1".
        if (PlayerSettings.getCommonCratesOrZero() < 1) {
            PreferencesStore.putString("commonlootCrateRechargeDestTime", "" + rechargeEndTime);
            rechargeActive = true;
        }
    }

}
