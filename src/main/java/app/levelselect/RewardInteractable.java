/*
 * A map object that grants a booster once tapped and its level condition holds. The name
 * "interactableObject.N" picks one of six booster names, whose unlock level and required progress
 * come from LevelSelectScreen.boosterUnlockLevels as "level-progress". It stays inert, with no
 * update, paint, hit test or click, until setActive(true). A tap from idle hides the button,
 * registers with LevelSelectScreen and plays press; when press ends, canUnlock chooses between
 * exit, which grants the booster and saves the unlock level, and returning to idle. Finishing exit
 * deactivates it and clears tutorial flags.
 */
package app.levelselect;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * Object on the map where the player unlocks a booster.
 */
public class RewardInteractable extends AnimatedGameObject {
    public static final int idleAnimId = PlatformService2.hashString("interactable_idle");
    public static final int pressAnimId = PlatformService2.hashString("interactable_press");
    public static final int exitAnimId = PlatformService2.hashString("interactable_exit");

    /**
     * Static and shared by every instance, mirroring the preference "lastSavedRewardOnLevel",
     * default "0".
     */
    public static int lastSavedReward;
    public int rewardId;
    public boolean active;
    public String powerUpName;
    public String levelLabel;
    public int unlockLevel;
    public int requiredProgress;
    /**
     * Number of boosters granted by submitReward.
     */
    public int defaultValue = 2;
    public Bone iconBone;
    public BoosterWidget button;

    public RewardInteractable(int objId, MapObjectData data) {
        super(objId, data);
        GameAssets.loadGrandpaSkeleton();
        clickPriority = 3;
        // "interactableObject.3" gives 3, which loadPowerUp maps to "helpingHand".
        rewardId = Integer.parseInt(data.name.replace("interactableObject.", ""));
        loadRewardFromSave();
        loadPowerUp();
        animation = new BoneAnimationController(this, GameAssets.grandpaSkeleton);
        collision = new AnimatorImpl(animation.skeletonBridge.skeleton);
        animation.select(idleAnimId, true, -1);
        active = false;
        isClickable = true;
        iconBone = animation.skeletonBridge.skeleton.findBone("icon");
        // The booster button follows the icon bone at 1.3 times its scale.
        button = new BoosterWidget(powerUpName, iconBone, iconBone.getScaleX() * 1.3f);
        button.hidden = false;
        animation.refresh();
        animation.refresh();
    }

    public static void loadRewardFromSave() {
        String saved = PreferencesStore.getString("lastSavedRewardOnLevel", "0");
        lastSavedReward = Integer.parseInt(saved);
    }

    public static int getLastSavedReward() {
        return lastSavedReward;
    }

    public static void saveLastSavedReward(int levelId) {
        lastSavedReward = levelId;
        PreferencesStore.putString("lastSavedRewardOnLevel", levelId + "");
    }

    public void unlockButton() {
        button.hidden = false;
    }

    public final void submitReward() {
        // Only one unlock level is remembered across all instances; if it equals this one, nothing
        // is granted.
        if (getLastSavedReward() == unlockLevel) {
            return;
        }
        PlayerSettings.addBooster(powerUpName, defaultValue);
    }

    public final boolean canUnlock() {
        // Unlockable once the level is reached and its stars plus one meet the required progress
        int completedLevel = unlockLevel;
        int starsEarned = LevelManager.getLevelStars(completedLevel);
        // With requiredProgress 3, two earned stars give 3 ≥ 3, so the condition holds.
        boolean rewardComplete = starsEarned + 1 >= requiredProgress;
        if (GameSettings.isMetaUser) {
            return LevelManager.getLastUnlockedLevel() >= completedLevel && rewardComplete;
        }
        // Non-meta users also need the next restaurant level to lie above the unlock level.
        return LevelManager.getLastUnlockedLevel() >= completedLevel
                && rewardComplete
                && RestaurantManager.getNextRestaurantLevel() > completedLevel;
    }

