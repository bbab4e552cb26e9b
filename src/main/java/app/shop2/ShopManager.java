/*
 * Keeps the shop catalogue as static state: itemMap maps each id to an item object built from JSON
 * by initShop, loadItems and createItem, and most static methods look an item up and delegate to
 * it. A purchase starts in purchaseItem, which checks the unlock state and dispatches a
 * PendingAction naming the shared instance as listener; onAction receives the payment state and
 * onPaymentSuccess routes it to completePurchase or setLevel. completePurchase starts a timed
 * build in BuildQueue, which later comes back through finishBuild. refreshIapCache fetches store
 * prices into IapPack on a background thread. Lookups need initShop first, and again after
 * resetCaches.
 */
package app.shop2;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections.StoreManager;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.purchase.PurchaseItem;
import purchase.PurchaseManager;
import app.billing.Receipt;
import device.DeviceUtils;
import app.utils.Logger;
import autocomplete.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SoundManager;
import food.IapPack;
import food.Price;
import food.Subscriptions;

public class ShopManager implements ActionListener2 {

    /**
     * Maps item id to its ShopMode object; getItem reads the same entries as ShopItem.
     */
    public static PropertyMap itemMap;
    public static PropertyMap itemMapBackup;
    public static ObjectArrayList productCache;
    public static ObjectArrayList packCache;
    public static ObjectArrayList consumableCache;
    public static ObjectArrayList unlockCache;
    public static ObjectArrayList upgradeCache;
    public static ObjectArrayList rankCache;
    public static boolean isRefreshingIap = false;
    /**
     * Created by initShop and cleared by resetCaches; each PendingAction configured in this class
     * names it as listener.
     */
    public static ShopManager instance;
    /**
     * Set when refreshIapCache starts a worker and cleared when that worker ends, whether the
     * query succeeded or failed.
     */
    public static boolean isCachingIap = false;

    public static float getValueAt(int level, String itemToGet) {
        return ((ShopMode) itemMap.get(itemToGet)).getValue(level);
    }

    public static String getLabel(String targetId) {
        return ((ShopMode) itemMap.get(targetId)).label;
    }

    public static String getTextAt(int level, String itemToGet) {
        return ((ShopMode) itemMap.get(itemToGet)).getText(level);
    }

    public static int getItemCount(String id) {
        return getItem(id).disabled ? 0 : getItem(id).levels.length;
    }

    /**
     * Matches "life" anywhere in the id, case-sensitively, so "life" becomes "lives"; any other id
     * gets "s" appended to its pluralName.
     */
    public static String getPluralName(String itemToGet) {
        if (itemToGet.contains("life"))
            return "lives";
        return ((ShopMode) itemMap.get(itemToGet)).pluralName + "s";
    }

    /**
     * The parsed base cost is raised by the discount fraction once per count, compounding: base
     * 100, discount 0.1 and count 2 give 110, then 121. Type 2 has both discount and count forced
     * to 0, so it returns the base cost. A cost string that is not a number throws
     * NumberFormatException.
     */
    public static float getCost(String id, int level, int type) {
        float price = Float.parseFloat(getItem(id).getCostString(level, type));
        for (int i = 0; i < getCount(id, type); i++) {
            price += (getDiscount(id, type) * price);
        }
        return price;
    }

    public static float getDiscount(String id, int type) {
        return type == 2 ? 0 : getItem(id).discount;
    }

    public static String getDescription(String id) {
        return getItem(id).description;
    }

    /**
     * Takes the remaining milliseconds from BuildQueue, converts them with
     * DurationFormat.toSeconds, divides by 60, scales by the type's multiplier and rounds up to
     * whole minutes; a conversion of 90 with multiplier 1 gives ceil(1.5) = 2. With no queued
     * build the remaining time is -1.
     */
    public static int getBuildTime(String id, int level, int type) {
        float scale = Config.getMultiplier(type);
        long rawTime = BuildQueue.getRemainingTime(id, level);
        return (int) Math.ceil(DurationFormat.toSeconds(rawTime) / 60.0f * scale);
    }

