/*
 * Tracks the stamina recharge target time in PreferencesStore under a changeable key, where "-1"
 * means no recharge is running; loadState restores it and getRechargeText shows the minutes and
 * seconds left.
 */
package app.economy;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.shop2.DurationFormat;

public abstract class StaminaTimer {

    public static long staminaRechargeTime;

    public static boolean staminaRechargeActive;

    public static String staminaRechargeKey = "staminaRechargeDestTime";

    public static void initialize() {
    }

    public static void reset() {
        staminaRechargeTime = 0;
        staminaRechargeActive = false;
        // Resetting also restores the default key, undoing any change to staminaRechargeKey.
        staminaRechargeKey = "staminaRechargeDestTime";
    }

    public static long getStaminaRechargeTime() {
        return staminaRechargeTime;
    }

    public static String getRechargeText() {
        return DurationFormat.formatMinutesSeconds((int) DurationFormat.toSeconds(
                getStaminaRechargeTime() - PlatformService2.getSystemTimeMillis()));
    }

    public static boolean isRecharging() {
        return staminaRechargeActive;
    }

    /**
     * A missing key defaults to now plus 300000 ms (5 minutes). While stamina is below maxStamina,
     * the target is saved back and the timer is forced active, whatever was stored.
     */
    public static void loadState() {
        final String rechargeDestTime = PreferencesStore.getString(staminaRechargeKey,
                PlatformService2.getTimeMillis() + 300000L + "");

        if (rechargeDestTime.equals("-1")) {
            staminaRechargeActive = false;
        } else {
            staminaRechargeActive = true;
            staminaRechargeTime = Long.parseLong(rechargeDestTime);
        }

        if (PlayerSettings.stamina < PlayerSettings.maxStamina) {
            PreferencesStore.putString(staminaRechargeKey, staminaRechargeTime + "");
            staminaRechargeActive = true;
        }
    }
}
