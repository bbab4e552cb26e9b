/*
 * Chooses which in-app purchase pack to offer and keeps the bookkeeping around those offers, using
 * static lists and maps built from a JSON config. loadPackConfig must run first, because every
 * list and map stays null until it does, and loadRegisteredPacks must come after it. getPackToShow
 * reloads its state from PreferencesStore and settles the currently showing pack. After the
 * cooldown checks it steps through linear, branching, handcrafted or temporary-looping, and
 * looping packs. markPackShown, onPackPurchased and onPackExpired write back the stored keys that
 * later calls read, so selection depends on the order in which those events arrive.
 */
package food;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections2.ObjectMap;
import analytics.Analytics;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.shop.ShopScreen;
import app.shop2.DurationFormat;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SaveMeScreen;

import java.util.Comparator;

public abstract class PackManager {

    /**
     * Linear pack keys in config order; getLinearPackToShow scans them in this order and offers
     * the first eligible one.
     */
    public static ObjectArrayList linearPacks;

    /**
     * Branching pack keys, kept apart by payer status; getBranchingPackToShow uses the paid list
     * only when isPayingUser is true.
     */
    public static ObjectArrayList branchingPaidPacks, branchingUnpaidPacks;

    /**
     * Looping pack keys used by getLoopPack through selectPackByPurchase; the paid list serves
     * paying users, the unpaid list everyone else.
     */
    public static ObjectArrayList loopPaidPacks , loopUnpaidPacks;

    /**
     * Every key registered from the handcrafted trees, roots and all descendants, flattened into
     * one list.
     */
    public static ObjectArrayList handCraftedPacks;

    public static ObjectArrayList noAdsPacks;

    public static ObjectArrayList tempNoAdPacks;

    /**
     * Offered by getNoAdsPack only when the total purchased is above zero but not above
     * IapPack.spendThreshold.
     */
    public static ObjectArrayList noAdsPacksFor099Users;

    public static ObjectArrayList occasionPacks;

    /**
     * Keys from loadRegisteredPacks, each mapped to 1 and used as a set; expireRegisteredPacks
     * walks its keys.
     */
    public static PropertyMap registeredPacks;

    /**
     * Used as a set (every value is 1). Membership decides whether a purchase resets the expiry
     * count and whether trackPackPurchase sends an event.
     */
    public static PropertyMap packUnlockLevelsToShow;

    /**
     * Pack key to an unlock string of the form "level-stars", for example "12-3", parsed by
     * isUnlocked2 and findNextBranchPack. Branching-unpaid and looping packs without a
     * levelToUnlockAt entry have no mapping here.
     */
    public static PropertyMap packUnlockLevels;

    /**
     * Recomputed on every getPackToShow call, and forced back to false there when the expired-pack
     * limit is reached.
     */
    public static boolean isPayingUser;

    /**
     * Reloaded from the store by getPackToShow; -1 when nothing has been stored.
     */
    public static Long lastPackPurchasedTime;

    public static boolean cooldownOn = false;

    /**
     * Launch count at which packs may be offered again, written by markPackShown as the current
     * launchCount plus the pack's coolDownSessions.
     */
    public static int showNextPackInSession;

    /**
     * Milliseconds of the last markPackShown. When nothing is stored, getPackToShow loads the
     * current time, so every time-based wait starts from zero.
     */
    public static long lastShownPackTime;

    /**
     * lastShownPackLevel holds the unlock string of the last shown branching pack, and an empty
     * string means none. lastExpiredPack stops onPackExpired from counting the same pack twice in
     * a row.
     */
    public static String lastShownPackLevel, lastExpiredPack;

    /**
     * Expiries since the last tracked purchase; onPackPurchased resets it to 0 and
     * isExpiredPackLimitReached compares it with expiredPacksThreshold.
     */
    public static int expiredPackCount;

    public static boolean isSaveMeShownOnce;

    /**
     * showingPack holds the key of the pack currently on offer, loaded as "-1" when none is
     * stored.
     */
    public static String showingPack, lastPackPurchased;

    /**
     * Default of 2 that is overwritten by the config value loaded in loadPackConfig.
     */
    public static int expiredPacksThreshold = 2;

    /**
     * Amounts in the same unit as PlayerSettings.getTotalAmountPurchased; all three are
     * overwritten from the config's values block.
     */
    public static float payingUserThreshold = 4.0f, lifetimePurchaseLimit = 10.0f, ignoreLoopingThreshold = 10.0f;

    /**
     * 3 days, that is 259,200,000 ms, which still fits in int arithmetic; the config value
     * replaces it.
     */
    public static long temporaryLoopingThreshold = 3 * 24 * 60 * 60 * 1000; //ms

    public static long handCraftedTimeThreshold = 3 * 24 * 60 * 60 * 1000; //ms

    /**
     * Names of the first and second children of the config's loopedPackToShowFirst entry, passed
     * to selectPackByPurchase by getLoopPack.
     */
    public static String loopedPaidFirstPack, loopedUnpaidFirstPack;

    /**
     * Maps from an inclusive "min-max" spend range to a filter expression in the form accepted by
     * filterPacksByRange.
     */
    public static PropertyMap totalPurchaseFilter, recentPurchaseFilter;

    /**
     * ByThreshold maps a root threshold to its root key, and Thresholds maps each tree key to its
     * root threshold. BreakThresholds maps a root threshold to its thresholdForBreak.
     * IfNotBranched and SecondBranch map a key to its first and second child.
     */
    public static PropertyMap handCraftedPacksByThreshold, handCraftedThresholds, handCraftedBreakThresholds,handCraftedPacksIfNotBranched,handCraftedSecondBranch;

    /**
     * loadPackConfig resets this to 0 and then raises it to the largest thresholdForBreak. A
     * purchase at or above it marks the handcrafted path done.
     */
    public static float handCraftedMaxThreshold = 99.99f;

    /**
     * When true, getPackToShow skips the launch and time cooldowns, and both time gates open at
     * once.
     */
    public static boolean bypassCooldown;

    /**
     * A positive value makes selectPackByPurchase pick its filter from recent purchases; 0 or less
     * makes it use total purchases.
     */
    public static int recentPurchasesToCheck = 4;

    public static String[] basicPackNames, premiumPackNames;
    public static ObjectArrayList packSetAll;

    /**
     * Membership test across both paid lists; linear, handcrafted and no-ads keys are neither paid
     * nor unpaid.
     */
    public static boolean isPaidPack(String s){
       if(loopPaidPacks.contains(s))
           return true;

       if(branchingPaidPacks.contains(s))
           return true;

       return false;
    }

    public static boolean isLoopingPack(IapPack pack){
        if(loopPaidPacks.contains(pack.key))
            return true;

        if(loopUnpaidPacks.contains(pack.key))
            return true;

        return false;
    }

    /**
     * Parses the pack's "level-stars" entry, for example "5-2". The pack counts as unlocked once
     * the player is past level 5, or is on level 5 with at least 2 stars. The pack must have a
     * packUnlockLevels entry.
     */
    public static boolean isUnlocked2(IapPack iapPack) {
        String unlockLevelAndStar = (String) packUnlockLevels.get(iapPack.key);
        String[] arr = unlockLevelAndStar.split("-");

        int levelToUnlockAt = Integer.parseInt(arr[0]);
        int starsRequiredForLevel = Integer.parseInt(arr[1]);

        int lastUnlockedLevel = LevelManager.getLastUnlockedLevel();
        // With the debug overlay on, every level up to designWidth-1 is treated as unlocked.
        if(GameSettings.forceDebugOverlay){
            lastUnlockedLevel = LevelSelectScreen.designWidth-1;
        }
        // The level before the last unlocked one is taken as the most recently completed. With
        // last unlocked 7, completed is 6, which is past 5, so "5-2" unlocks regardless of stars.
        int lastLevelCompleted = lastUnlockedLevel-1;

        int starsInLastLevel;
        // Levels at or below 0 give zero stars, so a pack with unlock level 0 that needs any stars
        // stays locked.
        if(lastLevelCompleted > 0){
            starsInLastLevel = LevelManager.getLevelStars(lastLevelCompleted);
        }else{
            starsInLastLevel = 0;
        }
        return (lastLevelCompleted > levelToUnlockAt) || (lastLevelCompleted == levelToUnlockAt && starsInLastLevel >= starsRequiredForLevel);
    }

