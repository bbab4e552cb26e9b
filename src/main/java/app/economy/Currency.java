/*
 * Keeps a float balance per currency, chosen by int type codes (0 PC, 1 RC, 3 CC, 4 HC, 5 WC, with
 * 2 given the "USD" symbol), plus running spent totals and separate int display counters.
 * initBalances zeroes the balances and sets unitSize, loadCurrencies replaces them from
 * PreferencesStore, and grantFirstTimeDefaults adds starting amounts once. addAmount, spend and
 * setBalance write each new balance back as a string at once, while canAfford and getBalance only
 * read. In test builds, addAmount, canAfford and spend redirect type 0 to RC after passing the
 * amount through ScaledVector.scaleUnit.
 */
package app.economy;

import analytics.Analytics;
import app.collections.PreferencesStore;
import app.collections2.ObjectMap;
import app.screens.GameplayView;
import app.shop2.PackManager;
import app.shop2.ScaledVector;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelSession;
import food.DdaManager;

/*ANNOTATION
 * '~'  refers to RC*
 * '^'  refers to CC*
 * '|'  refers to PC*
 */
public abstract class Currency {

    /**
     * Type 0 amount granted by grantFirstTimeDefaults when the remote "defaultGems" value is
     * unusable or its fetch failed.
     */
    private static final float FREE_GEMS = 30f;

    /**
     * Same fallback for type 1 and "defaultCoins".
     */
    private static final float FREE_COINS = 300f;

    /**
     * Set to 50 times GameSettings.globalGemsMultiplier, truncated, so a multiplier of 1.5 gives
     * 75. It is 0 until initBalances runs, and unitsNeeded divides by it.
     */
    public static int unitSize; //Counts per unit

    /**
     * The display counters are ints kept apart from the balances and changed only by the set, add
     * and sync methods, so they can differ from a balance until synced.
     */
    public static int wcDisplay;

    public static int rcDisplay;

    public static int pcDisplay;

    public static int hcDisplay;

    /**
     * Cumulative spend per type, persisted under SPEND_* keys; spend checks the PC and RC totals
     * against pack thresholds.
     */
    public static float spentRc;

    public static float spentPc;

    public static float spentCc;

    public static float spentHc;

    public static float spentWc;

    public static float rcBalance;

    public static float pcBalance;

    public static float ccBalance;

    public static float hcBalance;

    public static float wcBalance;

    public static void setRcDisplay(int rcDisplay) {
        Currency.rcDisplay = rcDisplay;
    }

    public static void setPcDisplay(int pcDisplay) {
        Currency.pcDisplay = pcDisplay;
    }

    public static void setHcDisplay(int hcDisplay) {
        Currency.hcDisplay = hcDisplay;
    }

    public static void setWcDisplay(int wcDisplay) {
        Currency.wcDisplay = wcDisplay;
    }

    public static void initialize() {
    }

    /**
     * Zeroes the balances in memory only; stored values, spent totals and display counters are
     * untouched.
     */
    public static void initBalances() {
        unitSize = (int)(50 * GameSettings.globalGemsMultiplier);
        rcBalance = 0.0F;
        pcBalance = 0.0F;
        ccBalance = 0.0F;
        hcBalance = 0.0F;
        wcBalance = 0.0F;
    }


    /**
     * Adds amount to one balance and persists it; type 2 and unknown codes are ignored.
     */
    public static void addAmount(float amount, int type) {
        switch (type) {
            case 0:
                // Test builds credit type 0 to RC after scaling and truncating; otherwise PC grows
                // by the amount cut to int, so 2.7 adds 2.
                if (GameSettings.isTestBuild) {
                    rcBalance += (int) ScaledVector.scaleUnit(amount);
                    PreferencesStore.putString("RC",rcBalance + "");
                } else {
                    pcBalance += (int) amount;
                    PreferencesStore.putString("PC",pcBalance + "");
                }
                break;
            case 1:
                rcBalance += amount;
                PreferencesStore.putString("RC",rcBalance + "");
                // LevelSession receives the RC total truncated to int whenever RC changes.
                LevelSession.setTotalCoins((int) rcBalance);
                break;
            case 4:
                hcBalance += amount;
                PreferencesStore.putString("HC",hcBalance + "");
                break;
            case 5:
                wcBalance += amount;
                PreferencesStore.putString("WC",wcBalance + "");
                break;
            case 3:
                ccBalance += amount;
                PreferencesStore.putString("CC",ccBalance + "");
        }


    }