    /**
     * A null id or level -999 yields state 14 without a lookup.
     */
    public static int getUnlockState(String targetId, int level, int slot, int kind) {
        if (targetId == null || level == -999)
            return 14;
        return getItem(targetId).unlockState(level, slot, kind);
    }

    /**
     * Walks itemMap in its iteration order, counting enabled items of the category whose power is
     * at least powerFilter; the rank-th match (1-based) is returned, or null when fewer match, so
     * the answer depends on that order.
     */
    public static String findNthItem(float powerFilter, int categoryType, int rank) {
        int counter = 1;
        for (CursorIterator cursor = itemMap.iterator2(); cursor.advance(); ) {
            ShopMode item = (ShopMode) itemMap.get((String) cursor.current());
            if (item.type == categoryType && item.enabled && item.power >= powerFilter) {
                if (counter == rank) {
                    return item.id;
                }
                counter++;
            }
        }
        return null;
    }

    /**
     * Categories 8, 7 and 1 are the ids getCategoryId gives melee, pistols and rifles.
     */
    public static String getMeleeItem(float minPower) {
        return findNthItem(minPower, 8, 1);
    }

    public static String getPistolItem(float minPower) {
        return findNthItem(minPower, 7, 1);
    }

    public static String getRifleItem(float minPower) {
        return findNthItem(minPower, 1, 1);
    }

    public static String getSecondRifleItem(float minPower) {
        return findNthItem(minPower, 1, 2);
    }

    /**
     * Ignores the id and returns the time-until-midnight text.
     */
    public static String getRandomLabel(String id) {
        return DurationFormat.formatTimeUntilMidnight();
    }

    /**
     * The first eleven names are compared whole and ignoring case; the daily and weekly ones match
     * as case-sensitive substrings, so "DailyPacksCash2" gives 11. Any other name gives -999,
     * which createItem turns into a plain ShopItem.
     */
    public static int getCategoryId(JsonValue node) {
        if (node.name.equalsIgnoreCase("pistols")) {
            return 7;
        } else if (node.name.equalsIgnoreCase("rifles")) {
            return 1;
        } else if (node.name.equalsIgnoreCase("Character")) {
            return 0;
        } else if (node.name.equalsIgnoreCase("melee")) {
            return 8;
        } else if (node.name.equalsIgnoreCase("Gadgets")) {
            return 9;
        } else if (node.name.equalsIgnoreCase("cashPacks")) {
            return 3;
        } else if (node.name.equalsIgnoreCase("goldPacks")) {
            return 2;
        } else if (node.name.equalsIgnoreCase("consumable")) {
            return 4;
        } else if (node.name.equalsIgnoreCase("Utilities")) {
            return 5;
        } else if (node.name.equalsIgnoreCase("comboPacks")) {
            return 6;
        } else if (node.name.equalsIgnoreCase("nonConsumables")) {
            return 10;
        } else if (node.name.contains("DailyPacksCash")) {
            return 11;
        } else if (node.name.contains("DailyPacksGold")) {
            return 12;
        } else if (node.name.contains("DailyDeals")) {
            return 13;
        } else if (node.name.contains("WeeklyDeals")) {
            return 14;
        } else {
            return -999;
        }
    }

    public static int getLevel(String id) {
        return getItem(id).level;
    }

    public static String getStatText(int level, String intem, int start) {
        return ((ShopMode) itemMap.get(intem)).getStat(level, start);
    }

    /**
     * Null or empty ids are rejected before any lookup. Types 100 and 101, the special levels
     * purchaseItem uses, skip both the disabled check and the level range check; any other type
     * needs a non-disabled item with more levels than the type and must not be -999. Example: an
     * item with 3 levels passes for type 2 but not for 3.
     */
    public static boolean isAvailable(String id, int type) {
        return id != null && !id.equals("") && ((type == 100 || type == 101 || !getItem(id).disabled) && (getItem(id).levels.length > type && type != -999 || type == 100 || type == 101));
    }