    public void setActive(boolean state) {
        active = state;
    }

    public final void loadPowerUp() {
        // An id outside 1 to 6 leaves powerUpName unchanged, null on first call.
        switch (rewardId) {
            case 1:
                powerUpName = "doubleProfit";
                break;
            case 2:
                powerUpName = "superCooker";
                break;
            case 3:
                powerUpName = "helpingHand";
                break;
            case 4:
                powerUpName = "pudding";
                break;
            case 5:
                powerUpName = "instantCook";
                break;
            case 6:
                powerUpName = "comboExtender";
                break;
        }
        levelLabel = (String) LevelSelectScreen.boosterUnlockLevels.get(powerUpName);
        // "12-3" gives unlock level 12 and progress 3; a value without "-" makes parts[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] parts = levelLabel.split("-");
        unlockLevel = Integer.parseInt(parts[0]);
        requiredProgress = Integer.parseInt(parts[1]);
        if (!GameSettings.isMetaUser) {
            return;
        }
        // Meta users see a running win count: 30 wins before this restaurant, level index 5 and 2
        // wins here give "33".
        RestaurantConfig restaurant = LevelSelectScreen.getInstance().currentRestaurant;
        int levelIndex = LevelSelectScreen.getLevelIndex(restaurant, unlockLevel, requiredProgress);
        int winsInRestaurant = PlayerSettings.getMetaWins(restaurant.getRestaurantIndex());
        int levelOffset = levelIndex - winsInRestaurant;
        int totalBeforeRestaurant = PlayerSettings.sumMetaWinsUpTo(restaurant.getRestaurantIndex() - 1);
        levelLabel = "" + (totalBeforeRestaurant + levelOffset);
    }

    @Override
    public void update() {
        if (!active) {
            return;
        }
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX());
        animation.refresh();
        collision.update();
        button.updateSkeleton();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector32 cameraPosition) {
        if (!active) {
            return;
        }
        SpineAnimationPlayer.drawLayer(g, animation.skeletonBridge.skeleton, cameraPosition);
        // Collision is painted with a zero offset, unlike the skeleton.
        collision.paint(g, Vector32.ZERO);
        // The level text shows only while the button is hidden and unlocking is not yet possible.
        if (button.hidden && !canUnlock()) {
            String display = GameSettings.isMetaUser ? "LVL " + levelLabel : "LEVEL " + levelLabel;
            GameSettings.brownFont.drawCentered(g, display, iconBone.getWorldX() - cameraPosition.x, iconBone.getWorldY() - cameraPosition.y, iconBone.getScaleX());
        } else {
            button.drawAt(g, cameraPosition);
        }
    }

    @Override
    public boolean isCollisionWithPoint(float x, float y) {
        if (!active) {
            return false;
        }
        return super.isCollisionWithPoint(x, y);
    }

    @Override
    public void onClick(float x, float y) {
        if (!active) {
            return;
        }
        // Taps count only from idle, so taps during press or exit are ignored.
        boolean idleState = animation.rows == idleAnimId;
        if (idleState && !button.hidden) {
            button.hidden = true;
            // Registered here and cleared with null after a successful unlock.
            LevelSelectScreen.setCallback(this);
        }
        if (idleState) {
            animation.select(pressAnimId, false, 1);
        }
    }

    @Override
    public void animationStateComplete(int completedAnim) {
        if (completedAnim == pressAnimId) {
            if (canUnlock()) {
                animation.select(exitAnimId, false, 1);
                // submitReward runs before saving, so its check compares against the previous
                // saved level.
                submitReward();
                saveLastSavedReward(unlockLevel);
                LevelSelectScreen.setCallback(null);
            } else {
                animation.select(idleAnimId, true, -1);
            }
        }
        if (completedAnim == exitAnimId) {
            // Deactivating stops update, paint and hit testing from here on.
            active = false;
            LevelSelectScreen.clearTutorialFlags();
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void animationEvent(int trackIndex, float eventTime, String eventLabel) {
    }
}
