/*
 * Holds static settings and progress state for the food match mode. load reads JSON from remote
 * config, or from a bundled file when the fetch failed or the string is missing or empty. It then
 * fills the tuning fields and builds restaurants from every child whose name contains
 * "restaurant", in JSON order. getCurrentRestaurant resolves the current restaurant from
 * preferences, moving past a restaurant with no customers left and wrapping to the first one.
 * getCustomerSkinNames walks forward from the current restaurant to list bundles to preload. Most
 * lookups index restaurants directly, so load must have filled it while the mode was enabled.
 */
package vallebex;

import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.PositionOffset;

public abstract class ValleBexConfig {

    /**
     * When load reads this as false it returns early, so the tuning fields and restaurants keep
     * their earlier values.
     */
    public static boolean enabled;

    /** Currently selected restaurant name; overrides the saved one when set. */
    public static String currentRestaurant = null;

    /** Show the merge button on level clear. */
    public static boolean showMergeBtnOnClear;

    /** Show the Diner button on the food match screen. */
    public static boolean showDinerBtn;

    /** Generate button delay. */
    public static float generateBtnDelay;

    /** Food items to generate (normal mode). */
    public static int foodToGenerate;

    /** Food items to generate (tutorial mode). */
    public static int foodToGenerateTutorial;

    /** Number of customer skins. */
    public static int customerSkinCount;

    /** Number of customer skins used simultaneously. */
    public static int simultaneousSkins;

    /** Number of bundles to preload at a time */
    public static int bundlesToPreload = 2;

    /**
     * Overwritten by load from cellBoundingBoxExpandPercent, with 20 as the default there too.
     */
    public static float cellBoundsExpandPercent = 20f; // Percent to expand cell bounding boxes

    /**
     * Filled by load in config order; that order is the progression order used by
     * getNextRestaurant and getCustomerSkinNames.
     */
    public static ObjectArrayList<LevelData> restaurants;
    public static int levelRange[];
    public static int[] adLevelRange;
    public static boolean adEligible;
	public static PositionOffset mergeBtnPos;
	public static PositionOffset mergeBtnPosWithLiveEvent;



    public static void reset() {
        // Clears only the flags and the level range; the restaurants and tuning values stay.
        adEligible = false;
        enabled = false;
        levelRange = null;
    }

    /** Reads the "enable" flag from the remote or local food match config. */
    public static boolean readEnabled() {
        JsonValue root;
        String jsonString;
        try {
            // readEnabled parses the same sources as load but returns only the flag and changes no
            // field.
            jsonString = GameSettings.getRemoteConfigString("valleBex");
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = null;
        }
        //Play with local json if remote fetch fails or remote config not provided
        if (GameSettings.remoteConfigFetchFailed || jsonString == null || jsonString.equals("")) {
            // The bundled file holds the settings under a "valleBex" key, while the remote string
            // is parsed as the settings object itself.
            root = new JsonReader().parse(BundleManager.getBundleFile("jsonFiles/cafe/corner/valleBex.json")).get("valleBex");
        } else {
            root = new JsonReader().parse(jsonString);
        }
        return root.getBoolean("enable", false);
    }

