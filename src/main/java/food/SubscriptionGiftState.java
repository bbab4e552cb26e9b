/*
 * Tracks, per subscription product, the days on which it was activated and its daily and renewal
 * gifts were last given, and mirrors each value into PreferencesStore under keys ending in the
 * product id so they survive restarts. The constructor loads the saved values, activate resets
 * them, and the setters record each gift. A daily gift is pending once a later day arrives. A
 * renewal gift is due once the day falls into a different billing period than the last renewal
 * gift.
 */
package food;

import app.collections.PreferencesStore;

public class SubscriptionGiftState {
    public String productId;
    public String storageKey;
    public int activatedDay; //day the subscription was activated
    public int latestDailyGiftDay;
    public int latestRenewGiftDay;
    public boolean activatedFromThisApp;

    public SubscriptionGiftState(String productId) {
        this.productId = productId;
        storageKey = productId;
        // Days are stored as decimal strings, so a missing key gives day 0.
        this.activatedDay = Integer.parseInt(PreferencesStore.getString("activatedDay_" + storageKey, "0"));
        this.latestDailyGiftDay = Integer.parseInt(PreferencesStore.getString("latestDailySubGiftGivenDay_" + storageKey, "0"));
        this.latestRenewGiftDay = Integer.parseInt(PreferencesStore.getString("latestRenewSubGiftGivenDay_" + storageKey, "0"));
        // The default "0" is not "true", so a flag that was never saved reads as false.
        this.activatedFromThisApp = Boolean.parseBoolean(PreferencesStore.getString("activatedFromThisApp_" + storageKey, "0"));
    }

    /**
     * Setting both gift days to the activation day means no daily gift is pending until the next
     * day, and the renewal cycle starts at zero.
     */
    public void activate(int currentDay, boolean fromSelf) {
        activatedDay = currentDay;
        latestDailyGiftDay = currentDay;
        latestRenewGiftDay = currentDay;
        activatedFromThisApp = fromSelf;

        PreferencesStore.putString("activatedDay_" + storageKey, currentDay + "");
        PreferencesStore.putString("activatedFromThisApp_" + storageKey, fromSelf + "");
        PreferencesStore.putString("latestDailySubGiftGivenDay_" + storageKey, currentDay + "");
        PreferencesStore.putString("latestRenewSubGiftGivenDay_" + storageKey, currentDay + "");
    }

    public boolean isDailyGiftPending(int currentDay) {
        return latestDailyGiftDay < currentDay;
    }

    public boolean isRenewGiftDue(int currentDay) {
        IapPack info = IapPack.findPackById(productId);

        if (info == null || info.subscriptionPackType == null) return false;

        int period = getPeriodDays(productId);

        // Counts whole periods since activation. For example, activated on day 10 with a weekly
        // pack (7 days), day 24 gives (24-10)/7 = 2, while a renewal gift last given on day 10
        // gives cycle 0, so a gift is due.
        int currentCycle = (currentDay - activatedDay) / period;

        int renewCycle = (latestRenewGiftDay - activatedDay) / period;

        return currentCycle != renewCycle;
    }

    /**
     * Any subscriptionPackType other than the three listed yields 0.
     */
    public final int getPeriodDays(String productId) {
        String renewType = IapPack.findPackById(productId).subscriptionPackType;

        switch (renewType) {
            case "weekly":
                return 7;
            case "monthly":
                return 30;
            case "yearly":
                return 365;
            default:
                return 0;

        }
    }


    public String getId() {
        return productId;
    }

    public void setDailyGiftDay(int day) {
        latestDailyGiftDay = day;
        PreferencesStore.putString("latestDailySubGiftGivenDay_" + storageKey, latestDailyGiftDay + "");
    }

    public void setRenewGiftDay(int day) {
        latestRenewGiftDay = day;
        PreferencesStore.putString("latestRenewSubGiftGivenDay_" + storageKey, latestRenewGiftDay + "");
    }



    /**
     * Uses the same cycle arithmetic as isRenewGiftDue; with the numbers above it returns 2, and
     * it returns 0 when both days fall in the same period.
     */
    public int countRenewals(int currentDay) {
        int period = getPeriodDays(productId);

        int currentCycle = (currentDay - activatedDay) / period;
        int renewCycle = (latestRenewGiftDay - activatedDay) / period;

        if (currentCycle != renewCycle) {
            return Math.abs(currentCycle - renewCycle);
        } else {
            return 0;
        }
    }

}