    /**
     * Negative values are refused. Type 2 passes for any amount, types 0, 1 and 3 compare against
     * their balance, and types 4, 5 and unknown codes give false.
     */
    public static boolean canAfford(float value, int type) {
        // In a test build type 2 is remapped to RC, so it is checked against the RC balance
        // instead of always passing.
        if (GameSettings.isTestBuild && type == 0) {
            value = ScaledVector.scaleUnit(value);
            type = 1;
        }

        if (GameSettings.isTestBuild && type == 2) {
            type = 1;
        }

        if (GameSettings.isTestBuild && type == 3) {
            type = 3;
        }


        if (value < 0.0F) {
            return false;
        } else {
            switch (type) {
                case 0:
                    return value <= pcBalance;
                case 1:
                    return value <= rcBalance;
                case 2:
                    return true;
                case 3:
                    return value <= ccBalance;
                case 4:
                    break;
            }
            return false;
        }

    }

    /**
     * Rounds up by ceiling division. With unitSize 50, 120 gives 2 by integer division, and 2.4
     * exceeds that, so the result is 3; 100 stays 2. A unitSize of 0 throws ArithmeticException.
     */
    public static int unitsNeeded(int value) {
        int units = value / unitSize;
        if (value / (float) unitSize > (float) units) {
            ++units;
        }
        return units;
    }


