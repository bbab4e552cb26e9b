package app.shop2;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.economy.Currency;
import app.economy.PlayerSettings;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;

/**
 * One entry of the shop catalogue read from the shop json (a weapon, gadget, pack, crate, ...):
 * its texts, its upgrade levels with their values, costs and build times, and the player's state
 * for it (owned, level reached, times bought). Levels 100 and 101 stand for buying the item
 * itself at its primary or its secondary price; costs are comma lists indexed by currency type.
 */
public class ShopMode {
    public String id;
    public int type;
    public String label = "";
    public String pluralName = "";
    public String description = "";
    public String imageName = "";
    public String rarity = "";
    public String chestType = "";
    public boolean hasRegionalImage;
    public Level[] levels = new Level[0];
    /** Owned (bought or unlocked); purchasable items start without it. */
    public boolean enabled;
    public boolean disabled;
    public boolean hidden;
    public boolean purchasable = true;
    public boolean stackable;
    /** Set for items that come only from the runtime shop file and are not saved. */
    public boolean runtimeOnly;
    /** Each earlier purchase raises the price by this fraction (ShopManager.getCost). */
    public float discount;
    public float power;
    public int count;
    public int level;
    public int maxValue;
    public int requiredRank;
    public String primaryPrice = "0";
    public String secondaryPrice = "0";
    public ObjectArrayList buildList = new ObjectArrayList();

    /** One upgrade level: its value, texts, costs per currency and build time in milliseconds. */
    public static class Level {
        public float value;
        public String text;
        public String label;
        public String[] stats;
        public String[] costs;
        public long buildTime;
        public int quantity;
    }

