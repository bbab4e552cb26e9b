/*
 * Holds three floats parsed from a comma-separated string, with -1 where unset. The copy
 * constructor duplicates them but zeroes the third.
 */
package app.shop2;

import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;

public class ScaledVector {
    public float values[] = new float[]{-1, -1, -1};

    public float get (int n) {
        return values[n];
    }

    public static float scaleUnit (float unit) {
        return (unit * GameSettings.defaultMaxValue * GameSettings.defaultScaleFactor);
    }

    public boolean isZero () {
        return (get(1) == 0 && get(0) == 0 && get(2) == 0);
    }

    public boolean isComponentZero (int idx) {
        // An all-zero vector reports no zero component, so a true result needs some other
        // component to be nonzero.
        if (this.isZero()) return false;

        return (get(idx) == 0);
    }

    public ScaledVector (String str) {
        // Needs three or more numbers; extras are ignored.
        String[] vec = GameUtils.splitString(str, ",");
        values[1] = Float.parseFloat(vec[1]);
        values[0] = Float.parseFloat(vec[0]);
        values[2] = Float.parseFloat(vec[2]);

        // Test builds scale the first component by the maximum and the scale factor, the second by
        // the scale factor, and the third by the timeout and the scale factor. A zero second value
        // then takes the first value, or the third if the first is also zero.
        if (GameSettings.isTestBuild) {
            for (int i =0; i < values.length; i++) {
                if (i == 0) {
                    values[i] = scaleUnit(values[i]);
                } else if (i == 1) {
                    values[i] = values[i] * GameSettings.defaultScaleFactor;
                } else {
                    values[i] = values[i] * GameSettings.defaultTimeoutMs * GameSettings.defaultScaleFactor;
                }
            }

            if (values[1] == 0) {
                values[1] = values[0];
            }

            if (values[1] == 0) {
                values[1] = values[2];
            }
        }
    }

    public ScaledVector (ScaledVector vec) {
        for (int t = 0; t < values.length; t++) {
            values[t] = vec.values[t];
        }
        values[2] = 0;
    }
}
