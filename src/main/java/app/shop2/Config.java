package app.shop2;

import app.collections.PropertyMap;

/**
 * Shop tables: the item ids of each shop category (shopData, keyed by category id as text), the
 * texts of item attributes (stringTable, keyed like "GUN_1"), and the ids of rewarded-ad and
 * social rewards.
 */
public abstract class Config {
    public static PropertyMap shopData;
    public static PropertyMap stringTable = new PropertyMap();
    /** The pack rotations are the item lists of the daily (13) and weekly (14) deal categories. */
    public static final PackTable packTable = new PackTable();

    public static class PackTable {
        public Object lookup(String categoryId) {
            return shopData == null ? null : shopData.get(categoryId);
        }
    }

    /**
     * Factor applied to build time for the given currency type ("multiplier" + type in shopData);
     * 1 when the shop data names none.
     */
    public static float getMultiplier(int type) {
        if (shopData != null && shopData.get("multiplier" + type) != null) {
            return Float.parseFloat(shopData.get("multiplier" + type).toString());
        }
        return 1f;
    }

    public static abstract class AdReward {
        public static final String STAMINA = "WatchAdStamina";
        public static final String GOLD = "WatchAdGold";
    }

    public static abstract class SocialReward {
        public static final String FACEBOOK = "facebookReward";
        public static final String TWITTER = "twitterReward";
        public static final String YOUTUBE = "youtubeReward";
    }
}
