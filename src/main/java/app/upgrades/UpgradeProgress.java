package app.upgrades;

import app.shop2.ShopManager;

/**
 * The next upgrade step of the selected shop item, worked out for the upgrade bar: the level after
 * the bar's level and its build time (currency type 0).
 */
public class UpgradeProgress {
    public static String itemId;
    public static int nextLevel;
    public static int nextBuildTime;

    public static void calculateNextUpdate(String id, int level) {
        if (id == null) return;
        itemId = id;
        nextLevel = level + 1;
        nextBuildTime = ShopManager.getBuildTime(id, nextLevel, 0);
    }
}
