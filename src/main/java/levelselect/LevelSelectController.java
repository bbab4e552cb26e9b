package levelselect;

import app.shop.LoadTimer;

/**
 * Times the steps of loading a level-select map.
 */
public class LevelSelectController {

    /** Logs the time since the previous step under the label. */
    public static void logTime(String label) {
        LoadTimer.mapTimer.logStep(label);
    }
}
