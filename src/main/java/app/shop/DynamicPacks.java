/*
 * Static pack-shop state read from a JSON config by load: shop card ids and bonus ranges of
 * purchase totals. load has to run before the other methods, because they read shopCards and
 * bonusRanges. Purchases are stored in preferences as one underscore-joined string, newest first.
 * parseRecentPurchases counts that string per amount, and favPackBonusRanges picks the most bought
 * amount at or above a threshold. pickShopCards shows four consecutive packs around the pack
 * nearest the purchased total. Range lookups by amount or by "min-max" text extend the highest
 * range in steps of its width when needed and append the result to bonusRanges.
 */
package app.shop;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import com.taltavik.gamemanager.GameUtils;
import food.GemPackData;
import food.IapPack;

import java.util.Comparator;

public abstract class DynamicPacks {

    /**
     * Pack ids from the config's dynamicShopCards array; pickShopCards resolves them to IapPack
     * objects.
     */
    public static ObjectArrayList shopCards;
    /**
     * GemPackData ranges numbered from 1 in config order. findOrCreateRange and findRange append
     * the extended ranges they create.
     */
    public static ObjectArrayList bonusRanges;

    public static String keyTotalPurAtRangeChange = "dynPacks_totalPurAtRangeChange";
    public static String keyTotalPurchasesAtBonusGemsCheck = "dynPacks_totalPurchasesAtBonusGemsCheck";
    public static String keyCurrentRange = "dynPacks_currentRange";
    public static String keyFavPackAmount = "dynPacks_favPackAmount";
    public static String keyBigPack = "dynPacks_bigPack";
    public static String keyRecentPurchases = "dynPacks_recentPurchases";
    public static String keyFavPackBonusGems = "dynPacks_favPackBonusGems";
    public static String keyHigherPackBonusGems = "dynPacks_higherPackBonusGems";
    public static String keyBonusGemsGiven = "dynPacks_bonusGemsGiven";

    public static boolean useDynamicShopCards;

    public static void recordPurchase(float amount) {
        String recentPurchases = getRecentPurchases();
        // The newest amount goes first: "4.99" followed by a purchase of 9.99 becomes "9.99_4.99".
        recentPurchases = (recentPurchases.equals("")) ? ("" + amount) : (amount + "_" + recentPurchases);
        PreferencesStore.putString(keyRecentPurchases, recentPurchases);
    }

    public static String getBonusRange(String id) {
        GemPackData data = findRange(id);
        // For an unknown id, it falls back to the range holding the total stored under
        // keyTotalPurAtRangeChange, which reads as 0 when unset.
        if (data == null) {
            float totalPurAtChange = Float.parseFloat(PreferencesStore.getString(keyTotalPurAtRangeChange, "0"));
            data = findOrCreateRange(totalPurAtChange);
            return data.minPurchased + "-" + data.maxPurchased;
        }
        return data.minPurchased + "-" + data.maxPurchased;
    }

    public static void clearRecentPurchases() {
        PreferencesStore.putString(keyRecentPurchases, "");
    }

    public static ObjectArrayList pickShopCards(float totalGemsPurchased) {
        ObjectArrayList list = new ObjectArrayList();
        Array<IapPack> cards = IapPack.packsForIds(shopCards);
        //Sort by amount, lowest first
        cards.sort(new Comparator<IapPack>() {
            @Override
            public int compare(IapPack o1, IapPack o2) {
                if (o1.getAmount() > o2.getAmount()) return 1;
                if (o1.getAmount() < o2.getAmount()) return -1;
                return 0;
            }
        });

        IapPack nearestPack = nearestItem(cards, totalGemsPurchased);
        int index = cards.indexOf(nearestPack, true);
        // Takes four consecutive cards around the nearest pack, clamped at both ends, so at least
        // four cards are needed. With six cards, index 1 gives 0-3, index 3 gives 1-4 and index 5
        // gives 2-5.
        if (index < 2) {
            list.add(cards.get(0).packId);
            list.add(cards.get(1).packId);
            list.add(cards.get(2).packId);
            list.add(cards.get(3).packId);
        } else if (index >= cards.size - 1) {
            list.add(cards.get(cards.size - 4).packId);
            list.add(cards.get(cards.size - 3).packId);
            list.add(cards.get(cards.size - 2).packId);
            list.add(cards.get(cards.size - 1).packId);
        } else {
            list.add(cards.get(index - 2).packId);
            list.add(cards.get(index - 1).packId);
            list.add(cards.get(index).packId);
            list.add(cards.get(index + 1).packId);
        }
        return list;
    }

    public static IapPack nearestItem(Array<IapPack> cards, float amount) {
        IapPack nearestPack = null;
        // Picks the largest amount not above the given one, with ties keeping the first card. With
        // amounts 100, 500 and 1200, an amount of 700 gives 500.
        float delastamount = Integer.MAX_VALUE;
        for (int i = 0; i < cards.size; i++) {
            IapPack card = cards.get(i);
            float a = card.getAmount();
            if (a <= amount) {
                float dela = Math.abs(a - amount);
                if (dela < delastamount) {
                    nearestPack = card;
                    delastamount = dela;
                }
            }
        }
        // When no card is at or below the amount, the first card is used, which is the cheapest
        // once sorted; for example, 50 gives 100.
        if (nearestPack == null) {
            nearestPack = cards.get(0);
        }
        return nearestPack;
    }

