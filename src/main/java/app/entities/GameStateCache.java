/*
 * Static shared state for the menus and store: the active level id, the selected item id, and two
 * string-keyed caches holding skeleton holders and store bitmaps. It also answers data lookups:
 * getStatValue and getStatBase read player settings when the item id is the sentinel -999 and
 * ShopManager values otherwise, and checkCondition maps a condition name to a boolean.
 * releaseAssets and unloadAll dispose every cached object and drop both caches. resetState
 * restores the defaults with fresh empty caches, and loadStoreBitmap recreates the bitmap cache on
 * demand.
 */
package app.entities;

import app.collections.CursorIterator;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.levelselect3.LevelAreaRegistry;
import app.entity.LockableEntity;
import app.economy.PlayerSettings;
import app.objects.SkeletonHolder;
import app.shop2.ShopManager;
import app.social.SocialLinks;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import app.settings.ControlSettings;

public abstract class GameStateCache {
	/**
	 * -999 is the no-level value; the stat methods treat the same number as an item id meaning
	 * player settings rather than a store item.
	 */
	public static int activeLevelId = -999;
	public static String selectedItemId;
	/**
	 * Values are cast to SkeletonHolder when disposed.
	 */
	public static PropertyMap objectCache;
	/**
	 * Values are Bitmap instances keyed by image id, filled by loadStoreBitmap.
	 */
	public static PropertyMap bitmapCache;
	public static int currentViewId;

	public static int getActiveLevelId() {
		return activeLevelId;
	}

	public static String getSelectedItemId() {
		return selectedItemId;
	}

	public static void setActiveLevelId(int levelId) {
		activeLevelId = levelId;
	}

	public static void setSelectedItemId(String levelId) {
		selectedItemId = levelId;
	}

	/**
	 * Null entries are skipped; both maps are then cleared and set to null, so a later
	 * loadStoreBitmap builds a new bitmap cache.
	 */
	public static void releaseAssets() {
		if (objectCache != null) {
			CursorIterator<String> iterator = objectCache.iterator2();

			while (iterator.advance()) {
				if (objectCache.get(iterator.current()) != null) {
					((SkeletonHolder) objectCache.get(iterator.current())).dispose();
				}
			}
			objectCache.clear();
		}

		objectCache = null;

		if (bitmapCache != null) {
			CursorIterator<String> iterator = bitmapCache.iterator2();

			while (iterator.advance()) {
				if (bitmapCache.get(iterator.current()) != null) {
					((Bitmap) bitmapCache.get(iterator.current())).dispose();
				}
			}
			bitmapCache.clear();
		}

		bitmapCache = null;
	}


	/**
	 * Replaces both caches with new empty maps without disposing what the old maps held, so call
	 * releaseAssets or unloadAll first to free them.
	 */
	public static void resetState() {
		selectedItemId = null;
		activeLevelId = -999;

		objectCache = new PropertyMap();
		bitmapCache = new PropertyMap();
		currentViewId = 0;
		selectedItemId = null;
		activeLevelId = -999;
		objectCache = new PropertyMap();
		bitmapCache = new PropertyMap();
		currentViewId = 0;
		activeLevelId = -999;
		bitmapCache = new PropertyMap();
	}