    /**
     * Logs a "currencySink" event with every field as a string, including the current DDA label
     * and the loss count; any Exception is printed and swallowed so the caller continues.
     */
    public static void reportCurrencySink(String currencyName, int amount, String spendLocation, String levelName) {
        try {
            ObjectMap<String, String> data = new ObjectMap<>();
            data.put("place", spendLocation);
            data.put("count", amount + "");
            data.put("level", levelName);
            data.put("currencyName", currencyName);
            data.put("currentDDA", DdaManager.buildDdaLabel(DdaManager.ddaState) + "");
            data.put("loseCount",PlayerSettings.getLosses()+"");
            Analytics.logEvent("currencySink", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as reportCurrencySink, logged as "currencySource".
     */
    public static void reportCurrencySource(String currencyName, int amount, String source, String levelName) {
        try {
            ObjectMap<String, String> data = new ObjectMap<>();
            data.put("place", source);
            data.put("count", amount + "");
            data.put("level", levelName);
            data.put("currencyName", currencyName);
            data.put("currentDDA", DdaManager.buildDdaLabel(DdaManager.ddaState) + "");
            data.put("loseCount",PlayerSettings.getLosses()+"");
            Analytics.logEvent("currencySource", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every code other than 0, 3, 4 and 5, including 2, returns the RC balance.
     */
    public static float getBalance(int type) {
        if (type == 0) {
            return pcBalance;
        } else if (type == 3) {
            return ccBalance;
        } else if (type == 4) {
            return hcBalance;
        } else if (type == 5) {
            return wcBalance;
        } else {
            return rcBalance;
        }
    }

    /**
     * Types 3 and 4 share "^"; type 5 and unknown codes return null, which callers must handle.
     */
    public static String getSymbol(int type) {
        if (type == 1) {
            return "~";
        } else if (type == 2) {
            return "USD"; // US Dollars
        } else if (type == 0) {
            return "|";
        } else if (type == 3) {
            return "^";
        } else if (type == 4) {
            return "^";
        }
        return null;
    }

    public static float getRcBalance() {
        return getBalance(1);
    }

    public static float getPcBalance() {
        return getBalance(0);
    }

    public static float getHcBalance() {
        return getBalance(4);
    }

    /**
     * Matching ignores case, and only RC, PC and CC are recognized; "HC", "WC" and any other
     * string map to 2.
     */
    public static int typeFromCode(String code) {
        if (code.equalsIgnoreCase("RC")) {
            return 1;
        } else if (code.equalsIgnoreCase("PC")) {
            return 0;
        } else if (code.equalsIgnoreCase("CC")) {
            return 3;
        }
        return 2;
    }

    public static int getRcDisplay() {
        return rcDisplay;
    }


    public static int getPcDisplay() {
        return pcDisplay;
    }

    public static int getHcDisplay() {
        return hcDisplay;
    }

    public static void addRcDisplay(int count) {
        rcDisplay += count;
    }

    public static void addPcDisplay(int count) {
        pcDisplay += count;
    }

    public static void addHcDisplay(int count) {
        hcDisplay += count;
    }

    /**
     * With save data, each balance and spent total is parsed from its key, defaulting to 0; a
     * non-numeric stored value makes parseFloat throw. Without save data only the balances are
     * zeroed.
     */
    public static void loadCurrencies() {

        if (PlayerSettings.hasSaveData){
            pcBalance = Float.parseFloat(PreferencesStore.getString("PC", "0"));
            rcBalance = Float.parseFloat(PreferencesStore.getString("RC", "0"));
            ccBalance = Float.parseFloat(PreferencesStore.getString("CC", "0"));
            hcBalance = Float.parseFloat(PreferencesStore.getString("HC", "0"));
            wcBalance = Float.parseFloat(PreferencesStore.getString("WC", "0"));
            spentPc = Float.parseFloat(PreferencesStore.getString("SPEND_PC", "0"));
            spentRc = Float.parseFloat(PreferencesStore.getString("SPEND_RC", "0"));
            spentCc = Float.parseFloat(PreferencesStore.getString("SPEND_CC", "0"));
            spentHc = Float.parseFloat(PreferencesStore.getString("SPEND_HC", "0"));
            spentWc = Float.parseFloat(PreferencesStore.getString("SPEND_WC", "0"));
        } else {
            clearBalances();
        }

        // These overrides are not written here, but the next addAmount, spend or setBalance for
        // that type persists them.
        if (GameSettings.unlimitedCurrency){
            pcBalance = 999999.0F;
            rcBalance = 99999.0F;
            ccBalance = 99999.0F;
            hcBalance = 99999.0F;
            wcBalance = 99999.0F;
        }
    }

    /**
     * Subtracts without a balance check, so a balance can go negative. The spent total is
     * increased inside the write call, and type 2 or unknown codes change nothing.
     */
    public static void spend(int value, int type) {
        if (GameSettings.isTestBuild && type == 0) {
            value = (int) ScaledVector.scaleUnit(value);
            type = 1;
        }

        switch (type) {
            case 0:
                pcBalance -= value;
                PreferencesStore.putString("SPEND_PC",(spentPc+=value)+"");
                PreferencesStore.putString("PC",pcBalance+"");
                // Once the PC total reaches 80, every later PC spend calls onPackReady again.
                if(spentPc>=80) PackManager.onPackReady("EVENT_GOLD_SUPPLY");
                break;
            case 1:
                rcBalance -= value;
                PreferencesStore.putString("SPEND_RC",(spentRc+=value)+"");
                // Spends made while the current view has viewId 500 are also added to
                // LevelSession's coin count.
                BaseGameView retryView = GameManager.currentCanvas;
                if(retryView!=null) {
                    if(retryView.viewId == 500) LevelSession.addCoinCount(value);
                }
                // The RC trigger repeats the same way once the total reaches 20000.
                if(spentRc>=20000) {
                    PackManager.onPackReady("EVENT_CASH_SUPPLY");
                }
                PreferencesStore.putString("RC",rcBalance+"");
                LevelSession.setTotalCoins((int) rcBalance);
                break;
            case 3:
                ccBalance -= value;
                PreferencesStore.putString("SPEND_CC",(spentCc+=value)+"");
                PreferencesStore.putString("CC",ccBalance+"");
                break;
            case 4:
                hcBalance -= value;
                PreferencesStore.putString("SPEND_HC",(spentHc+=value)+"");
                PreferencesStore.putString("HC",hcBalance+"");
                break;
            case 5:
                wcBalance -= value;
                PreferencesStore.putString("SPEND_WC",(spentWc+=value)+"");
                PreferencesStore.putString("WC",wcBalance+"");
                break;
        }
    }

    public static void clearBalances() {
        rcBalance = 0.0F;
        pcBalance = 0.0F;
        ccBalance = 0.0F;
        hcBalance = 0.0F;
        wcBalance = 0.0F;
    }
    public static void syncRcDisplay() {
        setRcDisplay((int) getBalance(1));
    }

    /**
     * Copies the truncated balances into the display counters. RC is copied only while a
     * GameplayView instance exists, and CC has no counter.
     */
    public static void syncDisplays() {
        Currency.setPcDisplay((int) getBalance(0));
        if(GameplayView.getInstance()!=null)
            Currency.syncRcDisplay();
        Currency.setHcDisplay((int) getBalance(4));
        setWcDisplay((int) getBalance(5));
    }

    /**
     * Writes the int as both the balance and the stored string, which loadCurrencies still parses
     * as a float; spent totals and unknown codes are left alone.
     */
    public static void setBalance(int balance, int type){
        if (type == 1) {
            rcBalance = balance;
            PreferencesStore.putString("RC",balance+"");
        }
        if (type == 0) {
            pcBalance = balance;
            PreferencesStore.putString("PC",balance+"");
        }
        if (type == 3) {
            ccBalance = balance;
            PreferencesStore.putString("CC",balance+"");
        }
        if (type == 4) {
            hcBalance = balance;
            PreferencesStore.putString("HC",balance+"");
        }
        if (type == 5) {
            wcBalance = balance;
            PreferencesStore.putString("WC",balance+"");
        }

    }

    /**
     * Runs only while the "firstTimeCurrencyRead" flag is absent or "true"; the flag is cleared
     * before granting, so later calls grant nothing.
     */
    public static void grantFirstTimeDefaults() {
        boolean firstTimeRead = Boolean.parseBoolean(PreferencesStore.getString("firstTimeCurrencyRead", "true"));
        if(firstTimeRead) {
            PreferencesStore.putString("firstTimeCurrencyRead", "false");
            try {
                // The remote value is used only when it is non-empty and the fetch succeeded; a
                // non-integer value throws NumberFormatException, which is caught to grant
                // FREE_GEMS.
                String value = GameSettings.getRemoteConfigString("defaultGems");
                if(value!=null && !value.isEmpty() && !GameSettings.remoteConfigFetchFailed)
                    Currency.addAmount(Integer.parseInt(value), 0);
                else
                    Currency.addAmount(FREE_GEMS, 0);
            } catch (Exception e) {
                Currency.addAmount(FREE_GEMS, 0);
            }
            try {
                // Same selection for type 1 with "defaultCoins" and FREE_COINS.
                String value = GameSettings.getRemoteConfigString("defaultCoins");
                if(value!=null && !value.isEmpty() && !GameSettings.remoteConfigFetchFailed)
                    Currency.addAmount(Integer.parseInt(value), 1);
                else
                    Currency.addAmount(FREE_COINS, 1);
            }
            catch (Exception e){
                Currency.addAmount(FREE_COINS, 1);
            }
        }
    }
}
