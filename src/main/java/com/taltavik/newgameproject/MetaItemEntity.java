/*
 * Runs one upgradable map item whose look follows a level saved in PreferencesStore. The
 * constructor finds the item's UpgradeItemInfo entry by restaurant index and item name, restores
 * the saved level and loads that level's skeleton. Animated level changes pass through stages:
 * changeLevelAnimated starts evolveTimer, update() then selects the exit animation,
 * animationStateComplete swaps to the new level's skeleton and plays enter, and enter completion
 * returns the item to idle. Attached entities are shown only when their metaItemLevelToShow
 * contains currentLevel. A MetaRepairButton draws the item's button, hit-tests it and handles
 * touches, and static helpers advance restaurant progress once every level is completed.
 */
package com.taltavik.newgameproject;

import app.camera.CameraController;
import app.camera.CameraNode;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.levelselect.LevelSelectScreen;
import app.economy.PlayerSettings;
import app.objects.ImageEntity;
import app.objects.SkeletonHolder;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.restaurant.UpgradeItemInfo;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import food.DeliveryManager;
import food.UpgradeInfo;
import maintenance.MetaRepairManager;
import firebase.PoolObjectTracker;
import analytics.Analytics;
import autocomplete.DebugManager;
import app.collections2.ObjectMap;

public class MetaItemEntity extends AnimatedGameObject {
    /**
     * Hashed once at class load; applyQueuedUpgrade plays it as a looping smoke animation on the
     * overlay player.
     */
    public static final int smokeAnimId = PlatformService2.hashString("smoke");
    /**
     * Passed to PlatformService2.vibrate when levelTimer fires in update or when applyLevelDelay
     * finds a zero delay.
     */
    public static int idleSoundId = 0;

    /**
     * True from applyQueuedUpgrade until detachOverlay clears the smoke player.
     */
    public boolean hasOverlay() {
        return overlayImage != null;
    }

    public void detachOverlay() {
        // Once this is null, update no longer moves or advances the smoke skeleton and paintBase
        // stops drawing it.
        this.overlayImage = null;
        this.metaItemView.updateHidden();
        // The repaired item's button goes back to its build set, with the next level's delivery time (refreshRepairTime).
        this.metaItemView.resetBuildButton();
    }

    public Bone getVisualBone() {
        return this.metaItemView.anchorBone;
    }

    /**
     * starBone is looked up again each time setLevelAnimation loads a skeleton, so this position
     * always follows the current level's skeleton.
     */
    public Vector32 getStarPosition() {
        return new Vector32(GameUtils.toScreenX(this.starBone.getWorldX()), GameUtils.toScreenY(this.starBone.getWorldY()));
    }

    public String metaItemName;
    public MetaRepairButton metaItemView;
    /**
     * Started by resetVisibilityForEvolution; when it fires in update while no restaurant views
     * are stacked, the exit animation starts.
     */
    public FrameTimer postEvolveTimer;
    /**
     * Delays the vibration that follows the start of an enter animation (see applyLevelDelay);
     * each exit or enter switch stops it first.
     */
    public FrameTimer levelTimer;
    /**
     * Holds the delay before an animated level change begins; while it runs, isUnderConstruction
     * reports true.
     */
    public FrameTimer evolveTimer = new FrameTimer(0.0f);
    /**
     * Set by requestCameraFocus. When evolveTimer expires it makes the enter animation play
     * directly, skipping exit, and on enter completion it restores the default camera node.
     */
    public boolean isCameraFocusPending;
    /**
     * The last CameraNode named in the map attribute belongsTo that could be found;
     * onCreatedAllObjects sets it.
     */
    public CameraNode parentTarget;
    /**
     * These three ids are hashes of "level<N>_<name>_enter", "_exit" and "_idle" for the level
     * whose skeleton is loaded.
     */
    public int enterAnimId;
    public int exitAnimId;
    public int idleAnimId;
    /**
     * Set by upgradeLevel and decrementLevel. It is cleared when the enter animation completes, or
     * by updateConstruction and incrementLevel, so the completion code runs once.
     */
    public boolean isEvolving;
    public int currentLevel;
    /**
     * -1 means no level is waiting. changeLevelAnimated sets a level here, and exit completion
     * loads its skeleton and resets this to -1.
     */
    public int pendingLevel = -1;
    /**
     * Skeleton paths, one per level; element 0 is the fallback when no name matches a level.
     */
    public final String[] levelAnimNames;
    /**
     * flushPendingRemovals frees at most one entry per call, from the front.
     */
    public ObjectArrayList pendingRemovals;
    /**
     * Created lazily by addAttachedObject, so every loop over it checks for null first.
     */
    public ObjectArrayList attachedObjects;
    public UpgradeItemInfo metaItemEntry;
    public Bone starBone;
    public MetaItemEntity parentItem;
    /**
     * Time scale applied right after the skeleton is swapped to pendingLevel; enter completion
     * sets it back to 1.
     */
    public float resumeTimeScale = 0.2f;
    /**
     * Set when the item has no upgrade entry; the constructor then returns early, leaving timers,
     * view and lists null.
     */
    public boolean isInvalid;
    public SpineAnimationPlayer overlayImage;
    /**
     * Indexed by level; slot 0 stays empty and slots 1..levelCount are filled in
     * onCreatedAllObjects.
     */
    public Bitmap[] levelBitmaps;
    /**
     * Set to 3 when an exit animation completes; paint skips drawing while it counts down.
     */
    public int paintDelayFrames;
    /**
     * Checked when the enter animation completes: if true, the star entry animation plays instead
     * of star idle, and the flag is cleared.
     */
    public boolean isFinalStage;

