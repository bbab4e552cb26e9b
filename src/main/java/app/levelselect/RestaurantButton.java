/*
 * Shows one restaurant on the level-select map as a Spine object, plus a progress badge skeleton
 * placed on one of its bones. The restaurant index comes from the map object's name and selects
 * data from RestaurantManager and the idle, unlock and press animation ids. A click from idle
 * plays a one-shot pressed state on the badge. animationStateComplete receives completions from
 * both skeletons and turns each finished animation into an action: opening the restaurant list, an
 * upgrade shop view or a popup. onUnlockComplete plays the unlock animation, and its completion
 * rebuilds the badge and refreshes the level nodes.
 */
package app.levelselect;

import com.taltavik.gamemanager.Vector32;
import app.collections.PlatformService2;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantManager;
import app.screens.UpgradeShopScreen;
import app.shop.KitchenUpgradeListScreen;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class RestaurantButton extends AnimatedGameObject {

    public boolean showUpgradeButton;
    public SpineAnimationPlayer progressAnimator;
    public Bone levelBone;
    public int cost;
    public static final int progressId = PlatformService2.hashString("restaurantProgress");
    public static final int progressPressedId = PlatformService2.hashString("restaurantProgressPressed");
    public static final int upgradeId = PlatformService2.hashString("restaurantUpgrade");
    public static final int upgradePressedId = PlatformService2.hashString("restaurantUpgradePressed");
    public static final int upgradeMaxId = PlatformService2.hashString("restaurantUpgradeMax");
    public static final int upgradeMaxPressedId = PlatformService2.hashString("restaurantUpgradeMaxPressed");
    public int idleAnimation, unlockAnimation, pressAnimation;

    public int index;
    public boolean unlocked;
    public boolean maxed;
    public int slotCount;

    public Bone progressBone;

    public RestaurantButton(int i, MapObjectData mapObjectData) {
        super(i, mapObjectData);
        this.animation = new BoneAnimationController(this, GameAssets.viewLevelSelectSkeleton);
        PlayerSettings.loadTotalKeys();

        this.collision = new AnimatorImpl(this.animation.skeletonBridge.skeleton);
        this.name = mapObjectData.name;
        this.isClickable = true;

        // A name such as "restaurant.3" gives index 2; any other format makes parseInt throw.
        this.index = Integer.parseInt(this.name.replace("restaurant.", "")) - 1;
        loadData();
        loadAnimationIds();
        this.animation.setAnimation(this.idleAnimation, false, -1);
        // setupProgressBar below replaces this with the "restaurantProgressBone".
        this.progressBone = this.animation.skeletonBridge.skeleton.findBone("root");
        setupProgressBar();
    }

    private void loadAnimationIds() {
        idleAnimation = PlatformService2.hashString(RestaurantManager.getRestaurant(index).idPrefix + "_idle");
        unlockAnimation = PlatformService2.hashString(RestaurantManager.getRestaurant(index).idPrefix + "_unlock");
        pressAnimation = PlatformService2.hashString(RestaurantManager.getRestaurant(index).idPrefix + "_press");
    }

    public void loadData() {
        unlocked = RestaurantManager.isUnlocked(RestaurantManager.getRestaurant(index));
        // minLevel is stored as cost and drives the key counter in paint.
        cost = RestaurantManager.getRestaurant(index).minLevel;
        slotCount = RestaurantManager.getRestaurant(index).maxLevel;
        animation.update();
        animation.update();
    }

    public final void setupProgressBar() {
        // Each call creates a new badge player, so after an unlock the badge is rebuilt from
        // scratch.
        progressAnimator = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        progressBone = animation.skeletonBridge.skeleton.findBone("restaurantProgressBone");
        progressAnimator.skeleton.setPosition(progressBone.getWorldX(), progressBone.getWorldY());
        showUpgradeButton = LevelSelectScreen.isFeatureUnlocked("upgradeButton");
        maxed = false;
        // The badge depends on state. A locked restaurant shows progress. An unlocked one shows
        // upgrade, or the max badge when KitchenUpgradeListScreen reports maxLevel as fully
        // unlocked.
        if (unlocked) {
            if (KitchenUpgradeListScreen.isFullyUnlocked(RestaurantManager.getRestaurant(this.index).maxLevel)) {
                progressAnimator.setAnimationLooping(upgradeMaxId, true);
                maxed = true;
            } else {
                progressAnimator.setAnimationLooping(upgradeId, true);
            }
        } else {
            progressAnimator.setAnimationLooping(progressId, true);
        }
        levelBone = progressAnimator.skeleton.findBone("level");
    }

    public void onUnlockComplete() {
        loadAnimationIds();
        animation.setAnimation(unlockAnimation, true, 1);
        // The badge stays hidden during the unlock animation, and that animation's completion
        // shows it again.
        showUpgradeButton = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int animId) {
        if (animId == upgradeMaxPressedId) {
            // The pressed badge opens the restaurant list (locked, current and completed areas).
            int popupId = LevelSelectScreen.popupId;
            LevelSelectScreen.getInstance().openPopup(LevelSelectScreen.getInstance().restaurantSelectScreen);
        } else if (animId == unlockAnimation) {
            // After unlocking, the unlock state is read again and the badge rebuilt, so it
            // switches from progress to upgrade.
            animation.setAnimation(idleAnimation, true, -1);
            unlocked = RestaurantManager.isUnlocked(RestaurantManager.getRestaurant(index));
            setupProgressBar();
            LevelSelectScreen.getInstance().refreshLevelNodes();
            showUpgradeButton = true;
        } else if (animId == pressAnimation) {
            DebugManager.logInfo("Restaurant Number ================= " + (this.index + 1));
            // The plain restaurant press opens the popup with null.
            LevelSelectScreen.getInstance().openPopup(null);
        } else if (animId == progressPressedId) {
            // The pressed badge opens the restaurant list (locked, current and completed areas).
            int popupId = LevelSelectScreen.popupId;
            LevelSelectScreen.getInstance().openPopup(LevelSelectScreen.getInstance().restaurantSelectScreen);
        } else if (animId == upgradePressedId) {
            // The selected restaurant is handed to UpgradeShopScreen, and its screen ids are reset
            // to -1 before the view changes.
            UpgradeShopScreen.soundBank = RestaurantManager.getRestaurant(this.index);
            UpgradeShopScreen.currentScreenId = -1;
            UpgradeShopScreen.previousScreenId = -1;
            GameSettings.changeViewInternal(510);
        }
    }

    @Override
    public void onClick(float v, float v1) {
        // Clicks act only while animation.rows equals the idle id. Max takes precedence over
        // upgrade, and upgrade needs both unlocked and showUpgradeButton; every other case plays
        // the progress press.
        if (animation.rows == idleAnimation) {
            DebugManager.logInfo("restaurant Number ================= " + (this.index + 1));
            if (maxed) {
                progressAnimator.setAnimationLooping(upgradeMaxPressedId, false);
            } else if (unlocked && showUpgradeButton) {
                progressAnimator.setAnimationLooping(upgradePressedId, false);
            } else {
                progressAnimator.setAnimationLooping(progressPressedId, false);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 g) {
        SpineAnimationPlayer.drawLayer(polygonSpriteBatch, this.animation.skeletonBridge.skeleton, g);
        this.collision.paint(polygonSpriteBatch, g);
        // The badge is drawn, and updated in update, only while showUpgradeButton is true.
        if (showUpgradeButton) {
            SpineAnimationPlayer.drawLayer(polygonSpriteBatch, progressAnimator.skeleton, g);
            if (!unlocked) {
                // Shows keys owned against cost minus one, so 3 keys with a minLevel of 5 reads
                // "3/4". The offset g is subtracted from the bone's world coordinates to match the
                // layer drawing.
                String keysOwned = PlayerSettings.getTotalKeys() + "/" + (cost - 1);
                GameSettings.brownFont.drawScaled(polygonSpriteBatch, keysOwned, levelBone.getWorldX() - g.x, levelBone.getWorldY() - g.y, levelBone.getScaleX());
            }
        }
        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(polygonSpriteBatch, PlatformService2.getCachedString(animation.rows),
                    position.x - g.x + 300, position.y - g.y + 300);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // The root scale follows the object's scale before the skeleton advances, so the hit box
        // and the progress bone move with it.
        this.animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX());
        this.animation.update();
        this.collision.update();
        if(showUpgradeButton){
            // The badge is moved to the progress bone after the main skeleton updates each frame,
            // so it tracks any animated movement of that bone.
            progressAnimator.skeleton.setPosition(progressBone.getWorldX(), progressBone.getWorldY());
            progressAnimator.update();
        }
    }
}