    public static void load() {
        JsonValue root;
        String jsonString = null;
        try {
            jsonString = GameSettings.getRemoteConfigString("valleBex");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Play with local json if remote fetch fails or remote config not provided
        if (GameSettings.remoteConfigFetchFailed || jsonString == null || jsonString.equals("")) {
            root = new JsonReader().parse(BundleManager.getBundleFile("jsonFiles/cafe/corner/valleBex.json")).get("valleBex");
        } else {
            root = new JsonReader().parse(jsonString);
        }
        enabled = root.getBoolean("enable", false);
        if (!enabled) return;

        // Each value falls back to its default when the key is absent; noOfBundlesToPreload
        // defaults to 1 here, although the field starts at 2.
        generateBtnDelay             = root.getFloat("generateBtnDelay", 1f);
        foodToGenerate                = root.getInt("noOfFoodToGenerate", 3);
        foodToGenerateTutorial       = root.getInt("noOfFoodToGenerate_tutorial", 2);
        customerSkinCount             = root.getInt("noOfCustomerSkins", 6);
        simultaneousSkins            = root.getInt("NoOfSimultaneousCustomerSkins", 4);
        cellBoundsExpandPercent      = root.getFloat("cellBoundingBoxExpandPercent", 20f);
        showMergeBtnOnClear          = root.getBoolean("showMergeBtnOnLevelClear", false);
        showDinerBtn                 = root.getBoolean("showDinerBtnOnValleBexScreen", false);
        bundlesToPreload             = root.getInt("noOfBundlesToPreload", 1);

		// Both positions fall back to the same default string when their keys are absent.
		if(root.has("mergeBtnPos"))
			mergeBtnPos = new PositionOffset(root.getString("mergeBtnPos"));
		else
			mergeBtnPos = new PositionOffset("190,1102+offset");

		if(root.has("mergeBtnPosWithLiveEvent"))
			mergeBtnPosWithLiveEvent = new PositionOffset(root.getString("mergeBtnPosWithLiveEvent"));
		else
			mergeBtnPosWithLiveEvent = new PositionOffset("190,1102+offset");

        if (root.has("showInterstitialADLvlRange"))
            adLevelRange = GameUtils.parseIntRange(root.getString("showInterstitialADLvlRange"));
        else{
            adLevelRange = new int[2];
            adLevelRange[0] = 1;
            adLevelRange[1] = Integer.MAX_VALUE;
        }

        // When the key is absent, the range string defaults to "10-max"; GameUtils.parseIntRange
        // turns it into a two-element array of lower and upper bound.
        levelRange = GameUtils.parseIntRange(root.getString("levelRange", "10-max"));
        restaurants = new ObjectArrayList<>();
        JsonValue.JsonIterator it = root.iterator();
        while (it.hasNext()) {
            JsonValue child = it.next();
            // Any child whose name contains "restaurant" becomes a LevelData, and other keys are
            // skipped.
            if (child.name.contains("restaurant")) {
                LevelData data = new LevelData(child);
                restaurants.add(data);
            }
        }
    }


    /** Returns true if the player's current level is in [minLevel..maxLevel]. */
    public static boolean isInLevelRange(int level) {
        // Both bounds are inclusive: with a range of 10 to 50, level 10 gives true and 51 gives
        // false. The result is false when the mode is disabled or the range was never loaded.
        if (!enabled || levelRange == null) return false;
        return level >= levelRange[0] && level <= levelRange[1];
    }

    /** Returns true if the level is within the interstitial ad level range. */
    public static boolean isInAdLevelRange(int level) {return level >= adLevelRange[0] && level <= adLevelRange[1];}


    /** True if the food match images and the current restaurant's assets are available. */
    public static boolean isAvailable() {
        // The bundle name comes from the asset path with each "/" replaced by "_", so "a/b" is
        // checked as "a_b".
        if (GameSettings.forceValleBexAvailable) return true;
        if(hasValleBexImages() == false) return false;
        LevelData restaurant = getCurrentRestaurant();
        if (restaurant == null) return false;
        if (restaurant.inApk) return true;
        return BundleManager.isBundlePreloaded(restaurant.getAssetPath().replace("/", "_"));
    }

    /** Returns true if the food match GUI images are preloaded. */
    public static boolean hasValleBexImages() {
        if (BundleManager.isBundlePreloaded("Images_GUI_valleBex")) return true;
        return false;
    }

    public static void updateAdFlag() {
        // When the mode is enabled and available but the level is outside the range, adEligible
        // keeps its previous value.
        if (enabled && isAvailable()) {
            int level = LevelManager.getCurrentLevel().getLevelNumber();
            // must be in level range [minLevel..maxLevel]
            if (isInLevelRange(level))
                adEligible = true;
        } else
            adEligible = false;
    }

    public static void updateAdFlagOnLevel(boolean restartedOnCurrentlevel) {
        // A restart on a level inside the range clears eligibility; a new level recomputes it
        // through updateAdFlag.
        if (restartedOnCurrentlevel)
        {
            int level = LevelManager.getCurrentLevel().getLevelNumber();
            if (isInLevelRange(level))
                adEligible = false;
        }
        else //update flag to new level
            updateAdFlag();
    }

    public static void selectRestaurant(LevelData data) {
        // With a currentRestaurant override, only that restaurant's progress is reset. Otherwise,
        // the restaurant after data is saved as the current one.
        if(currentRestaurant != null)
        {
            int restaurantIndex = indexOfRestaurant(currentRestaurant);
            restaurants.get(restaurantIndex).reset();
        }
        else
        {
            String nextRestaurantName = getNextRestaurant(data.levelName).levelName;
            PreferencesStore.putString("currentValleBexRestaurant", nextRestaurantName);
        }
    }

    public static void advanceCustomerSkin() {
        // Skins cycle through 1..customerSkinCount: with 6 skins, skin 6 becomes 7, which is over
        // 6, so skin 1 is saved.
        int skin = getCustomerSkinToShow();
        skin++;
        if (skin <= customerSkinCount)
            saveCustomerSkin(skin);
        else
            saveCustomerSkin(1);

    }

    public static void saveCustomerSkin(int skin) {
        // Stored as a string; getCustomerSkinToShow parses it back, with "1" as the default.
        PreferencesStore.putString("currentValleBexCustomerSkinToShow", skin + "");

    }
    public static int getCustomerSkinToShow() {
        String skinId = PreferencesStore.getString("currentValleBexCustomerSkinToShow", "1");
        return Integer.parseInt(skinId);
    }

    public static void resetRestaurants() {for (int i = 0; i < restaurants.size(); i++) restaurants.get(i).reset();}

    public static int indexOfRestaurant(String restaurant) {
        // Returns the first index whose levelName matches, or -1 when none matches or restaurants
        // is null.
        for(int i = 0; restaurants != null && i < restaurants.size(); i++)
            if(restaurants.get(i).levelName.equals(restaurant) ) return i;
        return -1;
    }

    public static LevelData getCurrentRestaurant() {

        LevelData restaurant;
        // A currentRestaurant override is looked up directly, with no enabled check and no save.
        if(currentRestaurant != null)
        {
            int restaurantIndex = indexOfRestaurant(currentRestaurant);
            restaurant = restaurants.get(restaurantIndex);
            return restaurant;
        }
        else
        {
            if (!enabled)
                return null;

            String nextRestaurantName = PreferencesStore.getString("currentValleBexRestaurant", "---");
            // "---" marks that no restaurant is saved yet: the first restaurant is reset and saved
            // as current.
            if (nextRestaurantName.equals("---")) {
                restaurant = restaurants.get(0);
                restaurant.reset();
                PreferencesStore.putString("currentValleBexRestaurant", restaurant.levelName);
                return restaurant;
            }
            int restaurantIndex = indexOfRestaurant(nextRestaurantName);
            // A saved name that is not in the config falls back to the first uncleared restaurant.
            // If all are cleared, every restaurant is reset and the first one is used.
            if (restaurantIndex == -1) {
                restaurant = getFirstIncomplete();
                if (restaurant != null) {
                    //update save
                    PreferencesStore.putString("currentValleBexRestaurant", restaurant.levelName);
                } else {
                    resetRestaurants();
                    restaurant = restaurants.get(0);
                    PreferencesStore.putString("currentValleBexRestaurant", restaurant.levelName);
                }
                return restaurant;
            }
            restaurant = restaurants.get(restaurantIndex);
            // A saved restaurant with no customers left is marked cleared, and the next one
            // (wrapping at the end) becomes current and is saved.
            if (!restaurant.hasCustomersRemaining()) {
                restaurant.setRestaurantCleared(true);
                restaurant = getNextRestaurant(nextRestaurantName);
                // set save
                PreferencesStore.putString("currentValleBexRestaurant", restaurant.levelName);
            }
            return restaurant;
        }

    }


    public static LevelData getFirstIncomplete() {
        for(int i = 0; i < restaurants.size(); i++)
            if(!restaurants.get(i).isRestaurantCleared()) {
                return restaurants.get(i);
            }
        return null;
    }
    public static LevelData getNextRestaurant(String prevRestaurant) {

        int prevRestaurantIndex = indexOfRestaurant(prevRestaurant);
        // From the last index, all restaurants are reset and the first is returned; an unknown
        // name gives index -1, so the first is returned without a reset.
        if(prevRestaurantIndex >= restaurants.size()-1) {
            resetRestaurants();
            return restaurants.get(0);
        }
        else
            return restaurants.get(prevRestaurantIndex+1);
    }

    public static ObjectArrayList<String> getUnfinishedRestaurants()
    {
        ObjectArrayList<String> unfinishedRestaurants = new ObjectArrayList<>();

        // Returns the asset paths, not the bundle names, of every restaurant outside the apk, in
        // config order; the list is empty when the mode is disabled.
        if (!enabled) return unfinishedRestaurants;

        for (int i = 0; restaurants != null && i < restaurants.size(); i++)
            if(!restaurants.get(i).inApk)
                unfinishedRestaurants.add(restaurants.get(i).getAssetPath());

        return unfinishedRestaurants;
    }

    public static ObjectArrayList<String> getCustomerSkinNames() {
        ObjectArrayList<String> bundlesToLoad = new ObjectArrayList<>();

        LevelData startData = getCurrentRestaurant();
        if (startData == null) return bundlesToLoad;

        // The loop starts at the current restaurant and visits restaurants in order, wrapping at
        // the end. It stops after one full lap or once bundlesToPreload + 1 names are collected.
        // With bundlesToPreload 1, for example, it stops at the second restaurant outside the apk.
        int total = restaurants.size();
        LevelData data = startData;
        int scanned = 0;

        do {
            if (!data.inApk) {
                bundlesToLoad.add(data.getAssetPath().replace("/", "_"));

                if (bundlesToLoad.size() >= (bundlesToPreload + 1))
                    break;
            }

            // The index of this entry plus one, wrapped to 0 past the end, gives the next
            // restaurant to scan.
            int idx = indexOfRestaurant(data.levelName) + 1;
            data = restaurants.get(idx >= total ? 0 : idx);
            scanned++;
        } while (scanned < total);

        return bundlesToLoad;
    }

    public static boolean shouldShowMergeBtn()
    {
        // The button shows only when the flag is set, the mode is available and the current level
        // is in range.
        if(showMergeBtnOnClear)
        {
            int level = LevelManager.getCurrentLevel().getLevelNumber();
            if (isAvailable() && isInLevelRange(level))
                return true;
        }
        return false;
    }

    public static boolean isAdEligibleNow() {
			// Applies isInAdRange to the current level.
			int level = LevelManager.getCurrentLevel().getLevelNumber();
			return isInAdRange(level);
    }

    public static boolean isInAdRange(int level) {
        // The check needs the mode enabled, a loaded range, the level inside it and adEligible
        // set.
        return  enabled && levelRange != null && level >= levelRange[0] && level <= levelRange[1] && adEligible;
    }

    /** Cleared when the food match board's enter animation completes. */
    public static boolean enterAnimationPlaying;
}