    public MetaItemEntity(MapObjectData mapObjectData, String[] levelAnimNames) {
        super(-1, mapObjectData);
        // The current restaurant's index, passed to UpgradeItemInfo.getItem.
        int restaurantNumber = LevelSelectScreen.getInstance().currentRestaurant.getRestaurantIndex();
        this.levelAnimNames = levelAnimNames;
        this.metaItemName = (String) mapObjectData.attributes.get("itemName");
        this.metaItemEntry = UpgradeItemInfo.getItem(restaurantNumber, this.metaItemName);
        if (this.metaItemEntry == null) {
            // The dialog shows the entity name and the missing item name, then construction stops.
            PlatformService2.showOkDialog("" + this.name, "meta item entry not found in metaUpgrades.json: " + this.metaItemName);
            this.isInvalid = true;
            return;
        }
        this.postEvolveTimer = new FrameTimer(1.0f);
        // The saved level has an upper limit only: with levelCount 5, a stored 7 becomes 5.
        this.currentLevel = getSavedLevel();
        if (this.currentLevel > this.metaItemEntry.levelCount) {
            this.currentLevel = this.metaItemEntry.levelCount;
        }
        this.levelTimer = new FrameTimer(1.0f);
        // metaItemView is still null here, so setLevelAnimation skips its refreshState call.
        setLevelAnimation(this.currentLevel);
        setAnimationIdsForCurrentLevel(this.metaItemName);
        this.animation.select(this.idleAnimId, false, -1);
        this.animation.refresh();
        this.animation.refresh();
        this.metaItemView = new MetaRepairButton(this);
        // Sized levelCount + 1 so that a level number can be used as the index directly.
        this.levelBitmaps = new Bitmap[this.metaItemEntry.levelCount + 1];
        this.pendingRemovals = new ObjectArrayList();
        this.isClickable = true;
        // A repair that is already due and matches this item shows its smoke and repair button as
        // soon as the item is built.
        if (hasQueuedUpgrade()) applyQueuedUpgrade();
    }

    /**
     * Turns a zero-based index into a one-based restaurant number capped at the last restaurant's
     * index. With last index 4: index 2 gives 3, and index 4 gives 5, capped to 4. The stored meta
     * restaurant only ever rises. The completed count is incremented, this restaurant's index is
     * recorded as completed, and the capped number is returned.
     */
    public static int updateRestaurantLevel(RestaurantConfig restaurantConfig) {
        int restaurantNumber = restaurantConfig.getRestaurantIndex() + 1;
        RestaurantConfig restaurant = RestaurantManager.getLastRestaurant();
        int totalRestaurants = restaurant.getRestaurantIndex();
        if (restaurantNumber > totalRestaurants) restaurantNumber = totalRestaurants;
        if (PlayerSettings.getCurrentMetaRestaurant() < restaurantNumber) PlayerSettings.setCurrentMetaRestaurant(restaurantNumber);
        PlayerSettings.incrementMetaCompleted();
        PlayerSettings.setMetaCompleted(restaurantConfig.getRestaurantIndex());
        return restaurantNumber;
    }

    public static void updateCurrentRestaurant() {
        updateRestaurantLevel(LevelSelectScreen.getInstance().currentRestaurant);
    }

    /**
     * Chooses the screen shown after a restaurant's levels are all done. On the last restaurant
     * the completion screen is shown. Otherwise, with current index 1 and last index 3, the next
     * number is 2 ≤ 3; if getRestaurant(1) exists the new-restaurant screen runs, else the
     * completion screen. When the next number is above the last index, no task runs.
     */
    public static void navigateAfterRestaurant() {
        RestaurantConfig currentRestaurant = LevelSelectScreen.getInstance().currentRestaurant;
        RestaurantConfig restaurant = RestaurantManager.getLastRestaurant();

        int totalRestaurants = restaurant.getRestaurantIndex();
        int currentRestaurantNumber = currentRestaurant.getRestaurantIndex();

        if (totalRestaurants == currentRestaurantNumber) {
            LevelSelectScreen.getInstance().runTask("setScreen-restaurantComplete");
        } else {
            int nextLevelNumber = currentRestaurantNumber + 1;
            restaurant = RestaurantManager.getLastRestaurant();
            int totalLevels = restaurant.getRestaurantIndex();
            if (nextLevelNumber <= totalLevels) {
                if (RestaurantManager.getRestaurant(currentRestaurantNumber) != null) {
                    LevelSelectScreen.getInstance().runTask("setScreen-newRestaurant");
                    return;
                }
                LevelSelectScreen.getInstance().runTask("setScreen-restaurantComplete");
            }
        }
    }