    public static boolean isUnpaidPack(String s){
        if(loopUnpaidPacks.contains(s))
            return true;

        if(branchingUnpaidPacks.contains(s))
            return true;

        return false;
    }

    /**
     * Rebuilds every list and map from scratch. Each pack entry is a JSON object named by its pack
     * key that carries a levelToUnlockAt string. The linear, noAds, tempNoAd, noAdsFor099 and
     * occasion sections may be absent. The branching, loopPacks, handCraftedPacksPath and values
     * sections must be present, or a null dereference follows.
     */
    public static void loadPackConfig(JsonValue data){
        packUnlockLevels = new PropertyMap();

        JsonValue linearPacksJson = data.get("linear_packs");
        linearPacks = new ObjectArrayList();

        packUnlockLevelsToShow = new PropertyMap();

        tempNoAdPacks = new ObjectArrayList();
        noAdsPacks = new ObjectArrayList();
        occasionPacks= new ObjectArrayList();
        noAdsPacksFor099Users = new ObjectArrayList();
        totalPurchaseFilter = new PropertyMap();
        recentPurchaseFilter = new PropertyMap();

        // Checking for null inside the loop condition lets an absent section yield an empty list.
        for(int i = 0 ; linearPacksJson!=null && i < linearPacksJson.size ; i++){

            JsonValue pack = linearPacksJson.get(i);
            String packName = pack.name;
            JsonValue data1 = pack.get("levelToUnlockAt");
            String levelToUnlockAt = data1.asString();

            packUnlockLevels.put(packName,levelToUnlockAt);

            linearPacks.add(packName);

            //for packs to show
            packUnlockLevelsToShow.put(packName,1);
        }

        JsonValue noAdsPacksOfJson = data.get("noAdsPacks");
        for(int i = 0 ; (noAdsPacksOfJson!=null && i < noAdsPacksOfJson.size) ; i++){

            JsonValue pack = noAdsPacksOfJson.get(i);
            String packName = pack.name;
            JsonValue data1 = pack.get("levelToUnlockAt");
            String levelToUnlockAt = data1.asString();

            packUnlockLevels.put(packName,levelToUnlockAt);

            noAdsPacks.add(packName);

            //for packs to show
            packUnlockLevelsToShow.put(packName,1);
        }

        //temporary no ads packs
        JsonValue tempPack = data.get("tempNoAdPacks");
        for (int i=0; tempPack != null && i<tempPack.size; i++){
            JsonValue pack = tempPack.get(i);

            String packName = pack.name;
            JsonValue data1 = pack.get("levelToUnlockAt");
            String levelToUnlockAt = data1.asString();

            tempNoAdPacks.add(packName);
            packUnlockLevels.put(packName,levelToUnlockAt);
            packUnlockLevelsToShow.put(packName,1);
        }

        //no ads packs for 0.99 users
        JsonValue noAdsFor099 = data.get("noAdsPacksFor099Users");
        for (int i=0; noAdsFor099!=null && i<noAdsFor099.size; i++){
            JsonValue pack = noAdsFor099.get(i);
            String packName = pack.name;
            JsonValue data1 = pack.get("levelToUnlockAt");
            String levelToUnlockAt = data1.asString();

            packUnlockLevels.put(packName,levelToUnlockAt);
            PackManager.noAdsPacksFor099Users.add(packName);
            packUnlockLevelsToShow.put(packName,1);
        }

        JsonValue occasionPacksJson = data.get("occasionPacks");
        for(int i = 0 ; (occasionPacksJson !=null && i < occasionPacksJson.size) ; i++){
            JsonValue pack = occasionPacksJson.get(i);
            String packName = pack.name;
            JsonValue data1 = pack.get("levelToUnlockAt");
            String levelToUnlockAt = data1.asString();

            packUnlockLevels.put(packName,levelToUnlockAt);

            occasionPacks.add(packName);

            //for packs to show
            packUnlockLevelsToShow.put(packName,1);
        }

        JsonValue branchingJson = data.get("branching");
        // Both paidPacks and unpaidPacks are needed under branching, and paid entries must carry
        // levelToUnlockAt.
        JsonValue pBranchingPaidPacks = branchingJson.get("paidPacks");

        //payingUsers
        branchingPaidPacks = new ObjectArrayList();
        for (int i = 0; i < pBranchingPaidPacks.size; i++) {
            JsonValue pack = pBranchingPaidPacks.get(i);

            String packName = pack.name;
            JsonValue data1 = pack.get("levelToUnlockAt");
            String levelToUnlockAt = data1.asString();

            packUnlockLevels.put(packName, levelToUnlockAt);

            branchingPaidPacks.add(packName);

            packUnlockLevelsToShow.put(packName,1);
        }

        JsonValue pBranchingUnpaidPacks = branchingJson.get("unpaidPacks");

        //non payers
        branchingUnpaidPacks = new ObjectArrayList();
        for(int i = 0 ; i < pBranchingUnpaidPacks.size; i++){
            JsonValue pack = pBranchingUnpaidPacks.get(i);

            String packName = pack.name;
            JsonValue data1 = pack.get("levelToUnlockAt");
            // Unpaid branching packs may omit levelToUnlockAt, but findNextBranchPack parses every
            // entry of the list it is given.
            if(data1 != null) {
                String levelToUnlockAt = data1.asString();

                packUnlockLevels.put(packName, levelToUnlockAt);
            }
            branchingUnpaidPacks.add(packName);

            packUnlockLevelsToShow.put(packName,1);
        }

        JsonValue loopPacksJson = data.get("loopPacks");
        JsonValue pLoopUnpaidPacks = loopPacksJson.get("unpaidPacks");

        loopUnpaidPacks = new ObjectArrayList();
        for(int i = 0 ; i < pLoopUnpaidPacks.size; i++){
            JsonValue pack = pLoopUnpaidPacks.get(i);

            String packName = pack.name;
            JsonValue data1 = pack.get("levelToUnlockAt");
            if(data1 != null) {
                String levelToUnlockAt = data1.asString();

                packUnlockLevels.put(packName, levelToUnlockAt);
            }
            loopUnpaidPacks.add(packName);

            packUnlockLevelsToShow.put(packName,1);
        }

        JsonValue pLoopPaidPacks = loopPacksJson.get("paidPacks");

        loopPaidPacks = new ObjectArrayList();
        for (int i = 0; i < pLoopPaidPacks.size; i++) {
            JsonValue pack = pLoopPaidPacks.get(i);

            String packName = pack.name;
            JsonValue data1 = pack.get("levelToUnlockAt");
            if(data1 != null) {
                String levelToUnlockAt = data1.asString();

                packUnlockLevels.put(packName, levelToUnlockAt);
            }
            loopPaidPacks.add(packName);

            packUnlockLevelsToShow.put(packName,1);
        }

        // Each child's name is a numeric spend threshold such as "4.99". Its first child is the
        // root pack of a tree, and an optional thresholdForBreak sits beside the root.
        JsonValue handCraftedPacks = data.get("handCraftedPacksPath");
        PackManager.handCraftedPacks = new ObjectArrayList();
        handCraftedPacksByThreshold = new PropertyMap();
        handCraftedPacksIfNotBranched = new PropertyMap();
        handCraftedSecondBranch = new PropertyMap();
        handCraftedBreakThresholds = new PropertyMap();
        handCraftedThresholds = new PropertyMap();

        // Starting from 0 means that with no thresholdForBreak at all, any purchase of a
        // non-negative amount sets handCraftedPacksDone.
        handCraftedMaxThreshold = 0.0f;

        for(int i = 0 ; i < handCraftedPacks.size; i++){
            JsonValue packs = handCraftedPacks.get(i);


            // The threshold becomes the key in handCraftedPacksByThreshold, and
            // getHandCraftedNextPack sorts these keys to bracket the highest purchase.
            float packThreshold = Float.parseFloat(packs.name);
            JsonValue pack = packs.get(0);

            String packName = pack.name;
            handCraftedPacksByThreshold.put(packThreshold,packName);

            // Every node in the tree gets this root threshold, so onPackPurchased can find the
            // break amount from any node.
            registerHandCraftedPack(pack,packThreshold);

            JsonValue threshold=packs.get("thresholdForBreak");
            if(threshold!=null){
                float t=threshold.asFloat();
                // Keyed by the root threshold, not by pack key; onPackPurchased reaches it through
                // handCraftedThresholds.
                handCraftedBreakThresholds.put(packThreshold,t);
                if(t>handCraftedMaxThreshold)
                    handCraftedMaxThreshold = t;
            }
        }

        JsonValue valuesJson = data.get("values");
        payingUserThreshold = valuesJson.getFloat("purchaseThresholdForPayingUser");
        expiredPacksThreshold = valuesJson.getInt("expiredPacksThresholdForNonPayingUser");
        lifetimePurchaseLimit = valuesJson.getFloat("totalLifetimePurchaseAmountForPayingUser");
        ignoreLoopingThreshold = valuesJson.getFloat("purchaseThresholdToIgnoreLoopingPackSaveMeCondition");

        JsonValue loopedPackToShowFirstJson = valuesJson.get("loopedPackToShowFirst");
        // The child at position 0 names the paid first pack and the child at position 1 the unpaid
        // one.
        loopedPaidFirstPack = loopedPackToShowFirstJson.get(0).name;
        loopedUnpaidFirstPack = loopedPackToShowFirstJson.get(1).name;

        // Both durations are compared with differences of PlatformService2.getTimeMillis, so they
        // are read in milliseconds.
        temporaryLoopingThreshold = DurationFormat.parseDuration(valuesJson.getString("timeThresholdForTemporaryLooping"));
        handCraftedTimeThreshold = DurationFormat.parseDuration(valuesJson.getString("timeThresholdForHancraftedPacks"));

        JsonValue filterByTotalPurchase = valuesJson.get("loopedPacksFilterByTotalPurchase");
        loadTotalPurchaseFilter(filterByTotalPurchase);

        JsonValue filterByHighestPurchase = valuesJson.get("loopedPacksFilterByHighestRecentPurchase");
        loadRecentPurchaseFilter(filterByHighestPurchase);
        valuesJson.get("loopedPacksFilterByLowestRecentPurchase");

        // The key is optional. When it is absent, get returns null and the exception is only
        // printed, so the earlier recentPurchasesToCheck value stays.
        try {
            recentPurchasesToCheck = valuesJson.get("noOfRecentPurchasesToCheck").asInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed display names picked from by getNextPackName; paying users get the longer premium
        // list.
        basicPackNames = new String[]{"Limited Pack","Super Saver Pack", "Exclusive Pack", "Chef's Choice Pack", "Big Sale Pack"};
        premiumPackNames = new String[]{"Limited Pack","Super Saver Pack", "Exclusive Pack", "Chef's Choice Pack", "Big Sale Pack", "Value Pack", "Featured Pack", "Mega Sale Pack"};
    }

    /**
     * Writes into packUnlockLevelsToShow, which loadPackConfig creates, so this must run after it.
     * Each key is also marked as tracked for purchases.
     */
    public static void loadRegisteredPacks(JsonValue packKeysSimple){
        registeredPacks=new PropertyMap();
        for(int i=0;i<packKeysSimple.size;i++){
            String pName=packKeysSimple.get(i).name;
            PackManager.packUnlockLevelsToShow.put(pName,1);
            registeredPacks.put(pName,1);

        }
    }

    /**
     * The count goes up only when the key differs from lastExpiredPack. The lastExpiredPack field
     * is not updated here; getPackToShow refreshes it from the store on its next call.
     */
    public static void onPackExpired(IapPack pack){
        logIap("pack expired: "+pack);
        if(!pack.key.equals(lastExpiredPack)) {
            PreferencesStore.putString("expiredPackCount",""+(++expiredPackCount));
            PreferencesStore.putString("lastExpiredPack",""+pack.key);
            // When expire reports true, the save-me gate in applyPackFilters closes again until
            // saveMeReady is set elsewhere.
            if(pack.expire())
                SaveMeScreen.saveMeReady=false;
            logIap("expireCount++: "+expiredPackCount);
        }
    }

    /**
     * Turns progressive loop selection back on, applies the pack's cooldown and, for tracked
     * packs, resets the expiry count. It also breaks out of a handcrafted branch when the player
     * buys a non-handcrafted pack. Marks the handcrafted path done once the amount reaches
     * handCraftedMaxThreshold.
     */
    public static void onPackPurchased(IapPack pack, float amount) {
        PreferencesStore.putString("useProgressivePaidLoopingPacks", "true");
        if(packUnlockLevelsToShow.containsKey(pack.key)){
            PreferencesStore.putString("lastPackPurchased",""+pack.key);
            PreferencesStore.putString("lastPackPurchasedTime",""+PlatformService2.getTimeMillis());
            PreferencesStore.putString("expiredPackCount","0");
            expiredPackCount = 0;
        }

        // A coolDownTime of -1 means the pack sets no cooldown; any earlier target time stays
        // as it was.
        if(pack.coolDownTime != -1)
            PreferencesStore.putString("coolDownTargetTime",""+(PlatformService2.getTimeMillis() + pack.coolDownTime));

        // A break applies only when the pack being bought is not handcrafted but the pack on offer
        // is.
        if(showingPack!=null) {
            IapPack thisPack = IapPack.findByKey(showingPack);
            if(thisPack!=null && !handCraftedPacks.contains(pack.key)) {//user moved to a separate pack from a branch
                if (handCraftedPacks.contains(thisPack.key)) {
                    Float thresholdToBreak = (Float) handCraftedThresholds.get(thisPack.key);
                    Float amt = (Float) handCraftedBreakThresholds.get(thresholdToBreak);
                    // Example: a break amount of 9.99 with a max of 19.99. Buying something at
                    // 9.99 force-expires the live handcrafted pack and clears enteredBranch, so
                    // the next handcrafted choice goes back to threshold bracketing. Buying at
                    // 19.99 leaves enteredBranch as it is and sets handCraftedPacksDone below.
                    if(amt!=null && amt>0&&amount>=amt){
                        // Rewinding the start time of a live pack before onPackExpired makes it
                        // count as an expiry.
                        if(!thisPack.isExpired()&& !thisPack.isPurchased()){
                            thisPack.resetStartTime();
                            onPackExpired(thisPack);
                        }
                        if(amount<handCraftedMaxThreshold)
                            PreferencesStore.putString("handCraftedPack_enteredBranch","false");
                    }
                }
            }
        }

        if(amount>=handCraftedMaxThreshold){
            PreferencesStore.putString("handCraftedPacksDone","true");
        }

    }

    /**
     * The field gates save-me-only packs in getLinearPackToShow; getPackToShow reloads it from the
     * store.
     */
    public static void markSaveMeShown(){
        isSaveMeShownOnce = true;
        PreferencesStore.putString("isSaveMeShownOnce","true");
    }

    /**
     * Sends the level, price, win and loss counts, two currency balances and the inventory; any
     * exception while building the event is only logged.
     */
    public static void sendLevelClearAnalytics(IapPack pack, String levelClearedEvent) {
        //level clear analytics
        try {
            ObjectMap<String,String> param=new ObjectMap<>();

            param.put("level",""+ LevelInfo.buildLevelId());
            param.put("price",""+pack.getPriceText());
            param.put("winCount",""+PlayerSettings.getWins());
            param.put("loseCount",""+PlayerSettings.getLosses());
            param.put("currency",""+Currency.getBalance(1));
            param.put("currencyPremium",""+Currency.getBalance(0));
            param.put("playerInventory",""+PlayerSettings.getPlayerInventoryString());
            Analytics.logEvent(levelClearedEvent,param,false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * Only tracked packs, those in packUnlockLevelsToShow, produce an event, sent under the given
     * name with the suffix "_ComboPackPurchased".
     */
    public static void trackPackPurchase(IapPack pack, String levelClearedEvent) {
        if(packUnlockLevelsToShow.containsKey(pack.key)) {
            sendComboPackEvent(levelClearedEvent, getCurrentScreenName(), pack.getPriceText());
        }
    }

    /**
     * Unlike loadRecentPurchaseFilter, this expects a non-null value; iterating over null would
     * throw.
     */
    public static void loadTotalPurchaseFilter(JsonValue filterByTotalPurchase) {
        totalPurchaseFilter = new PropertyMap();
        JsonValue.JsonIterator itr = filterByTotalPurchase.iterator();
        while (itr.hasNext()){
            JsonValue next = itr.next();
            String packName = next.name;
            String range = next.asString();

            totalPurchaseFilter.put(packName,range);
        }
    }

    /**
     * A missing config entry leaves an empty map, and findRecentPurchaseFilter then falls back to
     * "1-100".
     */
    public static void loadRecentPurchaseFilter(JsonValue filterByRecentPurchase) {
        recentPurchaseFilter = new PropertyMap();
        if(filterByRecentPurchase==null)
            return;
        JsonValue.JsonIterator itr = filterByRecentPurchase.iterator();
        while (itr.hasNext()){
            JsonValue next = itr.next();
            String packName = next.name;
            String range = next.asString();

            recentPurchaseFilter.put(packName,range);
        }
    }

    public static void logIap(String str){
        DebugManager.logInfo("[IAP FLOW] "+str);
    }

    public static void placeholder() {

    }

    /**
     * Same payload as sendLevelClearAnalytics, but with the screen name as "place" and without the
     * loss count. Failures are only logged.
     */
    public static void sendComboPackEvent(String event, String screenName , String price) {
        try {
            ObjectMap<String,String> param=new ObjectMap<>();
            param.put("level",""+ LevelInfo.buildLevelId());
            param.put("price",""+price);
            param.put("winCount",""+PlayerSettings.getWins());
            param.put("place", ""+screenName);
            param.put("currency",""+Currency.getBalance(1));
            param.put("currencyPremium",""+Currency.getBalance(0));
            param.put("playerInventory",""+PlayerSettings.getPlayerInventoryString());
            Analytics.logEvent(event+"_ComboPackPurchased",param,false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * Walks a handcrafted pack tree. Every node shares the root's threshold. A node records
     * successors only when both get(0) and get(1) are non-null. The first successor is used after a
     * purchase, the second after expiry (see getHandCraftedNextPack).
     */
    public static void registerHandCraftedPack(JsonValue packJson, float threshold) {
        String packKey=packJson.name;
        handCraftedPacks.add(packKey);
        handCraftedThresholds.put(packKey,threshold);
        JsonValue pack1=packJson.get(0);
        JsonValue pack2=packJson.get(1);

        // A node with only one child is a leaf, and that lone child is never registered.
        if(pack1!=null && pack2!=null){
            handCraftedPacksIfNotBranched.put(packKey,pack1.name);
            handCraftedSecondBranch.put(packKey,pack2.name);
            registerHandCraftedPack(pack1,threshold);
            registerHandCraftedPack(pack2,threshold);
        }
    }

    /**
     * Persists the shown pack. The next pack is held back until launchCount reaches the current
     * launch plus coolDownSessions. Example: launch 7 with a gap of 2 gives 9, so getPackToShow returns
     * null during launches 7 and 8.
     */
    public static void markPackShown(IapPack pack) {
        showingPack = pack.key;
        PreferencesStore.putString("showingPack",showingPack);
        PreferencesStore.putString("showNextPackInSession","" + (GameSettings.launchCount + pack.coolDownSessions));
        PreferencesStore.putString("lastShownPackTime",""+PlatformService2.getTimeMillis());
        // Showing a looping pack switches selectPackByPurchase to descending order until
        // onPackPurchased sets the flag back to true.
        if (loopPaidPacks.contains(pack.key) || loopUnpaidPacks.contains(pack.key)) {
            PreferencesStore.putString("useProgressivePaidLoopingPacks", "false");
        }

        // enteredBranchOnce stays true for good, while enteredBranch can be cleared by a break in
        // onPackPurchased.
        if(handCraftedPacks.contains(pack.key)){
            PreferencesStore.putString("handCraftedPack_enteredBranch","true");
            PreferencesStore.putString("handCraftedPack_enteredBranchOnce","true");
        }

        String l=(String) packUnlockLevels.get(pack.key);
        // Only branching packs record their unlock string, and findNextBranchPack skips every pack
        // unlocking at or below that level.
        if(l!=null && (branchingPaidPacks.contains(pack.key) || branchingUnpaidPacks.contains(pack.key))){
            lastShownPackLevel=l;
            PreferencesStore.putString("lastShownPackLevel",""+ lastShownPackLevel);
        }
    }

    /**
     * Removes from packs, in place, every pack whose amount fails the expression. "min-max" keeps
     * amounts between the bounds, and -1 turns a bound off. "a,b,c" keeps amounts within 0.1 of
     * any listed value, and a single number keeps amounts within 0.1 of it. Example: "-1-5" keeps
     * every pack of amount 5 or less.
     */
    public static void filterPacksByRange(Array<IapPack> packs, String rangeExpression) {
        if(rangeExpression.contains("-")){
            // The split happens only at a hyphen that follows a digit, so a leading minus stays
            // with the number: "-1-5" gives "-1" and "5".
            String[] range = rangeExpression.split("(?<=\\d)-");
            float min = Float.parseFloat(range[0]);
            float max = Float.parseFloat(range[1]);

            for (int i = 0; i < packs.size; i++) {
                float amount = packs.get(i).getAmount();

                // i is stepped back after each removeIndex(i) call so that the same index is checked again.
                if( min>-1 && amount < min) {
                    packs.removeIndex(i);
                    i--;
                }
            }

            // The upper bound is applied in a second pass over the packs left after the
            // lower-bound pass.
            for (int i = 0; i < packs.size; i++) {
                float amount = packs.get(i).getAmount();

                if(max>-1 && amount > max){
                    packs.removeIndex(i);
                    i--;
                }
            }
        }else if(rangeExpression.contains(",")){
            String[] splits = rangeExpression.split(",");

            float[] includeAmounts = new float[splits.length];
            for (int i = 0; i < splits.length; i++) {
                includeAmounts[i]= Float.parseFloat(splits[i]);
            }
            for (int i = 0; i < packs.size; i++) {
                float amount = packs.get(i).getAmount();

                boolean shouldBeIncluded=false;
                for (int j = 0; j < includeAmounts.length; j++) {
                    // The 0.1 tolerance absorbs float rounding, so 4.99 in the list still matches
                    // an amount stored as 4.9899997.
                    if(Math.abs(includeAmounts[j]-amount)<=0.1f) {
                        shouldBeIncluded = true;
                        break;
                    }
                }

                if(!shouldBeIncluded) {
                    packs.removeIndex(i);
                    i--;
                }
            }
        }else{
            float includeAmount = Float.parseFloat(rangeExpression);

            for (int i = 0; i < packs.size; i++) {
                float amount = packs.get(i).getAmount();
                if(!(Math.abs(includeAmount-amount)<=0.1f)) {
                    packs.removeIndex(i);
                    i--;
                }
            }
        }
    }

    /**
     * Once any handcrafted pack has been shown, the tree is followed with no waiting. Before that,
     * the first handcrafted pack waits handCraftedTimeThreshold after the last shown pack of any
     * kind, unless bypassCooldown is set.
     */
    public static IapPack getHandCraftedPackToShow() {
        boolean hasGoneInBranchOnce= Boolean.parseBoolean(PreferencesStore.getString("handCraftedPack_enteredBranchOnce","false"));

        boolean hasGoneInBranchRecently = Boolean.parseBoolean(PreferencesStore.getString("handCraftedPack_enteredBranch","false"));
        if(hasGoneInBranchOnce){
            return getHandCraftedNextPack(hasGoneInBranchRecently,false);
        }

        if(PlatformService2.getTimeMillis() - lastShownPackTime > handCraftedTimeThreshold || bypassCooldown) {

            return getHandCraftedNextPack(hasGoneInBranchRecently,true);
        }


        return null;
    }

    /**
     * Every registered key must resolve through IapPack.findByKey; packs past their time are
     * expired as the scan goes.
     */
    public static void expireRegisteredPacks() {
        CursorIterator c=registeredPacks.iterator2();
        while(c.advance()){
            IapPack iapPack=IapPack.findByKey((String) c.current());
            if(iapPack.isExpired()){
                iapPack.expire();
            }
        }

    }

    /**
     * A looping pack on offer is followed straight away by another looping choice. Otherwise a
     * looping pack is offered only once more than temporaryLoopingThreshold ms have passed since
     * the last shown pack, or when bypassCooldown is set. The result is null while that time has
     * not passed.
     */
    public static IapPack getTemporaryLoopingPack() {
        logIap("-- checkForTemporaryLooping(): ");

        logIap("loopedPackPaid.contains(showingPack) || loopedPackNonPaid.contains(showingPack): "+(loopPaidPacks.contains(showingPack) || loopUnpaidPacks.contains(showingPack)));
        if(loopPaidPacks.contains(showingPack) || loopUnpaidPacks.contains(showingPack)){
            return getLoopPack();
        }

        logIap("PlatformService.currentTimeMillis() - lastShownPackTime: "+(PlatformService2.getTimeMillis() - lastShownPackTime));
        long timePassedSincePackShown = PlatformService2.getTimeMillis() - lastShownPackTime;

        logIap("timePassedSincePackShown: "+timePassedSincePackShown );
        logIap("lastShownPackTime: "+lastShownPackTime );
        logIap("TEMPORARY_LOOPING_THRESHOLD: "+temporaryLoopingThreshold );
        logIap("timePassedSincePackShown > TEMPORARY_LOOPING_THRESHOLD: "+(timePassedSincePackShown > temporaryLoopingThreshold) );

        if(timePassedSincePackShown > temporaryLoopingThreshold || bypassCooldown){
            return getLoopPack();
        }

        return null;
    }

    /**
     * The target is stored as a string, and "-1" or no entry means no cooldown. Example: a
     * purchase at 1000 with coolDownTime 500 stores 1500, which stays active until the clock
     * reaches 1500.
     */
    public static boolean isCooldownActive() {
        long targetTime=Long.parseLong(PreferencesStore.getString("coolDownTargetTime","-1"));
        if(targetTime==-1)
            return false;

        return targetTime>PlatformService2.getTimeMillis();
    }

    /**
     * Returns the pack, or null when it is filtered out, and callers pass the null on as having
     * nothing to show. The save-me gate opens when total spend reaches ignoreLoopingThreshold,
     * when the pack does not need save-me, or when save-me is ready. The pack is then hidden if
     * the balance is above hidePackIfUserGemsExceed, a limit that -1 turns off.
     */
    public static IapPack applyPackFilters(IapPack pack){
        boolean passed;

        float purchaseAmountSoFar = PlayerSettings.getTotalAmountPurchased();
        float purchaseLimitToIgnoreFilter=ignoreLoopingThreshold;


        passed = (purchaseAmountSoFar >= purchaseLimitToIgnoreFilter) || !pack.showOnlyAfterSaveMeShown || SaveMeScreen.saveMeReady;

        //filter on the basis of coin balance
        float pcBalance = Currency.getPcBalance();
        float maxCoinBalance=pack.hidePackIfUserGemsExceed;

        if(maxCoinBalance>-1 && pcBalance>maxCoinBalance)
            passed=false;

        return passed ? pack : null;
    }

    /**
     * Lifetime spenders never reach the limit. Otherwise, with a threshold of 2, two counted
     * expiries are enough for getPackToShow to treat the player as non-paying.
     */
    public static boolean isExpiredPackLimitReached() {
        float purchaseAmountSoFar = PlayerSettings.getTotalAmountPurchased();
        float purchaseLimit = lifetimePurchaseLimit;

        //should not be ignored for lifetime spenders
        if(purchaseAmountSoFar >= purchaseLimit)
            return false;

        return (expiredPackCount >= expiredPacksThreshold);
    }

    /**
     * With the default threshold of 4.0, a total of 3.99 gives false and 4.0 gives true. Any total
     * at or above lifetimePurchaseLimit gives true.
     */
    public static boolean computePayingUser() {
        float purchaseAmountSoFar = PlayerSettings.getTotalAmountPurchased();
        float purchaseLimit = lifetimePurchaseLimit;

        //lifetime spenders always count as paying users
        if(purchaseAmountSoFar >= purchaseLimit)
            return true;

        return !(purchaseAmountSoFar<payingUserThreshold);
    }

    /**
     * Once the pack on offer comes from a looping or branching list, the handcrafted path is
     * marked done so later cascades move on to temporary looping.
     */
    public static void checkHandCraftedDone(IapPack pack, boolean done){
       if(pack!=null && !done) {
           if (loopUnpaidPacks.contains(pack.key) || loopPaidPacks.contains(pack.key)
                   || branchingPaidPacks.contains(pack.key)||branchingUnpaidPacks.contains(pack.key))
               PreferencesStore.putString("handCraftedPacksDone","true");
       }
    }

    /**
     * Picks the next branching pack from the list matching payer status. The one-slot array
     * carries findNextBranchPack's "hasCrossedAllPacks" marker back here. Both that marker and a
     * finished last pack mark branching done and move to looping. Returns null while the next pack
     * is still locked.
     */
    public static IapPack getBranchingPackToShow() {
        String[] marker = new String[1];

        if(!isPayingUser) {
            if(GameSettings.forceDebugOverlay){
                return getFirstAvailableBranchPack(branchingUnpaidPacks);
            }

            String lockedPack;
            lockedPack = findNextBranchPack(branchingUnpaidPacks, marker);
            if (lockedPack != null) {
                IapPack pack=IapPack.findByKey(lockedPack);
                if(!pack.isPurchased()&& !pack.isExpired())
                    return pack;
                else if(branchingUnpaidPacks.lastOrNull() == lockedPack){
                    PreferencesStore.putString("branchingPacksDone","true");
                    return getLoopPack();
                }
            } else if (marker[0] != null) {
                if(marker[0].equals("hasCrossedAllPacks")){
                    PreferencesStore.putString("branchingPacksDone","true");
                    return getLoopPack();
                }
            }
        } else {
            if(GameSettings.forceDebugOverlay){
                return getFirstAvailableBranchPack(branchingPaidPacks);
            }
            String lockedPack;
            lockedPack = findNextBranchPack(branchingPaidPacks, marker);
            if (lockedPack != null) {
                IapPack pack=IapPack.findByKey(lockedPack);
                if(!pack.isPurchased()&& !pack.isExpired())
                    return pack;
                else if(branchingPaidPacks.lastOrNull() == lockedPack){
                    PreferencesStore.putString("branchingPacksDone","true");
                    return getLoopPack();
                }
            } else if (marker[0] != null) {
                if(marker[0].equals("hasCrossedAllPacks")){
                    PreferencesStore.putString("branchingPacksDone","true");
                    return getLoopPack();
                }
            }
        }

        return null;
    }

    /**
     * Used only with the debug overlay: returns the first pack that is showing or unlocked. When
     * every pack is expired or purchased, it marks branching done and returns a looping pack.
     */
    public static IapPack getFirstAvailableBranchPack(ObjectArrayList branch){
        int done=0;
        for (int i = 0; i < branch.size(); i++) {
            IapPack pack = IapPack.findByKey((String) branch.get(i));

            if(pack.isShowing()) {
                return pack;
            }else if(pack.isExpired()|| pack.isPurchased()){
                done++;
            }else{
                if(isUnlocked2(pack)){
                    return pack;
                }
            }
        }

        if(done==branch.size()) {
            PreferencesStore.putString("branchingPacksDone","true");
            return getLoopPack();
        }
        return null;
    }

    /**
     * In a branch, the pack on offer leads to its first child once purchased and to its second
     * once expired. A missing child finishes the handcrafted path and switches to looping, and a
     * pack still live gives null. Outside a branch, the highest purchase is bracketed among the
     * tree thresholds. showingPack must resolve in the branch case.
     */
    public static IapPack getHandCraftedNextPack(boolean hasGoneInBranchRecently, boolean showForFirstTime) {
        if(hasGoneInBranchRecently) {
            String nextPackKey;

            //check if the last shown pack was purchased or expired -- then the next pack of that branch is shown else null
            IapPack previousPressed = IapPack.findByKey(showingPack);
            if(previousPressed.isPurchased()){
                nextPackKey=(String) handCraftedPacksIfNotBranched.get(previousPressed.key);
                if(nextPackKey==null){
                    PreferencesStore.putString("handCraftedPacksDone","true");
                    return getLoopPack();
                }
                else
                    return applyPackFilters(IapPack.findByKey(nextPackKey));
            }else if(previousPressed.isExpired()){
                nextPackKey=(String) handCraftedSecondBranch.get(previousPressed.key);
                if(nextPackKey==null){
                    PreferencesStore.putString("handCraftedPacksDone","true");
                    return getLoopPack();
                }
                else
                    return applyPackFilters(IapPack.findByKey(nextPackKey));
            }
        } else {
            //if not having branched, then pick packs from range given in handcrafted packs threshold
            float currentAmount= PlayerSettings.getHighestAmtPurchased();
            // The amount is rounded to a whole number before bracketing, so a threshold with a
            // fraction, such as 4.99, is reached only through the range tests below.
            currentAmount = Math.round(currentAmount);
            CursorIterator iterator=handCraftedPacksByThreshold.iterator2();
            Array<Float> thresholds=new Array<>();
            while (iterator.advance()){
                thresholds.add((Float) iterator.current());
            }

            thresholds.sort();
            // The largest threshold is the default for amounts no bracket covers. At least one
            // handcrafted tree must be configured, or this get fails on an empty array.
            float nextThreshold = thresholds.get(thresholds.size-1);
            for (int i = 0; i < thresholds.size-1; i++) {
                float minThresh = thresholds.get(i);
                float maxThresh = thresholds.get(i + 1);

                // With thresholds [0, 5, 10]: 3 falls in [0, 5) and gives 0, 5 equals the upper
                // bound and gives 5, 7 gives 5, and 12 matches nothing and keeps the default of
                // 10.
                if(currentAmount == maxThresh){
                    nextThreshold = maxThresh;
                    break;
                }
                if(currentAmount>=minThresh && currentAmount<maxThresh){
                    nextThreshold = minThresh;
                    break;
                }
            }
            IapPack pack=applyPackFilters(IapPack.findByKey((String) handCraftedPacksByThreshold.get(nextThreshold)));
            return pack;
        }

        return null;
    }

    /**
     * Resolves the pack already on offer first, which can return it before any cooldown check.
     * Next it demotes the player to non-paying if too many packs expired, and returns null while
     * the launch or time cooldown holds. Then it cascades: looping once branching is done,
     * branching once linear is done, otherwise linear. Whenever branching or linear comes up
     * empty, handcrafted or temporary looping follows.
     */
    public static IapPack getPackToShow() {
        logIap("--------- getIAPPackTOShow----------");

        boolean isLinearPacksDone = Boolean.parseBoolean(PreferencesStore.getString("linearPacksDone","false"));
        boolean isBranchingPacksDone = Boolean.parseBoolean(PreferencesStore.getString("branchingPacksDone","false"));
        boolean isHandcraftedPacksDone = Boolean.parseBoolean(PreferencesStore.getString("handCraftedPacksDone","false"));

        lastPackPurchased=PreferencesStore.getString("lastPackPurchased","");
        lastPackPurchasedTime=Long.parseLong(PreferencesStore.getString("lastPackPurchasedTime","-1"));
        lastShownPackLevel=PreferencesStore.getString("lastShownPackLevel","");
        showNextPackInSession=Integer.parseInt(PreferencesStore.getString("showNextPackInSession","0"));
        // Defaulting to the current time makes a fresh install wait the full time thresholds
        // before handcrafted or temporary looping packs appear.
        lastShownPackTime=Long.parseLong(PreferencesStore.getString("lastShownPackTime",""+PlatformService2.getTimeMillis()));
        lastExpiredPack=PreferencesStore.getString("lastExpiredPack","");
        isSaveMeShownOnce=Boolean.parseBoolean(PreferencesStore.getString("isSaveMeShownOnce","false"));

        logIap("Game.UNlOCK_ALL_PACKS: "+GameSettings.forceDebugOverlay);

        logIap("lastPackPurchased: "+lastPackPurchased);
        logIap("lastPackPurchasedTime: "+lastPackPurchasedTime);
        logIap("lastShownPackLevelStr: "+lastShownPackLevel);
        logIap("showNextPackInSession: "+showNextPackInSession);
        logIap("lastShownPackTime: "+lastShownPackTime);
        logIap("lastExpiredPack: "+lastExpiredPack);
        logIap("isSaveMeShownOnce: "+isSaveMeShownOnce);

        cooldownOn=isCooldownActive();

        //if forced unlocked, cool down time gives no use
        if(GameSettings.forceDebugOverlay) {
            cooldownOn = false;
        }

        isPayingUser = computePayingUser();

        expiredPackCount=Integer.parseInt(PreferencesStore.getString("expiredPackCount","0"));
        showingPack=PreferencesStore.getString("showingPack","-1");

        logIap("isTimeCooldownOn: "+cooldownOn);
        logIap("isPayingUser: "+isPayingUser);
        logIap("expireCount: "+expiredPackCount);
        logIap("lastShownPack: "+showingPack);

        logIap("PlayerProfile.getTotalAmountPurchased(): "+PlayerSettings.getTotalAmountPurchased());
        logIap("PURCHASE_AMOUNT_THRESHOLD_FOR_NON_PAYING_BRANCH: "+payingUserThreshold);

        logIap("Game.disableAds: "+GameSettings.areAdsDisabled);

        // Packs in neither the paid nor the unpaid lists, such as linear or handcrafted ones, fall
        // through to being shown again while they are live.
        if(!showingPack.equals("-1")) {
            IapPack pack = IapPack.findByKey(showingPack);
            checkHandCraftedDone(pack, isHandcraftedPacksDone);
            if (pack != null) {
                if(pack.isExpired()){
                    onPackExpired(pack);
                }else if(pack.isPurchased()){
                    logIap("pack.isPurchased(): "+pack.isPurchased());
                    //keep checking other packs
                } else if(isPayingUser){
                    if(isUnpaidPack(pack.key)){
                        pack.resetStartTime();
                        onPackExpired(pack);
                    }else{
                        // continue to be showed
                        return pack;
                    }
                } else{
                    //non paying user;
                    //check if pack does not belong to paid packs
                    if(isPaidPack(pack.key)){
                        pack.resetStartTime();
                        onPackExpired(pack);
                    }else{
                        //else continue to be showed
                        return pack;
                    }
                }
            }
        }

        // The demotion comes after the check on the pack already on offer, so it only affects the
        // new pick made below.
        if(isExpiredPackLimitReached()){
            isPayingUser = false;
        }

        logIap("expireCount >= EXPIRED_PACK_COUNT_THRESHOLD: "+(expiredPackCount >= expiredPacksThreshold));

        if(!bypassCooldown)
        {
            // markPackShown stored launchCount plus coolDownSessions, so no new pack appears
            // before that launch unless the debug overlay is on.
            if(GameSettings.launchCount < showNextPackInSession && !GameSettings.forceDebugOverlay)
                return null;

            if(cooldownOn)
                return null;
        }

        IapPack  packToBeShown;

        logIap("Game.launchCount < showNextPackInSession: "+ (GameSettings.launchCount < showNextPackInSession) );
        logIap("isTimeCooldownOn: "+cooldownOn);

        logIap("---- pack loop -----");
        logIap("branchingPacksDone: "+isBranchingPacksDone);
        logIap("linearPacksDone: "+isLinearPacksDone);

        if (isBranchingPacksDone) {
            packToBeShown = getLoopPack();
        } else if(isLinearPacksDone){
            //look for branch packs
            packToBeShown = getBranchingPackToShow();
            if(packToBeShown==null){
                if(isHandcraftedPacksDone) {
                    packToBeShown = getTemporaryLoopingPack();
                }else{
                    packToBeShown = getHandCraftedPackToShow();
                }
            }
        } else {
            packToBeShown = getLinearPackToShow();
            if(packToBeShown==null){
                if(isHandcraftedPacksDone) {
                    packToBeShown = getTemporaryLoopingPack();
                }else{
                    packToBeShown = getHandCraftedPackToShow();
                }
            }
        }
        return packToBeShown;
    }

    /**
     * Returns the last pack in list order that is both unlocked and set to unlock above the level
     * stored in lastShownPackLevel. If every pack is at or below that level, it sets marker[0]
     * instead and returns null. Every key in branchPacks needs a packUnlockLevels entry.
     */
    public static String findNextBranchPack(ObjectArrayList branchPacks, String[] marker) {
        int nextPackIndex = -1;
        int hasCrossedAllLevels=0;
        for (int i = 0; i < branchPacks.size(); i++) {
            String branchPackKey = (String) branchPacks.get(i);
            String unlockLevelAndStar = (String) packUnlockLevels.get(branchPackKey);
            String[] arr = unlockLevelAndStar.split("-");

            int levelToUnlockAt = Integer.parseInt(arr[0]);
            int starsRequiredForLevel = Integer.parseInt(arr[1]);

            int lastUnlockedLevel = LevelManager.getLastUnlockedLevel();
            if(GameSettings.forceDebugOverlay){
                lastUnlockedLevel = LevelSelectScreen.designWidth-1;
            }
            int lastLevelCompleted = lastUnlockedLevel-1;

            int starsInLastLevel;
            if(lastLevelCompleted > 0){
                starsInLastLevel = LevelManager.getLevelStars(lastLevelCompleted);
            }else{
                starsInLastLevel = 0;
            }

            int lastShownPackLevel1;
            // An empty or missing lastShownPackLevel counts as level 0, so every pack with a
            // positive unlock level is still ahead.
            if(lastShownPackLevel!=null && lastShownPackLevel.contains("-"))
                lastShownPackLevel1 = Integer.parseInt(lastShownPackLevel.split("-")[0]);
            else
                lastShownPackLevel1 = 0;

            // Example: unlock levels 5, 10 and 15 with the last shown at "10-0" and level 12
            // completed. Only 15 is ahead but still locked, so the result is null and only 2 of 3
            // packs count as crossed. With the last shown at "15-0", all 3 count and the marker is
            // set.
            boolean isCurrencyCrossed = levelToUnlockAt > lastShownPackLevel1;
            if(lastShownPackLevel!=null && lastShownPackLevel.contains("-") && !isCurrencyCrossed)
                hasCrossedAllLevels++;

            boolean isLevelUnlocked = (lastLevelCompleted > levelToUnlockAt) || (lastLevelCompleted == levelToUnlockAt && starsInLastLevel >= starsRequiredForLevel);

            if(isCurrencyCrossed && isLevelUnlocked) {
                nextPackIndex = i;
            }
        }

        if(nextPackIndex>-1)
            return (String) branchPacks.get(nextPackIndex);

        if(hasCrossedAllLevels==branchPacks.size())
            marker[0] = "hasCrossedAllPacks";
        return null;
    }

    /**
     * Returns the first pack that is showing, or else the first live pack that is unlocked, in
     * list order; save-me-only packs wait until save-me has been shown. Only when every linear
     * pack is expired or purchased does it mark linear done and hand over to branching.
     */
    public static IapPack getLinearPackToShow() {
        int noOfPacksDone = 0;

        for (int i = 0; i < linearPacks.size(); i++) {
            IapPack pack = IapPack.findByKey((String) linearPacks.get(i));

            logIap("-- consider pack: "+pack);
            logIap("pack.isShowing(): "+pack.isShowing());
            logIap("pack.showOnlyAfterSaveMeShown && !isSaveMeShownOnce: "+(pack.showOnlyAfterSaveMeShown && !isSaveMeShownOnce));

            if(pack.isShowing()) {
                if(pack.showOnlyAfterSaveMeShown && !isSaveMeShownOnce){
                    //dont show, continue to next
                }else {
                    logIap("return pack: " + pack);
                    return pack;
                }
            }else{
                logIap("pack.isExpired(): "+pack.isExpired());
                logIap("pack.isPurchased(): "+pack.isPurchased());
                if(!pack.isExpired() && !pack.isPurchased()) {
                    if(pack.showOnlyAfterSaveMeShown && !isSaveMeShownOnce){
                        // wait until save me has been shown
                    }else {
                        boolean x = isUnlocked2(pack);
                        logIap("isUnlocked(pack): "+x);
                        if(x)
                            return pack;
                    }
                } else {
                    noOfPacksDone++;
                }
            }
        }

        logIap("noOfPacksDone == linearPacks.size(): "+(noOfPacksDone == linearPacks.size()));

        if(noOfPacksDone == linearPacks.size()) {
            PreferencesStore.putString("linearPacksDone","true");
            return getBranchingPackToShow();
        } else {
            return null;
        }
    }

    /**
     * Ranks packs by discountedPrice when discount is positive, otherwise by price, after filtering
     * them by spend. Progressive mode picks the first live pack worth more than the last purchase,
     * falling back to the last live pack. The other mode picks the first one worth less. When none
     * is live, progress is reset on all and the scan repeats.
     */
    public static IapPack selectPackByPurchase(ObjectArrayList packNames, String looingFirstPackPref){
        Array<IapPack> packs = IapPack.packsForIds(packNames);

        float totalPurchaseAmount = PlayerSettings.getTotalAmountPurchased();

        // Ratio over the last recentPurchasesToCheck purchases, used only when that count is
        // positive.
        float recentPurchaseAmount=PlayerSettings.getRecentPurchaseRatio(recentPurchasesToCheck);
        String filter;
        if(recentPurchasesToCheck>0)
            filter=findRecentPurchaseFilter(recentPurchaseAmount);
        else
            filter=findTotalPurchaseFilter(totalPurchaseAmount);

        // The filter must leave at least one pack, or the final fallback fails when it reads from
        // an empty array.
        filterPacksByRange(packs, filter);

        float lastAmountPurchased = Float.parseFloat(PreferencesStore.getString("lastAmountPurchased","0"));

        packs.sort(new Comparator<IapPack>() {
            @Override
            public int compare(IapPack pack1, IapPack pack2) {
                float p1=0,p2=0;
                if(pack1.discount>0) {
                    p1=pack1.discountedPrice;
                } else {
                    p1=pack1.price;
                }
                if(pack2.discount>0) {
                    p2=pack2.discountedPrice;
                } else {
                    p2=pack2.price;
                }
                if (p1 > p2)
                    return 1;
                else if(p1 < p2)
                    return -1;
                else
                    return 0;
            }
        });

        // Defaults to true when nothing is stored; markPackShown turns it off after a looping pack
        // is shown.
        boolean shouldSelectProgressively=Boolean.parseBoolean(PreferencesStore.getString("useProgressivePaidLoopingPacks","true"));

        if(!shouldSelectProgressively){
            packs.reverse();
        }

        for (int i = 0; i < packs.size; i++) {
            IapPack pack = packs.get(i);
            if(!pack.isPurchased() && !pack.isExpired()){
                float value=0;
                if(pack.discount>0) {
                    value=pack.discountedPrice;
                } else {
                    value=pack.price;
                }

                if(shouldSelectProgressively) {
                    // Example, with live prices 1.99, 4.99 and 9.99 and a last purchase of 4.99:
                    // progressive mode returns 9.99. The reversed order returns 1.99, the first
                    // price below 4.99.
                    if (value > lastAmountPurchased) {
                        return applyPackFilters(pack);
                    }
                }else{
                    if (value < lastAmountPurchased) {
                        return applyPackFilters(pack);
                    }
                }
            }
        }

        // In both modes this fallback returns the most expensive live pack: the start of the
        // descending order, or the end of the ascending one.
        if(!shouldSelectProgressively) {
            for (int i = 0; i < packs.size; i++) {
                IapPack pack = packs.get(i);
                if(!pack.isPurchased() && !pack.isExpired()){
                    return applyPackFilters(pack);
                }
            }
        }else {
            for (int i = packs.size - 1; i >= 0; i--) {
                IapPack pack = packs.get(i);
                if (!pack.isPurchased() && !pack.isExpired())
                    return applyPackFilters(pack);
            }
        }

        //selecting cycle from start if nothing is available
        for (int i = 0; i < packs.size; i++) {
            // The retry below checks no purchase or expiry state, so after this reset every
            // filtered pack is eligible again.
            packs.get(i).resetPurchase();
        }
        for (int i = 0; i < packs.size; i++) {
            IapPack pack = packs.get(i);

            float value=0;
            if(pack.discount>0) {
                value=pack.discountedPrice;
            } else {
                value=pack.price;
            }

            if(shouldSelectProgressively) {
                if (value > lastAmountPurchased){
                    return applyPackFilters(pack);
                }
            }else{
                if (value < lastAmountPurchased){
                    return applyPackFilters(pack);
                }
            }
        }

        // When even the retry finds nothing, both modes return the cheapest pack: the head of the
        // ascending order or the tail of the descending one.
        if(shouldSelectProgressively){
            return applyPackFilters(packs.get(0));
        }else{
            return applyPackFilters(packs.get(packs.size-1));
        }
    }

    //picks a loop pack for paying or non-paying users
    public static IapPack getLoopPack() {
        if(!isPayingUser) {
            return selectPackByPurchase(loopUnpaidPacks,loopedUnpaidFirstPack);
        } else{
            return selectPackByPurchase(loopPaidPacks,loopedPaidFirstPack);
        }
    }

    /**
     * Returns the first occasion pack that is showing, or the first one that is unlocked and not
     * purchased, expiring out-of-date packs as it scans.
     */
    public static IapPack getOccasionPack(){
        for (int i = 0; i < occasionPacks.size(); i++) {
            IapPack pack = IapPack.findByKey((String) occasionPacks.get(i));

            if(pack.isShowing()) {
                return pack;
            }else if(pack.isExpired()) {
                pack.expire();
            }else if(!pack.isPurchased()){
                if(isUnlocked2(pack)){
                    return pack;
                }
            }
        }
        return null;
    }

    /**
     * A ShopScreen anywhere in the view stack makes the result "ScreenShop"; otherwise it is the
     * current view's name, or "currentViewNull" when there is no canvas.
     */
    public static String getCurrentScreenName() {

        if(GameManager.currentCanvas==null)
            return "currentViewNull";

        if(GameManager.currentCanvas.viewStack != null){
            for (int i = 0; i < GameManager.currentCanvas.viewStack.size() ; i++) {
                GameScreen screen = (GameScreen) GameManager.currentCanvas.viewStack.get(i);
                if (screen != null) {
                    if(screen instanceof ShopScreen){
                       return "ScreenShop";
                    }
                }
            }
        }
        return GameManager.currentCanvas.viewName;
    }

    /**
     * Picks a random display name from the list matching payer status, leaving out the name used
     * last time. Example: if the last name was "Exclusive Pack", a non-paying user gets one of the
     * other four basic names.
     */
    public static String getNextPackName(){
        ObjectArrayList packSet;

        if (isPayingUser) {
            packSet= GameUtils.toStringList(premiumPackNames);
        } else {
            packSet=GameUtils.toStringList(basicPackNames);
        }

        String lastNameUsed=PreferencesStore.getString("lastNameUsed","");

        if(!lastNameUsed.equals("")){
            for (int i = 0; i < packSet.size(); i++) {
                String t = (String) packSet.get(i);
                if (t.equals(lastNameUsed)) {
                    packSet.removeObject(t);
                    break;
                }
            }
        }

        String nextPackName=(String) packSet.get(PlatformService2.randomIntBelow(packSet.size()));

        PreferencesStore.putString("lastNameUsed",nextPackName);
        return nextPackName;
    }

    /**
     * Returns the filter of the first range, in map iteration order, that holds the rounded
     * amount, with both ends inclusive. Example: 4.6 rounds to 5 and matches "0-5". With no match
     * the default is "1-100".
     */
    public static String findTotalPurchaseFilter(float totalPurchaseAmount) {
        CursorIterator itr = totalPurchaseFilter.iterator2();
        while (itr.advance()){
            String range = (String) itr.current();
            String nFilter = (String) totalPurchaseFilter.get(range);

            String[] arr = range.split("-");
            float min = Float.parseFloat(arr[0]);
            float max = Float.parseFloat(arr[1]);

            totalPurchaseAmount = Math.round(totalPurchaseAmount);

            if(totalPurchaseAmount>=min && totalPurchaseAmount<=max){
                return nFilter;
            }
        }

        return "1-100";
    }

    /**
     * Same lookup as findTotalPurchaseFilter but over recentPurchaseFilter, which is empty when
     * the config gives no recent filter.
     */
    public static String findRecentPurchaseFilter(float recentPurchaseAmount) {
        CursorIterator itr = recentPurchaseFilter.iterator2();
        while (itr.advance()){
            String range = (String) itr.current();
            String nFilter = (String) recentPurchaseFilter.get(range);

            String[] arr = range.split("-");
            float min = Float.parseFloat(arr[0]);
            float max = Float.parseFloat(arr[1]);

            recentPurchaseAmount = Math.round(recentPurchaseAmount);

            if(recentPurchaseAmount>=min && recentPurchaseAmount<=max){
                return nFilter;
            }
        }

        return "1-100";
    }

    /**
     * Same match as findRecentPurchaseFilter, formatted as "[range: filter]", or null when no
     * range matches.
     */
    public static String describeRecentPurchaseFilter(float recentPurchaseAmount) {
        CursorIterator itr = recentPurchaseFilter.iterator2();
        while (itr.advance()){
            String range = (String) itr.current();
            String nFilter = (String) recentPurchaseFilter.get(range);

            String[] arr = range.split("-");
            float min = Float.parseFloat(arr[0]);
            float max = Float.parseFloat(arr[1]);

            recentPurchaseAmount = Math.round(recentPurchaseAmount);

            if(recentPurchaseAmount>=min && recentPurchaseAmount<=max){
                return "["+range+": "+nFilter+"]";
            }
        }

        return null;
    }

    /**
     * Returns nothing once ads are disabled. Otherwise returns the first pack that is showing, or
     * the first one that is unlocked and not purchased, expiring out-of-date packs along the way.
     */
    public static IapPack getNoAdsFor099UsersPack() {
        if (GameSettings.areAdsDisabled)
            return null;

            for (int i = 0; i < noAdsPacksFor099Users.size(); i++) {

                IapPack pack = IapPack.findByKey((String) noAdsPacksFor099Users.get(i));

                if (pack.isShowing()) {
                    return pack;
                } else if (pack.isExpired()) {
                    pack.expire();
                } else if (!pack.isPurchased()) {
                    if (isUnlocked2(pack)) {
                        return pack;
                    }
                }
            }

            return null;
    }

    /**
     * Spend above IapPack.spendThreshold removes ads permanently and offers nothing. Any smaller
     * positive spend switches to the packs for low spenders. Only players who have never spent see
     * the regular no-ads packs.
     */
    public static IapPack getNoAdsPack() {
        if(GameSettings.areAdsDisabled)
            return null;

        float totalPurchase = PlayerSettings.getTotalAmountPurchased();
        if (totalPurchase > IapPack.spendThreshold) {
            GameSettings.removeAdsForever();
            return null;
        } else if (totalPurchase > 0F) {
            return getNoAdsFor099UsersPack();
        }

        for (int i = 0; i < noAdsPacks.size(); i++) {
            IapPack pack = IapPack.findByKey((String) noAdsPacks.get(i));

            if(pack.isShowing()) {
                return pack;
            }else if(pack.isExpired()) {
                pack.expire();
            }else if(!pack.isPurchased()){
                if(isUnlocked2(pack)){
                    return pack;
                }
            }
        }

        return null;
    }

    /**
     * A key that does not resolve ends the scan with null, even if later keys would resolve.
     */
    public static IapPack getTempNoAdPack() {
        for (int i = 0; i < tempNoAdPacks.size(); i++) {
            IapPack pack = IapPack.findByKey((String) tempNoAdPacks.get(i));

            if (pack == null) {
                return null;
            }else if (pack.isShowing()) {
                return pack;
            }else if (pack.isExpired()) {
                pack.expire();
            }else if (isUnlocked2(pack)) {
                return pack;
            }
        }
        return null;
    }
}