    public static boolean containsItem(String id) {
        return itemMap.containsKey(id);
    }

    /**
     * The second argument is passed to getCost as the level, and all three cost types 2, 1 and 0
     * must come out zero.
     */
    public static boolean isCostZero(String targetId, int type) {
        float gold = getCost(targetId, type, 2);
        return gold == 0 && getCost(targetId, type, 1) == 0 && getCost(targetId, type, 0) == 0;
    }

    /**
     * An unknown id counts as hidden.
     */
    public static boolean isHidden(String id) {
        if (getItem(id) == null)
            return true;
        return getItem(id).hidden;
    }

    public static boolean isMaxed(String id) {
        return ((ShopMode) itemMap.get(id)).isMaxed();
    }

    public static boolean isPurchasable(String id) {
        return getItem(id).purchasable;
    }

    public static boolean exists(String id) {
        return getItem(id) != null;
    }

    public static boolean isDisabled(String id) {
        return getItem(id).disabled;
    }

    /**
     * Only the product and pack caches are replaced; the other caches keep their lists, while the
     * map and listener stay null until initShop runs again.
     */
    public static void resetCaches() {
        productCache = new ObjectArrayList();
        packCache = new ObjectArrayList();
        itemMap = null;
        itemMapBackup = null;
        instance = null;
    }

    /**
     * Unknown ids give false rather than throwing.
     */
    public static boolean isEnabled(String id) {
        return itemMap.get(id) != null && ((ShopMode) itemMap.get(id)).enabled;
    }

    /**
     * Null or empty names give 0 without a lookup.
     */
    public static int getQuantity(String name, int index) {
        if (name == null || name.equals("")) {
            return 0;
        }
        return getItem(name).quantity(index);
    }

    public static boolean isStackable(String id) {
        return ((ShopMode) itemMap.get(id)).stackable;
    }

    /**
     * Records the build as the string "id|level" on the item's own build list, the form
     * removeBuildEntry parses back; items without a list are skipped.
     */
    public static void addBuildEntry(String id, int level) {
        ObjectArrayList queue = getItem(id).getBuildList();
        if (queue != null) {
            queue.add(id + "|" + level);
        }
    }

    /**
     * Called by BuildQueue.finishCompletedBuilds for each overdue build; the item receives type,
     * level and next in that order, then the matching "id|level" record is dropped from its build
     * list.
     */
    public static void finishBuild(String id, int level, int type, int next) {
        getItem(id).finishBuild(type, level, next);
        removeBuildEntry(id, level);
        // The update hook runs only while a GameMap instance exists.
        if (GameMap.getInstance() != null)
            onShopUpdated();
    }