    /**
     * Duplicates are not filtered; an entity added twice is processed twice in every visibility
     * loop.
     */
    public void addAttachedObject(GameEntity attachedObject) {
        if (this.attachedObjects == null) this.attachedObjects = new ObjectArrayList();
        this.attachedObjects.add(attachedObject);
    }

    /**
     * The repair record stores its fields as strings; targetTime and restaurantNumber must parse
     * as numbers or parseLong/parseInt throw NumberFormatException. The check is true only after
     * targetTime has passed and when both the restaurant number and the item name match this
     * entry. restaurantId is compared as a one-based number here, while other methods subtract 1
     * from it to get an index.
     */
    public boolean hasQueuedUpgrade() {
        PropertyMap currentRepair = MetaRepairManager.getCurrentRepair();
        if (currentRepair == null) {
            return false;
        }
        long targetTime = Long.parseLong((String) currentRepair.get("targetTime"));
        int restaurantNumber = Integer.parseInt((String) currentRepair.get("restaurantNumber"));
        String metaItemName = (String) currentRepair.get("metaItemToRepair");
        return PlatformService2.getTimeMillis() > targetTime && this.metaItemEntry.restaurantId == restaurantNumber && this.metaItemEntry.name.equals(metaItemName);
    }

    /**
     * Lowers the level by one without saving it; at 0 it does nothing. Reaching 0 plays idle with
     * no evolution, while any higher level replays its enter animation with isEvolving set, so
     * enter completion finishes the change.
     */
    public void decrementLevel() {
        if (this.currentLevel == 0) {
            return;
        }
        this.currentLevel--;
        setLevelAnimation(this.currentLevel);
        setAnimationIdsForCurrentLevel(this.metaItemEntry.name);
        // The skeleton is reset to its setup pose so no bone state from the previous level's
        // animation carries over.
        this.animation.skeletonBridge.skeleton.setToSetupPose();
        if (this.currentLevel == 0) {
            this.animation.select(this.idleAnimId, true, -1);
        } else {
            this.isEvolving = true;
            this.animation.select(this.enterAnimId, true, 1);
            this.animation.refresh();
            this.animation.refresh();
        }
        metaItemView.onStarAnimStart(this.currentLevel);
        // Shows an attached entity fully if it belongs to the new level and hides it otherwise.
        for (int i = 0; this.attachedObjects != null && i < this.attachedObjects.size(); i++) {
            GameEntity attachedObject = (GameEntity) this.attachedObjects.get(i);
            if (GameUtils.intArrayContains(attachedObject.metaItemLevelToShow, this.currentLevel)) {
                attachedObject.metaItemAlphaMultiplier = 1.0f;
                attachedObject.hiddenByMetaItem = false;
                continue;
            }
            attachedObject.metaItemAlphaMultiplier = 0.0f;
            attachedObject.hiddenByMetaItem = true;
        }
        playMetaItemVFX();
    }

    /**
     * Finishes a construction at once, without waiting for the enter animation to complete. It
     * runs the same steps as the enter-completion branch but takes only the plain evolving path.
     */
    public void updateConstruction() {
        flushPendingRemovals();
        playMetaItemVFX();
        this.animation.select(this.idleAnimId, false, -1);
        this.animation.skeletonBridge.timeScale = 1.0f;
        setDeltaTime(1.0f);

        if (this.isEvolving) {
            this.isEvolving = false;
            this.metaItemView.playStarIdle();
            GameGDX.targetScale = 1.0f;
            GameGDX.overlayAlpha = 1.0f;
            GameMap.getInstance().highlightBuildItem(this.metaItemEntry.name);
            LevelSelectScreen.getInstance().onLevelPopupClosed();
        }
    }

    /**
     * Counts as construction while the enter or exit animation is selected or evolveTimer is still
     * running.
     */
    public boolean isUnderConstruction() {
        return this.animation.currentIndex == this.enterAnimId || this.animation.currentIndex == this.exitAnimId || this.evolveTimer.isRunning();
    }

    /**
     * Only brings back entities flagged hideDuringMetaEvolution that belong to the current level;
     * it also clears their forced hiding.
     */
    public void showEvolutionHiddenObjects() {
        for (int i = 0; this.attachedObjects != null && i < this.attachedObjects.size(); i++) {
            GameEntity attachedObject = (GameEntity) this.attachedObjects.get(i);
            if (GameUtils.intArrayContains(attachedObject.metaItemLevelToShow, this.currentLevel) && attachedObject.hideDuringMetaEvolution) {
                attachedObject.metaItemAlphaMultiplier = 1.0f;
                attachedObject.hiddenByMetaItem = false;
                attachedObject.forceHideByMetaItem = false;
            }
        }
    }