    public ShopMode(String id, int type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Reads the item: texts and flags from info ("ItemInfo"), the upgrade levels from the
     * "levels" array of settings. Then the saved state is restored in onLoad.
     */
    public void load(JsonValue settings, int type, JsonValue info) {
        this.type = type;
        if (info != null) {
            label = info.getString("label", id);
            pluralName = info.getString("pluralName", label);
            description = info.getString("description", "");
            imageName = info.getString("imageName", id);
            rarity = info.getString("rarity", "");
            chestType = info.getString("chestType", "");
            hasRegionalImage = info.getBoolean("regionalImage", false);
            enabled = info.getBoolean("unlocked", false);
            disabled = info.getBoolean("disabled", false);
            hidden = info.getBoolean("hidden", false);
            purchasable = info.getBoolean("purchasable", true);
            stackable = info.getBoolean("stackable", false);
            discount = info.getFloat("discount", 0f);
            power = info.getFloat("power", 0f);
            maxValue = info.getInt("maxValue", 0);
            requiredRank = info.getInt("rank", 0);
            primaryPrice = info.getString("price", "0");
            secondaryPrice = info.getString("secondaryPrice", "0");
            // Attribute texts go to Config.stringTable under the keys ItemInfoText reads, such as
            // "GUN_0" for the first attribute of a pistol or rifle.
            JsonValue attributes = info.get("attributes");
            if (attributes != null) {
                String prefix = (type == 7 || type == 1) ? "GUN_" : type == 8 ? "MELEE_" : type == 0 ? "CHARACTER_"
                        : GameUtils.splitString(id, "X")[0] + "_";
                for (int i = 0; i < attributes.size; i++) {
                    Config.stringTable.put(prefix + i, attributes.get(i).asString());
                }
            }
        } else {
            label = id;
            pluralName = id;
            imageName = id;
        }
        JsonValue levelList = settings == null ? null : settings.get("levels");
        if (levelList != null) {
            levels = new Level[levelList.size];
            for (int i = 0; i < levelList.size; i++) {
                JsonValue entry = levelList.get(i);
                Level lv = new Level();
                lv.value = entry.getFloat("value", 0f);
                lv.text = entry.getString("text", "");
                lv.label = entry.getString("label", "");
                lv.stats = GameUtils.splitString(entry.getString("stat", "0"), ",");
                lv.costs = GameUtils.splitString(entry.getString("cost", "0"), ",");
                lv.buildTime = DurationFormat.parseDuration(entry.getString("buildTime", ""));
                lv.quantity = entry.getInt("quantity", 0);
                levels[i] = lv;
            }
        }
        onLoad();
    }

    /** Restores the saved state ("owned|level|count") of the item. */
    public void onLoad() {
        String saved = PreferencesStore.getString("shopItem_" + id, null);
        if (saved != null) {
            String[] parts = GameUtils.splitString(saved, "\\|");
            enabled = Boolean.parseBoolean(parts[0]);
            level = Integer.parseInt(parts[1]);
            count = Integer.parseInt(parts[2]);
        }
    }

    public void save() {
        if (!runtimeOnly) {
            PreferencesStore.putString("shopItem_" + id, enabled + "|" + level + "|" + count);
        }
    }

    public boolean hasLevel(int lv) {
        return lv >= 0 && lv < levels.length;
    }

    public float getValue(int lv) {
        return hasLevel(lv) ? levels[lv].value : 0f;
    }

    public String getText(int lv) {
        return hasLevel(lv) ? levels[lv].text : "";
    }

    public String getLabelAt(int lv) {
        return hasLevel(lv) ? levels[lv].label : "";
    }

    /** The index-th stat of a level; the stat is "0" when the level or the index is missing. */
    public String getStat(int lv, int index) {
        if (!hasLevel(lv) || index < 0 || index >= levels[lv].stats.length) {
            return "0";
        }
        return levels[lv].stats[index];
    }

    /** The price of a level (or of the item for 100 and 101) in the given currency type. */
    public String getCostString(int lv, int currencyType) {
        String[] costs;
        if (lv == 100) {
            costs = GameUtils.splitString(primaryPrice, ",");
        } else if (lv == 101) {
            costs = GameUtils.splitString(secondaryPrice, ",");
        } else if (hasLevel(lv)) {
            costs = levels[lv].costs;
        } else {
            return "0";
        }
        return currencyType >= 0 && currencyType < costs.length ? costs[currencyType] : "0";
    }

    public int quantity(int lv) {
        return hasLevel(lv) ? levels[lv].quantity : 0;
    }

    /** Build time of a level, in milliseconds or, with inMillis false, in seconds. */
    public long buildTime(int lv, boolean inMillis, int currencyType) {
        if (!hasLevel(lv)) {
            return 0L;
        }
        long time = levels[lv].buildTime;
        return inMillis ? time : time / 1000L;
    }

    /** Share of the way from start to maxValue that value has covered, in percent. */
    public float getProgressRatio(float value, float start) {
        if (maxValue <= start) {
            return 100f;
        }
        return (value - start) / (maxValue - start) * 100f;
    }

    public boolean isMaxed() {
        return !hasLevel(level + 1);
    }

    public boolean hasSlot(int slot) {
        return hasLevel(slot);
    }

    /** A level can be used once it has been reached. */
    public boolean canUse(int slot) {
        return enabled && slot <= level;
    }

    public ObjectArrayList getBuildList() {
        return buildList;
    }

    /** Title shown for the item: its label, followed by the label of the level reached. */
    public String getStatus() {
        String levelLabel = getLabelAt(level);
        return levelLabel.equals("") ? label : label + " " + levelLabel;
    }

    /**
     * What the player can do about a level (or the item, for 100 and 101): 14 unknown, 11 rank
     * too low, 5 nothing left to upgrade, 9 still being built, else getPurchaseStatus decides.
     */
    public int unlockState(int lv, int currencyType, int slot) {
        if (disabled) {
            return 14;
        }
        if (PlayerSettings.currentRank < requiredRank) {
            return 11;
        }
        if (lv != 100 && lv != 101) {
            if (!hasLevel(lv)) {
                return 5;
            }
            if (BuildQueue.queue != null && BuildQueue.isQueued(id, lv)) {
                return 9;
            }
        }
        return getPurchaseStatus(lv, (int) Math.ceil(ShopManager.getCost(id, lv, currencyType)), currencyType);
    }

    /**
     * 3 when the secondary price is paid through the store, 4 when the price is not affordable,
     * else 2 to buy the item or 1 to buy a level.
     */
    public int getPurchaseStatus(int lv, int price, int currencyType) {
        if (lv == 101) {
            return 3;
        }
        if (!Currency.canAfford(price, currencyType)) {
            return 4;
        }
        return lv == 100 ? 2 : 1;
    }

    /** A finished build: buying the item (100, 101) grants it, else the level is reached. */
    public void finishBuild(int amountType, int lv, int state) {
        if (lv == 100 || lv == 101) {
            grantReward();
        } else {
            setLevel(lv);
        }
    }

    /** Gives the bought item: it is owned from now on and counts as bought once more. */
    public void grantReward() {
        enabled = true;
        count++;
        save();
    }

    public void setLevel(int lv) {
        level = lv;
        save();
    }

    /**
     * Gives the item afresh, as a pack that contains it does (ComboPackItem): owned, back at its
     * first level and not bought before.
     */
    public void reset() {
        enabled = true;
        level = 0;
        count = 0;
        save();
    }

    /** Prepares the item for use; level 0 items are owned when they cost nothing. */
    public void initialize() {
        if (level == 0 && !enabled && getCostString(100, 0).equals("0") && getCostString(100, 1).equals("0")
                && getCostString(100, 2).equals("0")) {
            enabled = true;
        }
    }

    /** Re-reads the saved state. */
    public void refresh() {
        onLoad();
    }
}