    /**
     * Returns at once when remote-config logging is on. Otherwise, unless isRefreshingIap is set,
     * it queries store products and subscriptions on a new thread and, for each product, splits
     * its id string, caches the parsed price on the IapPack registered for the product id and
     * reconciles ownership from the receipt.
     */
    public static void refreshIapCache() {
        if (GameSettings.isRemoteConfigLogEnabled)
            return;
        if (!isRefreshingIap) {
            isCachingIap = true;
            Thread refreshThread = new Thread(new Runnable() {
                public void run() {
                    int j = 0;
                    try {
                        PurchaseItem[] products = PurchaseManager.queryProducts(StoreManager.getProductIds(), StoreManager.getSubscriptionIds());
                        DebugManager.logInfo("READING PRODUCT 1111111111111111111:  " + products);

                        // Null products are logged and skipped; each product has its own try, so
                        // one failure does not stop the rest.
                        while (products != null && j < products.length) {
                            try {
                                if (products[j] == null) {
                                    DebugManager.logInfo("NOT FOUND PRODUCT FROM SERVER :  " + products[j]);
                                } else {
                                    Price price = new Price();
                                    price.raw = products[j].getId();
                                    // '@'-separated: name, product id, currency, price, symbol
                                    price.parts = GameUtils.splitString(price.raw, "@");
                                    price.productId = price.parts[1];
                                    // The title drops everything from the first '(' onward, and
                                    // the amount comes from extractPrice.
                                    price.title = stripParentheses(price.parts[0]);
                                    price.currency = price.parts[2];
                                    price.amount = extractPrice(price.parts[3]);
                                    price.displayPrice = price.parts[4];
                                    price.priceText = products[j].priceText;
                                    // With no pack registered for the product id this is null and
                                    // the next line throws, which the per-product catch absorbs.
                                    IapPack iap = (IapPack) IapPack.packsByIapId.get(price.productId);
                                    iap.cachePrice(price);
                                    iap.saveCachedPrices();
                                    try {
                                        Receipt receipt = products[j].receipt;
                                        // With a receipt, non-consumable packs are marked pending
                                        // and subscription packs subscribed if new; a subscription
                                        // pack without one is unsubscribed.
                                        if (receipt != null) {
                                            if (GameSettings.clearPurchases) {
                                                PurchaseManager.consume(receipt);
                                            }
                                            if (!iap.consumable) {
                                                iap.markPending();
                                            }
                                            if (IapPack.isSubscriptionPackId(price.productId)) {
                                                Subscriptions.subscribeIfNew(iap.id);
                                            }
                                        } else if (IapPack.isSubscriptionPackId(price.productId)) {
                                            Subscriptions.unsubscribe(iap.id);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    if (GameSettings.isInterstitialSuppressed) {
                                        price.displayPrice = "$";
                                    }
                                    Logger.log("Product description added : " + iap.id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            j++;
                        }
                        if (products != null) {
                            DebugManager.logInfo("IAP=> **IAP** Iap Caching successful  " + products.length + "   ");
                        }
                        isRefreshingIap = false;
                        LevelSelectScreen.debugMode = true;
                    } catch (Exception e) {
                        isRefreshingIap = false;
                        DebugManager.logInfo("IAP=> *-*- Error While refreshing IAP cache");
                        e.printStackTrace();
                    }
                    // Runs after the query whether it succeeded or threw, and resets
                    // clearPurchases so the toast shows once.
                    if (GameSettings.clearPurchases) {
                        DeviceUtils.showToast("Purchases Cleared. Please Clear storage", 5000);
                        GameSettings.clearPurchases = false;
                    }
                    ShopManager.isCachingIap = false;
                }
            });
            refreshThread.start();
        }
    }

    public static int getOwnedCount(String id) {
        return getItem(id).getOwnedCount();
    }

    /**
     * The listener and empty map come first, then the fixed gadget list under "GadgetsInShop". The
     * India shop JSON loads only when isInterstitialSuppressed is false and useIndiaShop is true;
     * with loadMissions false its items are flagged runtimeOnly and no category lists are stored.
     */
    public static void initShop() {
        instance = new ShopManager();
        itemMap = new PropertyMap();
        productCache = new ObjectArrayList();
        packCache = new ObjectArrayList();
        Config.shopData = new PropertyMap();
        Config.shopData.put("GadgetsInShop", new String[]{"adrenaline", "airstrike", "doubleDamage", "doubleCash", "doubleJump", "life"});
        if (!GameSettings.isInterstitialSuppressed && GameSettings.useIndiaShop) {
            JsonValue jsonValue = new JsonReader().parse(Gdx.files.internal("jsonFiles/shopIndia.json"));
            loadItems(jsonValue, false);
        }

        // Aliases whatever list is stored under "10", the nonConsumables category id, before
        // updateAllItems initializes items still at level 0.
        Config.shopData.put("specialItemScreen", (String[]) Config.shopData.get("10"));
        updateAllItems();
    }

    /**
     * A slot the item does not have gives false without asking canUse.
     */
    public static boolean canUseItem(String id, int slot) {
        if (getItem(id).hasSlot(slot)) {
            return getItem(id).canUse(slot);
        }
        return false;
    }

    /**
     * Types 1, 2 and 3 count as currency; completePurchase gives them no build time.
     */
    public static boolean isCurrencyType(int type) {
        return type == 3 || type == 1 || type == 2;
    }

    /**
     * The unlock state decides the action: 1 configures a purchase at the given level, 2 and 3 use
     * the special levels 100 and 101, 4 opens the add-coins screen with the cost, 5 and 11 show
     * dialogs, and any other state only gets returned. Test builds treat cost type 2 as type 1
     * before the check.
     */
    public static int purchaseItem(String id, int level, int baseType, int slot) {
        int type = baseType;
        if (GameSettings.isTestBuild && type == 2)
            type = 1;
        int state = getUnlockState(id, level, type, slot);
        int purposeType = slot;
        PendingAction pendingAction = new PendingAction(purposeType);
        float cost;
        switch (state) {
            case 1:
                cost = getCost(id, level, type);
                pendingAction.configure(id, level, 1, type, instance, cost);
                ActionDispatcher.dispatch(pendingAction);
                break;
            case 2:
                // The cost is taken at the requested level even though the action then carries
                // level 100 or 101.
                cost = getCost(id, level, type);
                pendingAction.configure(id, 100, 0, type, instance, cost);
                ActionDispatcher.dispatch(pendingAction);
                break;
            case 3:
                cost = getCost(id, level, type);
                pendingAction.configure(id, 101, 2, type, instance, cost);
                ActionDispatcher.dispatch(pendingAction);
                break;
            case 4:
                SoundManager.setSoundLooping(152, false);
                PurchaseFlow.showAddCoins(0, getCost(id, level, type));
                break;
            case 5:
                PlatformService2.showOkDialog("UPGRADE FULL", "Upgrade is FULL");
                break;
            default:
                if (state == 11) {
                    PlatformService2.showOkDialog("Unlock Failed", "ONLY PLAYER RANK CAN UNLOCK IT");
                    break;
                }
        }
        return state;
    }

    public static boolean isActive(String id) {
        if (containsItem(id)) {
            return getItem(id).isActive();
        }
        return false;
    }

    public static boolean isPremiumLocked(String id) {
        return false;
    }

    /**
     * Works only for DailyRewardItem entries; any other item fails the cast.
     */
    public static void completeBuild(String id) {
        ((DailyRewardItem) getItem(id)).consumeDay();
    }

    /**
     * Each top-level child is a category and each of its children an item named by the node name.
     * Repeated ids overwrite earlier map entries. With loadMissions true the category's id list is
     * stored under its numeric category id as a string, such as "7" for pistols.
     */
    public static void loadItems(JsonValue shopDefinition, boolean loadMissions) {
        for (int i = 0; i < shopDefinition.size; i++) {
            String[] ids = new String[shopDefinition.get(i).size];
            for (int j = 0; j < shopDefinition.get(i).size; j++) {
                ids[j] = shopDefinition.get(i).get(j).name;
                itemMap.put(shopDefinition.get(i).get(j).name, createItem(ids[j], shopDefinition.get(shopDefinition.get(i).name).get(j)));
                if (!loadMissions) {
                    ((ShopMode) itemMap.get(shopDefinition.get(i).get(j).name)).runtimeOnly = true;
                }
            }
            if (loadMissions) {
                Config.shopData.put("" + getCategoryId(shopDefinition.get(i)), ids);
            }
        }
    }

    /**
     * Resets, then re-initializes the item; "smg4" is also refreshed.
     */
    public static void resetItem(String id) {
        ShopMode item = getItem(id);
        if (id != null) {
            item.reset();
            item.initialize();
            if (item.id.equals("smg4")) {
                item.refresh();
            }
        }
    }

    public static void setLevel(String id, int level) {
        getItem(id).setLevel(level);
    }

    /**
     * The parent node's name picks the class: PackItem for 2 and 3, CrateItem for 4, TimedItem for
     * 5, ComboPackItem for 6, 13 and 14, WeaponItem for 1, 7 and 8, MaxItem for 0, GadgetItem for
     * 9, RemoveAdsFeature for 10, DailyRewardItem for 11 and 12, and ShopItem for the rest. The
     * item then loads from its settings and their "ItemInfo" child.
     */
    public static ShopMode createItem(String id, JsonValue settings) {
        ShopMode item;
        int type = getCategoryId(settings.parent);

        if (type == 2 || type == 3) {
            item = new PackItem(id, type);
        } else if (type == 4) {
            item = new CrateItem(id, type);
        } else if (type == 5) {
            item = new TimedItem(id, type);
        } else if (type == 6 || type == 13 || type == 14) {
            item = new ComboPackItem(id, type, settings);
        } else if (type == 7 || type == 1 || type == 8) {
            item = new WeaponItem(id, type);
        } else if (type == 0) {
            item = new MaxItem(id, type);
        } else if (type == 4) {
            item = new CrateItem(id, type);
        } else if (type == 9) {
            item = new GadgetItem(id, type);
        } else if (type == 10) {
            item = new RemoveAdsFeature(id, type);
        } else if (type == 11 || type == 12) {
            item = new DailyRewardItem(id, type, settings);
        } else {
            item = new ShopItem(id, type);
        }
        item.load(settings, item.type, settings.get("ItemInfo"));

        return item;
    }

    public static void onShopUpdated() {
    }

    /**
     * Scans back from the end to the first non-zero digit after the dot: "12.50" gives "12.5", and
     * "3.00" gives "3" because the dot goes too when only zeros follow it.
     */
    public static String trimTrailingZeros(String number) {
        int dot = number.indexOf(".");
        for (int i = number.length() - 1; i > dot; i--) {
            if (number.charAt(i) != '0') {
                return number.substring(0, i + 1);
            }
        }
        return number.substring(0, dot);
    }


    /**
     * Removes every "id|level" record for this id and index, comparing the id without regard to
     * case.
     */
    public static void removeBuildEntry(String targetId, int index) {
        ObjectArrayList queue = getItem(targetId).getBuildList();
        if (queue == null)
            return;

        for (int i = 0; i < queue.size(); i++) {
            String[] parts = GameUtils.splitString((String) queue.get(i), "\\|");
            if (parts[0].equalsIgnoreCase(targetId) && parts[1].equalsIgnoreCase("" + index)) {
                queue.removeAt(i);
                // Steps back so the record that moved into slot i is not skipped.
                i--;
            }
        }
    }

    /**
     * Merges the daily cash and gold reward lists stored under "11" and "12" and keeps only active
     * rewards; every listed id must be a DailyRewardItem.
     */
    public static String[] getGadgetNames() {
        String[] mergedGadgets = GameUtils.concatArrays((String[]) Config.shopData.get("11"), (String[]) Config.shopData.get("12"));
        ObjectArrayList result = new ObjectArrayList();
        for (int i = 0; i < mergedGadgets.length; i++) {
            if (((DailyRewardItem) getItem(mergedGadgets[i])).active) {
                result.add(mergedGadgets[i]);
            }
        }

        return (String[]) result.toObjectArray();
    }

    /**
     * With discount and count at 0, getCost returns each base cost unchanged.
     */
    public static void resetAllValues() {
        for (CursorIterator cursor = itemMap.iterator2(); cursor.advance(); ) {
            ((ShopMode) itemMap.get((String) cursor.current())).discount = 0.0f;
            ((ShopMode) itemMap.get((String) cursor.current())).count = 0;
        }
    }

    public static String getProductName(String id) {
        return ((DailyRewardItem) getItem(id)).getRewardText();
    }

    public static void setDiscount(String id, float discount) {
        getItem(id).discount = discount;
    }


    public static String getDescriptionText(String id, int level, int type) {
        return DurationFormat.formatCompact(getItem(id).buildTime(level, true, type));
    }

    /**
     * Only unlock state 9 proceeds: the pending action carries the current build time in minutes
     * from getBuildTime as its amount, and any other state shows a dialog.
     */
    public static void queueBuild(String id, int level, int baseType, int option) {
        int requiredTime;
        int type = option;
        int state = getUnlockState(id, level, baseType, type);
        if (state == 9) {
            requiredTime = getBuildTime(id, level, baseType);
            PendingAction pendingAction = new PendingAction(type);
            pendingAction.configure(id, level, 4, baseType, instance, requiredTime);
            ActionDispatcher.dispatch(pendingAction);
        } else {
            PlatformService2.showOkDialog("Not in building state", "not in building queue");
        }
    }

    /**
     * Trims to the span from the first to the last digit, drops trailing fractional zeros and
     * removes commas: "US$1,299.00 " becomes "1,299.00", then "1,299", then "1299". When no digit
     * is found, the bounds stay at the whole string.
     */
    public static String extractPrice(String buyPriceAmount) {
        int startIndex = 0, endIndex = buyPriceAmount.length() - 1;
        for (int i = 0; i < buyPriceAmount.length(); i++) {
            if (Character.isDigit(buyPriceAmount.charAt(i))) {
                startIndex = i;
                break;
            }
        }
        for (int i = buyPriceAmount.length() - 1; i > 0; i--) {
            if (Character.isDigit(buyPriceAmount.charAt(i))) {
                endIndex = i;
                break;
            }
        }

        String subCent = buyPriceAmount.substring(startIndex, endIndex + 1);
        subCent = trimTrailingZeros(subCent);

        return "" + (subCent.replace(",", ""));
    }

    /**
     * Records the build on the item, then starts it in BuildQueue with amountType stored as the
     * entry's attribute and option as its state; currency types finish with zero wait, and others
     * wait the item's build time. BuildQueue ignores the start if that item and level are already
     * queued.
     */
    public static void completePurchase(String id, int level, int amountType, int baseType , int option) {
        int type = option;
        addBuildEntry(id, level);
        long i = isCurrencyType(type) ? 0L : getItem(id).buildTime(level, true, baseType);
        long waitTime = i;
        BuildQueue.startBuild(id, level, amountType, waitTime, type);

        // GUI event 8000 is sent only while a GameMap instance exists.
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().notifyGuiEvent(8000);
        }

        if (!isCurrencyType(type)) {
            SoundManager.setSoundLooping(153, false);
        }
    }

    public static String getStringAt(int level, String item) {
        return ((ShopMode) itemMap.get(item)).getLabelAt(level);
    }

    public static void resetTimers() {
        for (int i = 0; i < PlayerSettings.currentRank; i++) {

        }
    }

    public static String getStatus(String id) {
        return ((ShopMode) itemMap.get(id)).getStatus();
    }

    /**
     * The inner pass runs once per map entry, so an item still at level 0 after initialize is
     * initialized again on each pass.
     */
    public static void updateAllItems() {
        for (int i = 0; i < itemMap.size(); i++) {
            for (CursorIterator cursor = itemMap.iterator2(); cursor.advance(); ) {
                if (((ShopMode) itemMap.get((String) cursor.current())).level == 0) {
                    ((ShopMode) itemMap.get((String) cursor.current())).initialize();
                }
            }
        }
    }

    /**
     * Keeps the text before the first '(', including any space: "Gems (Game)" gives "Gems ".
     */
    public static String stripParentheses(String raw) {
        return raw.contains("(") ? raw.substring(0, raw.indexOf("(")) : raw;
    }

    public static String getImageName(String targetId) {
        return getItem(targetId).imageName;
    }

    public static int getCount(String id, int type) {
        return type == 2 ? 0 : getItem(id).count;
    }

    /**
     * Unknown ids give null, so callers that read a field from the result throw on them.
     */
    public static ShopItem getItem(String id) {
        return (ShopItem) itemMap.get(id);
    }

    public static int getCategory(String id) {
        return getItem(id).type;
    }

    /**
     * Gives 0 for a missing level; otherwise the item's ratio, called with value before start, is
     * divided by 100.
     */
    public static float getProgress(String name, int level, float start, float value) {
        return getItem(name).hasLevel(level) ? getItem(name).getProgressRatio(value, start) / 100 : 0;
    }

    public static int getMaxValue(String id) {
        return getItem(id).maxValue;
    }

    /**
     * Clears the purchase-in-progress flag first. When a receipt is required, a slot-2 action
     * whose getImage() is null is dropped unless running on desktop or with remote-config logging.
     * States 101 and 103 succeed, with 103 consuming only when getImage() is non-null, and 105
     * fails; other states do nothing more.
     */
    @Override
    public void onAction(final PendingAction action, final int state) {
        StoreManager.purchaseInProgress = false;
        DebugManager.logInfo("On Payment event: " + state);
        if (GameSettings.requireReceipt) {
            if (!PlatformService2.isDesktop() && !GameSettings.isRemoteConfigLogEnabled && action.getImage() == null && action.slot == 2) {
                return;
            }
        }
        if (action.slot == 2) {
            // Saves the time of the latest slot-2 purchase event.
            PreferencesStore.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService2.getSystemTimeMillis());
        }
        final IapPack iap = (IapPack) IapPack.packsByIapId.get(action.label);
        try {
            switch (state) {
                case 101:
                    if (iap.consumable && !GameSettings.isRemoteConfigLogEnabled) {
                        PurchaseManager.consume(action.getImage());
                    }
                    onPaymentSuccess(action);
                    break;
                case 103:
                    if (iap.consumable && action.getImage() != null && !GameSettings.isRemoteConfigLogEnabled) {
                        PurchaseManager.consume(action.getImage());
                    }
                    onPaymentSuccess(action);
                    break;
                case 105:
                    onPaymentFailed(action);
                    DebugManager.logInfo("IAP response failed for " + action.label);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only slot-2 failures notify the pack, and that runs later on the libGDX render thread
     * through postRunnable.
     */
    public void onPaymentFailed(final PendingAction action) {
        if (action.slot == 2) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ((IapPack) IapPack.packsByIapId.get(action.label)).notifyRemoved(action.label);
                }
            });
        }
    }

    /**
     * Indexes 0, 1 and 2 complete the purchase with that index as amountType, passing slot as
     * baseType and kind as option; index 4 sets the item's level to count, and other indexes
     * change nothing here.
     */
    public void onPaymentSuccess(final PendingAction action) {
        if (action.slot == 2) {
            GameSettings.logAdPlacement("CgkI24a4iNEJEAIQJQ");
        }
        switch (action.index) {
            case 0:
                completePurchase(action.label, action.count, 0, action.slot, action.kind);
                break;
            case 1:
                completePurchase(action.label, action.count, 1, action.slot, action.kind);
                break;
            case 2:
                completePurchase(action.label, action.count, 2, action.slot, action.kind);
                break;
            case 4:
                setLevel(action.label, action.count);
                break;
        }

        // Slot-2 packs get onPurchaseComplete on the render thread after the handling above.
        if (action.slot == 2) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    IapPack iap = (IapPack) IapPack.packsByIapId.get(action.label);
                    iap.onPurchaseComplete(action.label, false, action.payload);
                }
            });
        }
    }

    /** How many more of the item the player may buy: its maximum less what is owned. */
    public static int getBuyableQuantity(String id) {
        ShopItem item = getItem(id);
        // Clamped at 0: a maxValue of 5 with 7 owned gives 0.
        return Math.max(0, item.maxValue - item.getOwnedCount());
    }
}