    public Bone getStarBone() {
        return this.starBone;
    }

    public float[] getLevelCoordinates(int levelIndex) {
        // restaurantId is one-based, so 1 is subtracted to index the restaurant list. The value
        // returned is the restaurant's meta upgrade cost multipliers for levelIndex.
        RestaurantConfig restaurant = RestaurantManager.getRestaurant(this.metaItemEntry.restaurantId - 1);
        return restaurant.getMetaUpgradeCostMultipliers(levelIndex);
    }

    /**
     * Gem cost to speed up the next level. It returns 0 when the item is maxed, and 1 when the
     * next level has no positive gem cost or the remaining delivery time is negative. Otherwise
     * the cost is scaled by remaining versus target time, clamped to limits chosen by the last
     * unlocked level, and finally multiplied by globalGemsMultiplier.
     */
    public int getNextLevelReward() {
        if (this.currentLevel >= this.metaItemEntry.levelCount) return 0;
        int currentLevel = this.currentLevel + 1;
        RestaurantConfig restaurant = RestaurantManager.getRestaurant(this.metaItemEntry.restaurantId - 1);
        int speedUpGems = metaItemEntry.getSpeedUpGems(currentLevel);
        if (speedUpGems > 0) {
            long adjustedTargetDeliveryTime = metaItemEntry.getDeliveryTime(currentLevel);
            long remainingTime = DeliveryManager.getRemainingTimeByName(this.metaItemEntry.name);
            if (remainingTime < 0) return 1;
            speedUpGems = UpgradeInfo.computeScaledValue(adjustedTargetDeliveryTime, remainingTime,  speedUpGems);
            int lastUnlockedLevel = LevelManager.getLastUnlockedLevel();
            // The last unlocked level is first held between the restaurant's minLevel and
            // maxLevel, then used to pick the [min, max] pair of cost limits.
            int[] costLimits = restaurant.getSpeedUpCostLimits((int)GameUtils.clamp(restaurant.minLevel, restaurant.maxLevel, lastUnlockedLevel));
            speedUpGems = (int)GameUtils.clamp(costLimits[ 0 ], costLimits[ 1 ], speedUpGems);
        } else return 1;
        // The cast truncates: a clamped value of 37 with a multiplier of 1.5 gives 55.
        return (int)(speedUpGems * GameSettings.globalGemsMultiplier);
    }

    public boolean isMaxed() {
        return this.currentLevel >= this.metaItemEntry.levelCount;
    }

    /**
     * True while a delivery for this item is pending, or once it is finished.
     */
    public boolean isInInventory() {
        if (DeliveryManager.containsName(this.metaItemEntry.name)) return true;
        return DeliveryManager.isFinishedByName(this.metaItemEntry.name);
    }

    /**
     * Picks the first name, in array order, that contains "level" + level, falling back to element
     * 0. The controller is rebuilt only when the path differs from the loaded skeleton, and
     * rebuilding resets the animation state, so callers select an animation afterwards.
     */
    public final void setLevelAnimation(int level) {
        String animName = this.levelAnimNames[0];
        for (int i = 0; i < this.levelAnimNames.length; i++) {
            String tmp = this.levelAnimNames[i];
            if (tmp.contains("level" + level)) {
                animName = tmp;
                break;
            }
        }
        if (this.animation != null && this.animation.skeletonBridge.skeletonPath.equals(animName)) return;
        SkeletonHolder animFile = GameMap.getInstance().getAnimationFile(animName, this.entityMapInfo.mapPath);
        this.animation = new BoneAnimationController(this, animFile);
        // The star bone must be looked up on the new skeleton, because the old bone belongs to the
        // replaced one.
        this.starBone = this.animation.skeletonBridge.skeleton.findBone("star");
        // The view is null while the constructor is still running.
        if (this.metaItemView != null) this.metaItemView.refreshState();
    }