    public static PropertyMap favPackBonusRanges(float bonusGemsExtraThreshold) {
        PropertyMap packPurchaseMap = parseRecentPurchases();
        CursorIterator it = packPurchaseMap.iterator2();
        int maxCounts = 0;
        float maxPurchasedPackValue = 0;
        while (it.advance()) {
            float packValue = (Float) it.current();
            // Among values at or above the threshold, keeps the most bought. Equal counts keep the
            // value iterated first, because the test is strict.
            if (packValue >= bonusGemsExtraThreshold) {
                int boughtCount = (Integer) packPurchaseMap.get(packValue);
                if (boughtCount > maxCounts) {
                    maxCounts = boughtCount;
                    maxPurchasedPackValue = packValue;
                }
            }
        }
        PropertyMap map = new PropertyMap();
        // A non-empty history whose values all fall below the threshold still yields one entry, 0
        // mapped to 0. An empty history yields an empty map.
        if (packPurchaseMap.size() > 0)
            map.put(maxPurchasedPackValue, maxCounts);

        return map;
    }

    public static GemPackData findOrCreateRange(float totalRealMoneyPurchased) {
        int lMaxPurchased = 0;

        GemPackData lastRangeFound = null;
        int lastRangeIndex = 0;
        for (int i = 0; i < bonusRanges.size(); i++) {
            GemPackData data = (GemPackData) bonusRanges.get(i);
            // Bounds are inclusive, so a total on a shared edge returns the earlier range in list
            // order.
            if ((totalRealMoneyPurchased >= data.minPurchased && totalRealMoneyPurchased <= data.maxPurchased)) {
                return data;
            }
            if (data.maxPurchased > lMaxPurchased) {
                lastRangeFound = data;
                lMaxPurchased = data.maxPurchased;
                lastRangeIndex = data.index;
            }
        }

        //Extend the last range by its spread until it covers the given amount
        if (totalRealMoneyPurchased > lMaxPurchased) {
            int s = lastRangeFound.minPurchased, e = lastRangeFound.maxPurchased, si = lastRangeIndex, spread = e - s;
            GemPackData d = new GemPackData(lastRangeFound);
            while (true) {
                // Only the step that covers the amount is stored. Starting from 100-200 with index
                // 3, a total of 450 steps through 200-300 and 300-400 to 400-500 and adds 400-500
                // with index 6.
                s += spread;
                e += spread;
                si++;
                if (totalRealMoneyPurchased >= s && totalRealMoneyPurchased <= e) {
                    d.minPurchased = s;
                    d.maxPurchased = e;
                    d.index = si;
                    bonusRanges.add(d);
                    return d;
                }
            }
        }
        return null;
    }

    public static GemPackData findRange(String bonusRangeStr) { //Format: min-max
        int[] range = GameUtils.parseIntRange(bonusRangeStr);
        int lMinPurchased = range[0];
        int lMaxPurchased = range[1];

        GemPackData lastRangeFound = null;
        int lastRangeIndex = 0;
        int lastRangeMax = 0;

        for (int i = 0; i < bonusRanges.size(); i++) {
            GemPackData data = (GemPackData) bonusRanges.get(i);
            // Only an exact match on both min and max counts.
            if (data.minPurchased == lMinPurchased && data.maxPurchased == lMaxPurchased) {
                return data;
            }
            if (data.maxPurchased > lastRangeMax) {
                lastRangeFound = data;
                lastRangeMax = data.maxPurchased;
                lastRangeIndex = data.index;
            }
        }

        // Extends like findOrCreateRange but needs exact bounds. From 100-200, "300-400" is
        // created two steps on, while "250-350" passes 350 at 300-400 and gives null. Any text
        // that matches no listed range and does not reach past the highest max also gives null.
        if (lMaxPurchased > lastRangeMax) {
            int s = lastRangeFound.minPurchased, e = lastRangeFound.maxPurchased, si = lastRangeIndex, spread = e - s;
            GemPackData d = new GemPackData(lastRangeFound);
            while (true) {
                s += spread;
                e += spread;
                si++;
                if (s == lMinPurchased && e == lMaxPurchased) {
                    d.minPurchased = s;
                    d.maxPurchased = e;
                    d.index = si;
                    bonusRanges.add(d);
                    return d;
                }
                if (e > lMaxPurchased) {
                    break;
                }
            }
        }
        return null;
    }

    public static String getRecentPurchases() {
        return PreferencesStore.getString(keyRecentPurchases, "");
    }

    public static PropertyMap parseRecentPurchases() {
        PropertyMap packPurchaseMap = new PropertyMap();
        String recentPurchases = getRecentPurchases();
        // An empty history returns at once, before any Float.parseFloat call.
        if (recentPurchases.equals("")) return packPurchaseMap;
        // Counts occurrences per amount: "9.99_4.99_9.99" gives 9.99 twice and 4.99 once.
        String[] splits = recentPurchases.split("_");
        for (int i = 0; i < splits.length; i++) {
            float packValue = Float.parseFloat(splits[i]);
            if (packPurchaseMap.containsKey(packValue)) {
                int boughtCount = (Integer) packPurchaseMap.get(packValue);
                packPurchaseMap.put(packValue, ++boughtCount);
            } else {
                packPurchaseMap.put(packValue, (Integer) 1);
            }
        }
        return packPurchaseMap;
    }

    public static void load(JsonValue dynamicPacksJson) {
        shopCards = new ObjectArrayList();
        for (String shopCard : dynamicPacksJson.get("dynamicShopCards").asStringArray()) {
            shopCards.add(shopCard);
        }
        useDynamicShopCards = dynamicPacksJson.get("useDynamicShopCards").asBoolean();

        bonusRanges = new ObjectArrayList();
        int c = 0;
        // Every child whose name contains "purchased range" becomes a range, and ++c numbers them
        // 1, 2, 3 in document order.
        for (JsonValue jsonValue : dynamicPacksJson) {
            if (jsonValue.name.contains("purchased range")) {
                GemPackData data = new GemPackData(jsonValue, ++c);
                bonusRanges.add(data);
            }
        }
    }
}
