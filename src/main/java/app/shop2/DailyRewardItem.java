/*
 * Keeps a daily payout as a preferences string under "Record_" plus the item id, holding days
 * left, currency type, amount per day and a date joined by '|'. Buying calls claim, which stores
 * yesterday's date, and onLoad reads the record back through loadRecord. consumeDay subtracts the
 * days elapsed since the stored date, and saveRecord rewrites the record with today's date or
 * deletes it once no days remain.
 */
package app.shop2;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.economy.Currency;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameUtils;

/**
 * Pays out a fixed amount per day for a number of days, tracked in a preferences record.
 */
public class DailyRewardItem extends ShopItem {
    public int daysLeft;
    public int amountPerDay;
    public int currencyType;
    /**
     * Hours between getDateFromParts and today, recomputed on load and on claim.
     */
    public long lastClaimTime;
    /**
     * Set by claim, or on load when the stored date lies at least one day back; consumeDay clears
     * it.
     */
    public boolean collected;
    public boolean active;
    public boolean ready = false;

    public DailyRewardItem (String em, int animCount, JsonValue record ) {
        super(em, animCount);
        onCreate();

        JsonValue info = record.get("itemInfo");
        // The JSON holds these numbers as strings, so a non-numeric value throws
        // NumberFormatException. A stored record read by loadRecord later overwrites them.
        daysLeft = Integer.parseInt(info.getString("days"));
        amountPerDay = Integer.parseInt(info.getString("amountToGiveEachDay"));
        currencyType = Currency.typeFromCode(info.getString("currency"));
    }

    @Override
    public void grantReward () {
        claim();
    }

    public void consumeDay () {
        collected = false;

        String[] param = GameUtils.splitString(PreferencesStore.getString("Record_" + itemId, null), "\\|");

        int daysSinceClaim = (int) PlatformService2.daysBetween(param[3], PlatformService2.getTodayDate());
        // Takes off the elapsed days but never more than remain, so with 3 left and 5 elapsed
        // daysLeft drops to 0.
        daysLeft -= daysSinceClaim > daysLeft ? daysLeft : daysSinceClaim;

        saveRecord();
    }

    public String getRewardText () {
        String[] param = GameUtils.splitString(PreferencesStore.getString("Record_" + itemId, null), "\\|");

        int daysSinceClaim = (int) PlatformService2.daysBetween(param[3], PlatformService2.getTodayDate());
        // Applies the same cap as consumeDay: with 50 per day, 2 days left and 4 elapsed, the text
        // shows 100.
        daysSinceClaim =  daysSinceClaim > daysLeft ? daysLeft : daysSinceClaim;

        // Currency type 0 gets the font's separator glyph before the amount.
        if (currencyType == 0) {
            return BitmapFont.SEPARATOR + " " + (amountPerDay * daysSinceClaim);
        } else {
            return " " + (amountPerDay * daysSinceClaim);
        }
    }

    public final void loadRecord () {
        String record = PreferencesStore.getString("Record_" + itemId, null);

        if (record != null) {
            active = true;

            String[] param = GameUtils.splitString(record, "\\|");

            daysLeft = Integer.parseInt(param[0]);
            currencyType = Integer.parseInt(param[1]);
            amountPerDay = Integer.parseInt(param[2]);

            if ((int) PlatformService2.daysBetween(param[3], PlatformService2.getTodayDate()) > 0) {
                collected = true;
            }

            lastClaimTime = PlatformService2.hoursBetween(PlatformService2.getDateFromParts(), PlatformService2.getTodayDate());
        }
    }

    public final void saveRecord () {
        GameUtils.splitString(PreferencesStore.getString("Record_" + itemId, null), "\\|");

        // At zero days the record is removed and the item goes inactive, so the next load also
        // leaves it inactive.
        if (daysLeft > 0) {
            PreferencesStore.putString("Record_" + itemId, daysLeft + "|" + currencyType + "|" + amountPerDay + "|" + PlatformService2.getTodayDate());
        } else {
            active = false;
            PreferencesStore.remove("Record_" + itemId);
        }
    }

    public void claim() {
        active = true;
        collected = true;

        lastClaimTime = PlatformService2.hoursBetween(PlatformService2.getDateFromParts(), PlatformService2.getTodayDate());
        PreferencesStore.putString("Record_" + itemId, daysLeft + "|" + currencyType + "|" + amountPerDay + "|" + PlatformService2.getYesterdayDate());
    }

    @Override
    public void onLoad() {
        super.onLoad();
        loadRecord();
    }
}