	/**
	 * Every entry is cast and disposed directly, so each cached value must be non-null; currency
	 * icons in GameAssets are cleared too.
	 */
	public static void unloadAll() {
		if (objectCache != null) {
			CursorIterator<String> iterator = objectCache.iterator2();

			while (iterator.advance()) {
				((SkeletonHolder) objectCache.get(iterator.current())).dispose();
			}
			objectCache.clear();
			objectCache = null;
		}

		if (bitmapCache != null) {
			CursorIterator<String> iterator = bitmapCache.iterator2();

			while (iterator.advance()) {
				((Bitmap) bitmapCache.get(iterator.current())).dispose();
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		GameAssets.clearCurrencyIcons();
	}

	public static float getStatValue(String statId, int itemId, LockableEntity character) {
		if (itemId == -999) {
			if (statId.contains("stamina")) {
				// The number after the first bar is the stamina needed, e.g. "stamina|3" with
				// stamina 5 gives 1; an id without that number throws, since nothing here catches
				// it.
				int required = Integer.parseInt(GameUtils.splitString(statId, "\\|")[1]);
				if (PlayerSettings.getStamina() >= required)
					return 1;
				return 0;
			} else if (statId.contains("levelStaminaBlock")) {
				int required = Integer.parseInt(GameUtils.splitString(statId, "\\|")[1]);
				if (character.parent.name.contains("sideMission")) {
					int level = Integer.parseInt((String) character.parent.entityMapInfo.attributes.get("area"));
					int mode = Integer.parseInt((String) character.parent.entityMapInfo.attributes.get("gameMode"));
					if (MapRouter.openLevelAt(level, mode) >= required)
						return 1;
					return 0;
				}
				int openedLevel = 0;
				// Any failure finding the level or parsing levelName yields 0.
				try {
					openedLevel = LevelManager
							.findLevelByNumber(Integer.parseInt((String) character.parent.entityMapInfo.attributes.get("levelName")))
							.getOpenedLevel();
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}

				if (openedLevel >= required)
					return 1;
				return 0;
			} else if (statId.equals("playerRank")) {
				return PlayerSettings.currentRank;
			} else if (statId.equals("soundMultiplier")) {
				return PlayerSettings.getSfxVolume();
			} else if (statId.equals("musicMultiplier")) {
				return PlayerSettings.getMusicVolume();
			}
		} else {
			// A store value that is missing or does not parse as a float falls through to 0.
			if (statId != null && statId != "" && ShopManager.isAvailable(statId, itemId)) {
				try {
					return Float.parseFloat(ShopManager.getStringAt(itemId, statId));
				} catch (Exception e) {
				}
			}
		}

		return 0;
	}

	/**
	 * The text MaxUpgradeReached is replaced by getStatValue's store lookup; any other text must
	 * parse as a float, since a failed parse is not caught here.
	 */
	public static float getConfigFloat(String statId, int itemId) {
		if (statId != null && ShopManager.isAvailable(statId, itemId) && itemId != -999) {
			String text = ShopManager.getTextAt(itemId, statId);
			if (text.equals("MaxUpgradeReached")) {
				return getStatValue(statId, itemId, null);
			} else
				return Float.parseFloat(text);
		}

		return 0;
	}

	public static float getStatBase(String statId, int itemId) {
		// Every stat id yields 1 here; the named branches return the same value as the fallback.
		if (itemId == -999) {
			if (statId.equals("stamina"))
				return 1;
			else if (statId.equals("playerRank"))
				return 1;
			else if (statId.equals("soundMultiplier"))
				return 1;
			else if (statId.equals("musicMultiplier"))
				return 1;
			return 1;
		} else {
			if (statId != null && ShopManager.isAvailable(statId, itemId)) {
				return ShopManager.getValueAt(itemId, statId);
			}
		}

		return 0;
	}

	public static boolean isLegendaryCrateLocked() {
		// Legendary crates unlock at rank 6, rare crates at rank 4.
		return PlayerSettings.currentRank < 6;
	}

	public static boolean isRareCrateLocked() {
		return PlayerSettings.currentRank < 4;
	}

	/**
	 * The first matching branch wins; most names are matched exactly, some case-insensitively, and
	 * some by substring (checkCount, isBossRushUnlocked, isNoCrateAvailable, isEquipped,
	 * checkView, showOnlyInView), so a longer name containing one of those is caught by that
	 * earlier branch. A null or unrecognised condition yields true.
	 */
	public static boolean checkCondition(LockableEntity storeCharacter, String condition) {
		if (condition == null)
			return true;

		if (condition.equals("soundStatus"))
			return PlayerSettings.isSfxOn();

		// Both spellings map to the test build flag.
		if (condition.equalsIgnoreCase("isPaidBuild") || condition.equalsIgnoreCase("isPadBuild")) {
			return GameSettings.isTestBuild;
		}

		else if (condition.equalsIgnoreCase("isNotPaidBuild")) {
			return !GameSettings.isTestBuild;
		}

		else if (condition.equals("noCommonLootCrates"))
			return PlayerSettings.getCommonCratesOrZero() > 0 ? false : true;
		else if (condition.equals("hasCommonLootCrates"))
			return PlayerSettings.getCommonCratesOrZero() > 0 ? true : false;
		else if (condition.equals("noRareLootCrates"))
			return PlayerSettings.getRareCratesOrZero() > 0 ? false : true;
		else if (condition.equals("hasRareLootCrates"))
			return PlayerSettings.getRareCratesOrZero() > 0 ? true : false;
		else if (condition.equals("noLegendaryLootCrates"))
			return PlayerSettings.getLegendaryCratesOrZero() > 0 ? false : true;
		else if (condition.equals("hasLegendaryLootCrates"))
			return PlayerSettings.getLegendaryCratesOrZero() > 0 ? true : false;

		else if (condition.equals("itemUnlocked")) {
			// These selected-item checks return false when nothing is selected or the store lacks
			// the item; isAvailableInChest returns true in that case instead.
			if (selectedItemId == null || !ShopManager.containsItem(selectedItemId))
				return false;
			return ShopManager.isStackable(selectedItemId);
		} else if (condition.equals("itemlocked")) {
			if (selectedItemId == null || !ShopManager.containsItem(selectedItemId))
				return false;
			return !ShopManager.isStackable(selectedItemId);
		} else if (condition.equals("isItemPurchased")) {
			if (selectedItemId == null || !ShopManager.containsItem(selectedItemId))
				return false;
			return ShopManager.isEnabled(selectedItemId);
		} else if (condition.equals("isAvailableInChest")) {
			if (selectedItemId == null || !ShopManager.containsItem(selectedItemId))
				return true;
			// True when the item's chestType is empty.
			return ShopManager.getItem(selectedItemId).chestType.equalsIgnoreCase("") ? true : false;
		} else if (condition.equalsIgnoreCase("youtubeLikeDone")) {
			// Any stored string under the link's id marks the action as done.
			return PreferencesStore.getString(SocialLinks.Ids.YOUTUBE, null) == null ? false : true;
		} else if (condition.equalsIgnoreCase("facebookLikeDone")) {
			return PreferencesStore.getString(SocialLinks.Ids.FACEBOOK, null) == null ? false : true;
		} else if (condition.equalsIgnoreCase("twitterLikeDone")) {
			return PreferencesStore.getString(SocialLinks.Ids.TWITTER, null) == null ? false : true;
		} else if (condition.equalsIgnoreCase("lowLife")) {
			return PlayerSettings.getLives() <= 2 ? false : true;
		} else if (condition.equals("isSteamBuild")) {
			// The build checks here return fixed values; only isAndroid asks the platform.
			return true;
		} else if (condition.equals("isAmazonBuild")) {
			return false;
		} else if (condition.equals("isNotSteamBuild")) {
			return false;
		} else if (condition.equals("isAndroidBuild")) {
			return true;
		} else if (condition.equals("isAndroid")) {
			return !PlatformService2.isIOS();
		} else if (condition.equals("isSurvivalUnlocked")) {
			// True while currentRank is below 3; the time trial and boss rush checks use 5
			// instead.
			return PlayerSettings.currentRank >= 3 ? false : true;
		} else if (condition.equals("isTimeTrialLocked")) {
			return PlayerSettings.currentRank >= 5 ? false : true;
		} else if (condition.equals("isLegendaryCrateLocked")) {
			return isLegendaryCrateLocked();
		} else if (condition.equals("isRareCrateLocked")) {
			return isRareCrateLocked();
		} else if (condition.equals("ispurchased")) {
			return true;
		} else if (condition.equals("lessThan1GbRam")) {
			return PlatformService2.isBatteryLow();
		} else if (condition.equals("hideOnLevel1")) {
			// True only when nextId is 1; hideOnLastLevel does the same for 9.
			return LevelAreaRegistry.nextId != 1 ? false : true;
		} else if (condition.equals("hideOnLastLevel")) {
			return LevelAreaRegistry.nextId != 9 ? false : true;
		} else if (condition.contains("checkCount")) {
			// Text after the first bar is the key passed to ShopManager.isActive, e.g.
			// "checkCount|x" checks x.
			return ShopManager.isActive(GameUtils.splitString(condition, "\\|")[1]);
		} else if (condition.contains("isBossRushUnlocked")) {
			return PlayerSettings.currentRank >= 5 ? false : true;
		} else if (condition.contains("isNoCrateAvailable")) {
			return (PlayerSettings.getCommonCratesOrZero() > 0 || PlayerSettings.getRareCratesOrZero() > 0
					|| PlayerSettings.getLegendaryCratesOrZero() > 0) ? false : true;
		} else if (condition.equals("isNotPurchased")) {
			return selectedItemId == null ? true : !ShopManager.isEnabled(selectedItemId);
		} else if (condition.equals("musicStatus")) {
			return PlayerSettings.isMusicOn();
		} else if (condition.equals("vibrationStatus")) {
			return PlayerSettings.isVibrationOn();
		} else if (condition.contains("isEquipped")) {
			// storeCharacter must be non-null; an empty or null sceneName gives false.
			return (storeCharacter.sceneName != null && !storeCharacter.sceneName.equals("")) ? ShopManager.isPurchasable(storeCharacter.sceneName)
					: false;
		} else if (condition.equals("gpgs")) {
			return false;
		} else if (condition.contains("checkView")) {
			if (GameManager.currentCanvas != null) {
				// Text after '>' is a view name turned into an id; with no canvas or a different
				// viewId the result is false, and a match falls through to the final true.
				int id = GameIds.getLevelIdFromName(GameUtils.splitString(condition, ">")[1]);
				if (id != GameManager.currentCanvas.viewId)
					return false;
			} else
				return false;
		} else if (condition.contains("showOnlyInView")) {
			// False when viewId matches the named id. With no canvas, or no match, it falls
			// through to true.
			if (GameManager.currentCanvas != null) {
				// The reverse of checkView: a match gives false, anything else falls through to
				// true.
				int id = GameIds.getLevelIdFromName(GameUtils.splitString(condition, ">")[1]);
				if (id == GameManager.currentCanvas.viewId)
					return false;
			}
		} else if (condition.equals("hasStaminaOrEneryDrink")) {
			// False only when there are no energy drinks and stamina is negative.
			return (PlayerSettings.getEnergyDrinks() <= 0 && PlayerSettings.getStamina() < 0) ? false : true;
		} else if (condition.equals("hasNoStaminaAndEnergyDrink")) {
			// The exact inverse of the previous condition.
			return (PlayerSettings.getEnergyDrinks() > 0 || PlayerSettings.getStamina() >= 0) ? false : true;
		} else if (condition.equals("mappingTypeController")) {
			// Controller mapping is tested as mappingMode 2 and keyboard as 1.
			return ControlSettings.mappingMode == 2 ? true : false;
		} else if (condition.equals("mappingTypeKeyboard")) {
			return ControlSettings.mappingMode == 1 ? true : false;
		}

		// unreachable: shadowed by the same check above
		else if (condition.equals("mappingTypeController")) {
			return ControlSettings.mappingMode == 1 ? true : false;
		} else if (condition.equals("windowedMode")) {
			return PlatformService2.isNetworkAvailable() ? false : true;
		} else if (condition.toLowerCase().contains("AG2Action".toLowerCase())) {
			return false;
		} else if (condition.toLowerCase().contains("isSelectedItemLocked".toLowerCase())) {
			return selectedItemId == null ? false : !ShopManager.isStackable(selectedItemId);
		}

		return true;
	}

	public static Bitmap loadStoreBitmap(String imageId) {
		// some items of categories 2 and 3 use a regional image variant
		if (imageId != null && ShopManager.containsItem(imageId)) {
			// The suffix is added before the cache lookup, so the variant is cached under its own
			// key.
			if ((ShopManager.getCategory(imageId) == 2 || ShopManager.getCategory(imageId) == 3)
					&& ShopManager.getItem(imageId).hasRegionalImage)
				imageId += "India";
		}

		// On a miss the image is loaded from the store folder and cached; a load failure caches
		// nothing and returns null, so the next call tries again.
		if (bitmapCache != null && bitmapCache.containsKey(imageId))
			return (Bitmap) bitmapCache.get(imageId);

		if (bitmapCache == null)
			bitmapCache = new PropertyMap();

		try {
			Bitmap bitmap = new Bitmap("Images/GUI/storeItemAssets/images/" + imageId);
			bitmapCache.put(imageId, bitmap);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
