/*
 * Holds an item's start, end and upgrade value vectors with two build times, of which getBuildTime
 * returns the first for state 1 and the second for any other state.
 */
package app.shop2;

import com.taltavik.newgameproject.GameSettings;

public class PurchaseOption {

    public String name;
    public float discountPercent;
    public ScaledVector startValues;
    public ScaledVector endValues;
    public ScaledVector upgradeValues;
    public long buildTimeFirst;
    public long buildTimeSecond;

    public PurchaseOption(ScaledVector begin, ScaledVector end, ScaledVector delta, String name, long time1, long time2) {

        startValues = new ScaledVector(begin);
        endValues = new ScaledVector(end);

        // Test builds start from 0 and, when the second start value is 0, put the first end value
        // there; their build times are zeroed below.
        if (GameSettings.isTestBuild) {
            if (startValues.values[1] == 0) {
                startValues.values[1] = end.values[0];
            }
            startValues.values[0] = 0;
        }

        upgradeValues = new ScaledVector(delta);
        this.name = name;
        buildTimeFirst = time1;
        buildTimeSecond = time2;

        if (GameSettings.isTestBuild) {
            buildTimeFirst = 0;
            buildTimeSecond = 0;
        }

    }

    public String getName() {
        return name;
    }

    public long getBuildTime(int state) {
        return state == 1 ? buildTimeFirst : buildTimeSecond;
    }

    /**
     * Example: start 200 and discountPercent 25 give 200 - 50 = 150; at the default of 0 the start
     * value comes back unchanged.
     */
    public float getDiscountedValue(int level) {
        return startValues.get(level) - (startValues.get(level) * discountPercent) / 100;
    }

}