    public void sendFinishedAnalytics() {
        // Any exception while building or sending the event is printed and swallowed, so a failed
        // analytics call cannot stop the upgrade.
        try {
            ObjectMap data = new ObjectMap();
            data.put("metaName", this.metaItemName);
            data.put("metaLevel", this.currentLevel);
            data.put("level", "" + LevelInfo.buildLevelId());
            data.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            // Logs currentLevel, which upgradeLevel has already raised before calling here.
            Analytics.logEvent("Meta_Finished", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event fields as sendFinishedAnalytics, but the level comes from the caller's rank.
     */
    public void sendUpgradeAnalytics(int rank) {
        try {
            ObjectMap data = new ObjectMap();
            data.put("metaName", this.metaItemName);
            data.put("metaLevel", rank);
            data.put("level", "" + LevelInfo.buildLevelId());
            data.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            Analytics.logEvent("Meta_Upgrade", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * trackIndex is compared with the hashed animation ids, so it identifies which animation
     * finished.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == this.exitAnimId) {
            // When a level is waiting, its skeleton and ids are loaded and playback slows to
            // resumeTimeScale; currentLevel itself is not changed here.
            if (this.pendingLevel != -1) {
                setLevelAnimation(this.pendingLevel);
                setAnimationIdsForLevel(this.pendingLevel, this.metaItemEntry.name);
                this.pendingLevel = -1;
                this.animation.skeletonBridge.timeScale = this.resumeTimeScale;
            } else {
                setLevelAnimation(this.currentLevel);
                setAnimationIdsForCurrentLevel(this.metaItemEntry.name);
            }
            // Hides the next three frames so the freshly swapped skeleton is not drawn before its
            // enter pose has been applied.
            this.paintDelayFrames = 3;
            this.animation.select(this.enterAnimId, true, 1);
            this.animation.refresh();
            this.animation.refresh();
            this.animation.refresh();
            this.animation.refresh();
            // The timer is stopped before applyLevelDelay restarts it, so only one vibration delay
            // is ever pending.
            this.levelTimer.stopTimer();
            applyLevelDelay();
            // The enter animation's speed comes from the entry's speed-up value for currentLevel;
            // enter completion sets it back to 1.
            setDeltaTime(this.metaItemEntry.getAnimationSpeedUp(this.currentLevel));
            LevelSelectScreen.getInstance().adManager.setMetaEvolvePending(true);
            return;
        }

        if (trackIndex == this.enterAnimId) {
            // Enter completion: one queued removal is freed, attachments are updated for the
            // level, and idle plays at normal speed.
            flushPendingRemovals();
            playMetaItemVFX();
            this.animation.select(this.idleAnimId, false, -1);
            this.animation.skeletonBridge.timeScale = 1.0f;
            setDeltaTime(1.0f);

            // A camera-focus enter has priority over the evolving branch; if both are set,
            // isEvolving stays true until a later enter completion or updateConstruction.
            if (this.isCameraFocusPending) {
                this.isCameraFocusPending = false;
                LevelSelectScreen.getInstance().runTask("activateCamNode-defaultCamNode");
                LevelSelectScreen.getInstance().runTask("customTask-updateMetaItemHide_" + metaItemEntry.name);
                GameGDX.targetScale = 1.0f;
                GameGDX.overlayAlpha = 1.0f;
            } else if (this.isEvolving) {
                this.isEvolving = false;
                if (this.isFinalStage) {
                    this.isFinalStage = false;
                    this.metaItemView.playStarEntry();
                    GameGDX.targetScale = 1.0f;
                    GameGDX.overlayAlpha = 1.0f;
                    LevelSelectScreen.getInstance().clearPendingView();
                    LevelSelectScreen.getInstance().runTask("customTask-updateMetaItemHide_" + metaItemEntry.name);
                    LevelSelectScreen.getInstance().onLevelPopupClosed();
                } else {
                    this.metaItemView.playStarIdle();
                    // Camera and flying-star tasks run only when the item belongs to a camera
                    // node.
                    if (this.parentTarget != null) {
                        LevelSelectScreen.getInstance().runTask("activateCamNode-defaultCamNode");
                        LevelSelectScreen.getInstance().runTask("customTask-updateMetaItemHide_" + metaItemEntry.name);
                        LevelSelectScreen.getInstance().runTask("setFlyingVfx-star" + this.metaItemName);
                        LevelSelectScreen.getInstance().onLevelPopupClosed();
                    }
                }
                // After an evolution, if every level is complete and no other entity was
                // activated, the game moves on to the next restaurant screen.
                if (LevelSelectScreen.allLevelsCompleted() && !GameMap.getInstance().activateReadyEntity()) {
                    navigateAfterRestaurant();
                }
            }
        }
    }

    public void triggerEvolveEvent() {
        // Ignored while the exit animation plays; otherwise it queues a task named after this
        // item, but only while the item is evolving.
        if (this.animation.currentIndex == this.exitAnimId) return;
        if (this.isEvolving) {
            LevelSelectScreen.getInstance().adManager.addTask("evolveMetaItem-" + this.metaItemEntry.name);
            LevelSelectScreen.getInstance().adManager.started = true;
        }
    }

    public void paintTop(PolygonSpriteBatch spriteBatch, Vector32 parentWorldPos) {
        GameMap gameMap = GameMap.getInstance();
        // The button is hidden while map interaction is locked or the item is evolving, unless the
        // view's tutorial is done.
        if (gameMap != null && gameMap.isInteractionLocked() && !this.metaItemView.isTutorialDone()) {
            return;
        }
        if (this.isEvolving && !this.metaItemView.isTutorialDone()) {
            return;
        }
        this.metaItemView.render(spriteBatch, parentWorldPos);
        if (GameSettings.debugMode) {
            this.metaItemView.drawIcons(spriteBatch, parentWorldPos);
        }
    }

    public void paintBase(PolygonSpriteBatch spriteBatch, Vector32 parentWorldPos) {
        // Only the repair smoke is drawn here, and only while it exists.
        if (this.overlayImage != null) {
            SpineAnimationPlayer.drawLayer(spriteBatch, this.overlayImage.skeleton, parentWorldPos);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 parentWorldPos) {
        // Skips drawing for a few frames right after the skeleton was swapped
        if (this.paintDelayFrames > 0) {
            // With the value 3 set on exit completion, exactly three paint calls are skipped.
            this.paintDelayFrames--;
        } else {
            SpineAnimationPlayer.drawLayer(spriteBatch, this.animation.skeletonBridge.skeleton, parentWorldPos);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector32 parentWorldPos) {
    }

    /** The item's repair is due: smoke shows over it and its button becomes the repair button. */
    public void applyQueuedUpgrade() {
        this.overlayImage = new SpineAnimationPlayer(this.metaItemView, GameAssets.vfxSkeleton);
        // Its position follows the view's anchor bone each frame in update.
        this.overlayImage.setAnimationLooping(smokeAnimId, true);
        this.metaItemView.updateHidden();
        this.metaItemView.resetBuildButton();
    }

    /**
     * First hides every attachment flagged hideDuringMetaEvolution, passing force on as
     * forceHideByMetaItem. A level outside 1..levelCount, or restoreHiddenObjects, switches the
     * skeleton at once to idle. Otherwise the level waits in pendingLevel for delay. With
     * levelCount 5: level 0 or 6 switches at once, and level 3 with delay 0.5 waits. Neither path
     * changes currentLevel.
     */
    public void changeLevelAnimated(int level, float delay, boolean restoreHiddenObjects, boolean force) {
        for (int i = 0; this.attachedObjects != null && i < this.attachedObjects.size(); i++) {
            GameEntity attachedObject = (GameEntity) this.attachedObjects.get(i);
            if (attachedObject.hideDuringMetaEvolution) {
                attachedObject.metaItemAlphaMultiplier = 0.0f;
                attachedObject.hiddenByMetaItem = true;
                attachedObject.forceHideByMetaItem = force;
            }
        }
        if (level <= 0 || level > this.metaItemEntry.levelCount || restoreHiddenObjects) {
            this.evolveTimer.stopTimer();
            setLevelAnimation(level);
            setAnimationIdsForLevel(level, this.metaItemEntry.name);
            this.pendingLevel = -1;
            this.animation.select(this.idleAnimId, true, -1);
        } else {
            this.evolveTimer.setTotal(delay);
            this.pendingLevel = level;
            this.evolveTimer.start();
        }
    }

    public final int getSavedLevel() {
        // Returns 0 when nothing was saved; a stored value that is not numeric makes parseInt
        // throw.
        String levelStr = PreferencesStore.getString(this.metaItemEntry.getStorageKey(), "0");
        return Integer.parseInt(levelStr);
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {
    }

    /**
     * Removes at most one queued entity per call: it is released from the pool tracker,
     * deallocated, then dropped from the front of the list.
     */
    public void flushPendingRemovals() {
        if (this.pendingRemovals.size() > 0) {
            Object removable = this.pendingRemovals.get(0);
            PoolObjectTracker.release(removable);
            ((GameEntity) removable)._deallocateClass();
            this.pendingRemovals.removeIndex(0);
        } else {
            this.pendingRemovals.clear();
        }
    }

    /**
     * Plays VFX only on attachments for the current level. Unlike the other visibility loops, it
     * does not set their alpha back to 1 and only hides the rest.
     */
    @Override
    public void playMetaItemVFX() {
        super.playMetaItemVFX();
        for (int i = 0; this.attachedObjects != null && i < this.attachedObjects.size(); i++) {
            GameEntity attachedObject = (GameEntity) this.attachedObjects.get(i);
            if (GameUtils.intArrayContains(attachedObject.metaItemLevelToShow, this.currentLevel)) {
                attachedObject.playMetaItemVFX();
                attachedObject.hiddenByMetaItem = false;
                continue;
            }
            attachedObject.metaItemAlphaMultiplier = 0.0f;
            attachedObject.hiddenByMetaItem = true;
        }
    }

    @Override
    public void update() {
        // A fired level timer gives the delayed vibration scheduled by applyLevelDelay.
        if (this.levelTimer.tickOnce()) {
            this.levelTimer.stopTimer();
            PlatformService2.vibrate(idleSoundId);
        }
        if (this.evolveTimer.isRunning()) {
            // When the delay runs out, a camera-focus change goes straight to enter; any other
            // change plays exit first, and exit completion then loads pendingLevel.
            if (this.evolveTimer.tickOnce()) {
                this.levelTimer.stopTimer();
                if (this.isCameraFocusPending) {
                    this.animation.select(this.enterAnimId, true, 1);
                } else {
                    this.animation.select(this.exitAnimId, true, 1);
                }

                this.evolveTimer.setTotal(0.0f);
                this.evolveTimer.stopTimer();
            }
        }

        // postEvolveTimer only advances while no restaurant view is stacked, so popups hold back
        // the exit animation.
        if (hasNoPendingRestaurantTasks()) {
            if (this.postEvolveTimer.tickOnce()) {
                this.postEvolveTimer.stopTimer();
                this.levelTimer.stopTimer();
                this.animation.select(this.exitAnimId, true, 1);
                CameraNode parent = this.parentTarget;
                // Scale and overlay are zeroed, and the item's camera node is attached to the
                // active node.
                if (parent != null) {
                    GameGDX.targetScale = 0.0f;
                    GameGDX.overlayAlpha = 0.0f;
                    parent.attachTo(CameraController.getCurrentNode());
                }
            }
        }
        if (this.pendingRemovals.size() == 0) {
            // The return value of hasMatch is not used here.
            DeliveryManager.hasMatch(this.metaItemEntry);
        }

        // The smoke follows the view's anchor bone before it advances its own animation.
        if (this.overlayImage != null) {
            this.overlayImage.skeleton.setX(this.metaItemView.anchorBone.getWorldX());
            this.overlayImage.skeleton.setY(this.metaItemView.anchorBone.getWorldY());
            this.overlayImage.update();
        }

        // The root bone takes the entity's horizontal scale each frame so the skeleton matches the
        // entity's scaling.
        this.animation.skeletonBridge.skeleton.getRootBone().setScale(this.getScaleX());
        this.animation.refresh();
        this.metaItemView.updateButtons();
    }

    @Override
    public boolean isCollisionWithPoint(float screenX, float screenY) {
        // Hits are tested against the view's button area, not the skeleton.
        return metaItemView.hitTest(screenX, screenY);
    }

    public final boolean hasNoPendingRestaurantTasks() {
        // False while viewStack is null, so the postEvolveTimer in update does not advance then.
        return LevelSelectScreen.getInstance().viewStack != null && LevelSelectScreen.getInstance().viewStack.size() == 0;
    }

    @Override
    public void updateObjectBounds() {
        // The entity's bounds copy the view's hit area so that picking and hit testing agree.
        left = metaItemView.hitArea.getLeft();
        right = metaItemView.hitArea.getRight();
        top = metaItemView.hitArea.getTop();
        bottom = metaItemView.hitArea.getBottom();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return true;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // belongsTo is a comma-separated list of camera node names; the last one found wins, so
        // for "a,b" with both found parentTarget is b.
        String belongsTo = (String) this.entityMapInfo.attributes.get("belongsTo");
        if (belongsTo != null) {
            String[] names = belongsTo.split(",");
            for (int i = 0; i < names.length; i++) {
                CameraNode node = CameraController.findNode(names[i]);
                if (node != null) this.parentTarget = node;
            }
        }
        // Images whose key contains both the item name and "level" fill levelBitmaps from slot 1
        // in the order keyArray returns them; the number in the key is not read, and extras beyond
        // levelCount are ignored. Each matching entity must be an ImageEntity for the cast to
        // succeed.
        Object[] keys = GameMap.namedEntities.keyArray();
        int imgIndex = 1;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i].toString();
            if (key.contains(this.metaItemName) && key.contains("level")) {
                ImageEntity entry = (ImageEntity) GameMap.namedEntities.get(key);
                if (imgIndex < this.levelBitmaps.length) {
                    this.levelBitmaps[imgIndex] = entry.image;
                    imgIndex++;
                }
            }
        }
        if (this.metaItemEntry.requiredItem != null) {
            // Links the item that must be built before this one, by its required-item name.
            this.parentItem = GameMap.getInstance().findBuildItem(this.metaItemEntry.requiredItem);
        }
        if (this.overlayImage != null) {
            DebugManager.logInfo("asd");
        }
        LevelSelectScreen.setHighestRank(this.metaItemEntry.levelCount);
        // Run last, after the images and links above are set up.
        this.metaItemView.computeBounds();
    }

    @Override
    public void onClick(float screenX, float screenY) {
        this.onClick(screenX, screenY, false);
    }

    @Override
    public void onClick(float screenX, float screenY, boolean force) {
        super.onClick(screenX, screenY);
        // Taps are ignored while the map is zoomed out below 0.9 scale unless forced, and during
        // construction until the tutorial is done.
        if (GameGDX.instance.smoothedScale < 0.9f && !force) return;
        if (isUnderConstruction() && !this.metaItemView.isTutorialDone()) return;
        if (this.metaItemView.hitTest(screenX, screenY)) {
            this.metaItemView.onTouch(screenX, screenY);
        }
    }

    public void resetVisibilityForEvolution() {
        // Starts the countdown that update turns into an exit animation, and hides attachments
        // flagged for evolution.
        this.postEvolveTimer.start();
        for (int i = 0; this.attachedObjects != null && i < this.attachedObjects.size(); i++) {
            GameEntity attachedObject = (GameEntity) this.attachedObjects.get(i);
            if (attachedObject.hideDuringMetaEvolution) {
                attachedObject.metaItemAlphaMultiplier = 0.0f;
                attachedObject.hiddenByMetaItem = true;
            }
        }
    }

    public final void saveCurrentLevel() {
        // Stored as a decimal string under the entry's storage key, the same key getSavedLevel
        // reads.
        PreferencesStore.putString(this.metaItemEntry.getStorageKey(), this.currentLevel + "");
    }

    public void requestCameraFocus() {
        this.isCameraFocusPending = true;
    }

    /**
     * Raises and saves the level, capped at levelCount, without changing the skeleton. isEvolving
     * lets a later enter completion finish the visuals. The analytics event records the new level.
     * When every level is completed, restaurant progress advances as well.
     */
    public void upgradeLevel() {
        LevelSelectScreen.getInstance().boosterEnabled = true;
        this.currentLevel++;
        if (this.currentLevel > this.metaItemEntry.levelCount) {
            this.currentLevel = this.metaItemEntry.levelCount;
        }
        saveCurrentLevel();
        this.isEvolving = true;
        flushPendingRemovals();
        sendFinishedAnalytics();
        if (LevelSelectScreen.allLevelsCompleted()) {
            updateCurrentRestaurant();
        }
    }

    /**
     * Raises and saves the level at once, with no exit or enter animation; at levelCount it does
     * nothing. The skeleton is reset to setup pose and idles, and attachments are shown or hidden
     * for the new level.
     */
    public void incrementLevel() {
        if (this.currentLevel == this.metaItemEntry.levelCount) {
            return;
        }
        this.currentLevel++;
        if (this.currentLevel > this.metaItemEntry.levelCount) {
            this.currentLevel = this.metaItemEntry.levelCount;
        }
        saveCurrentLevel();
        this.isEvolving = false;
        setLevelAnimation(this.currentLevel);
        setAnimationIdsForCurrentLevel(this.metaItemEntry.name);
        this.animation.skeletonBridge.skeleton.setToSetupPose();
        this.animation.select(this.idleAnimId, true, -1);
        metaItemView.onStarAnimEnd(this.currentLevel);
        for (int i = 0; this.attachedObjects != null && i < this.attachedObjects.size(); i++) {
            GameEntity attachedObject = (GameEntity) this.attachedObjects.get(i);
            if (GameUtils.intArrayContains(attachedObject.metaItemLevelToShow, this.currentLevel)) {
                attachedObject.metaItemAlphaMultiplier = 1.0f;
                attachedObject.hiddenByMetaItem = false;
                continue;
            }
            attachedObject.metaItemAlphaMultiplier = 0.0f;
            attachedObject.hiddenByMetaItem = true;
        }
        playMetaItemVFX();
    }

    /**
     * Same hashes as setAnimationIdsForCurrentLevel, but for any level, e.g. the pendingLevel
     * whose skeleton was just loaded.
     */
    public final void setAnimationIdsForLevel(int level, String name) {
        this.enterAnimId = PlatformService2.hashString("level" + level + "_" + name + "_enter");
        this.exitAnimId = PlatformService2.hashString("level" + level + "_" + name + "_exit");
        this.idleAnimId = PlatformService2.hashString("level" + level + "_" + name + "_idle");
    }

    public final void setAnimationIdsForCurrentLevel(String name2) {
        this.enterAnimId = PlatformService2.hashString("level" + this.currentLevel + "_" + name2 + "_enter");
        this.exitAnimId = PlatformService2.hashString("level" + this.currentLevel + "_" + name2 + "_exit");
        this.idleAnimId = PlatformService2.hashString("level" + this.currentLevel + "_" + name2 + "_idle");
    }

    @Override
    public void onAwake() {
        super.onAwake();
        for (int i = 0; this.attachedObjects != null && i < this.attachedObjects.size(); i++) {
            GameEntity attachedObject = (GameEntity) this.attachedObjects.get(i);
            if (GameUtils.intArrayContains(attachedObject.metaItemLevelToShow, this.currentLevel)) {
                attachedObject.metaItemAlphaMultiplier = 1.0f;
                attachedObject.hiddenByMetaItem = false;
                continue;
            }
            attachedObject.metaItemAlphaMultiplier = 0.0f;
            attachedObject.hiddenByMetaItem = true;
        }
    }

    /**
     * Skipped entirely when effects are skipped. vibrationDelays is indexed by currentLevel - 1,
     * so level 1 reads element 0 and currentLevel must be at least 1. A zero delay vibrates at
     * once; any other delay starts levelTimer, and update vibrates when it fires.
     */
    public final void applyLevelDelay() {
        if (LevelSelectScreen.isSkippingEffects) {
            return;
        }
        float vibrationDelay = this.metaItemEntry.vibrationDelays[this.currentLevel - 1];
        if (vibrationDelay == 0.0f) {
            PlatformService2.vibrate(idleSoundId);
        } else {
            this.levelTimer.restartWithDuration(vibrationDelay);
            this.levelTimer.start();
        }
    }
}
