/*
 * Shows the post-level unlock overlay on top of gameplay, in one of two modes chosen in onResume.
 * When a restaurant id is stored under the showRestaurantUnlockScreen preference, a single
 * restaurant card with its icon plays newRestaurantAnim. Otherwise each newly available top-level,
 * non-cook food container gets its own animated card in a row while foodUnlock1 plays. The static
 * helpers let callers decide beforehand whether the screen is needed. initSkeletons must run
 * before onResume, updateScreen or drawOverlay, since skeleton is assigned only there.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import food.FoodContainer;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import game.hud.GameHud;

public class RestaurantUnlockScreen extends GameScreen {

    public Bone restaurantCardBone;
    public Bitmap unlockIcon;
    public ObjectArrayList unlockItems;
    public SpineAnimationPlayer skeleton;
    /**
     * Hashed names matched against the ids passed to onAnimationComplete.
     */
    public static int newRestaurantAnimId = PlatformService2.hashString("newRestaurantAnim");
    public static int foodUnlockAnimId = PlatformService2.hashString("foodUnlock1");


    public RestaurantUnlockScreen(int x, BaseGameView y) {
        super(x, y, "ScreenNewContentUnlocked");
    }

    // Top-level food containers newly available at the current level, excluding cooks
    public static ObjectArrayList getUnlockedRestaurants() {
        ObjectArrayList restaurants = new ObjectArrayList();
        ObjectArrayList list = LevelManager.getCurrentLevel().getNewContentNames();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FoodContainer obj = FoodContainer.findContainerByName((String) list.get(i));
                if (obj.parentContainer == null && !obj.containerInfo.tapAction.equals("cook")) {
                    restaurants.add(obj);
                }
            }
        }
        return restaurants;
    }

    /**
     * -1 is the default when the preference is missing and means no restaurant unlock is pending.
     * Any other value selects the single-restaurant mode in onResume.
     */
    public static int getUnlockScreenId() {
        return Integer.parseInt(PreferencesStore.getString("showRestaurantUnlockScreen", "-1"));
    }

    /**
     * A stored restaurant id alone is enough. Without one, the screen is still needed when
     * hasNewRestaurantToUnlock finds new food items.
     */
    public static boolean shouldShowUnlockScreen() {
        if (getUnlockScreenId() == -1) {
            if (hasNewRestaurantToUnlock()) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static boolean hasNewRestaurantToUnlock() {
        // On the first level of a restaurant, no food cards are shown. For example, with minLevel
        // 21, level 21 returns false here, while level 22 goes on to the next checks.
        if (RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber()).minLevel == LevelManager.getCurrentLevel().getLevelNumber())
        {
            return false;
        }
        // The looping flag is stored per restaurant index as a string, read with a "false"
        // default. When it is set, that restaurant's levels show no food unlocks.
        if (Boolean.parseBoolean(PreferencesStore.getString("loopingLevels_rest" + RestaurantManager.findRestaurantForLevel((LevelManager.getCurrentLevel().getLevelNumber())).getRestaurantIndex(), "false"))){
            return false;
        }
        // Reached only after both checks pass. True when at least one qualifying container is new
        // at this level.
        return getUnlockedRestaurants().size() > 0;

    }

    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // Gameplay is drawn underneath only when this screen belongs to a GameplayView.
        if (owner instanceof GameplayView) {
            ((GameplayView) owner).drawGameplay(polygonSpriteBatch);
        }
    }

    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Food mode draws the skeleton first and the cards over it. It returns before the icon, so
        // the restaurant icon never shows alongside food cards.
        if (unlockItems != null && unlockItems.size() > 0) {
            SpineAnimationPlayer.draw(polygonSpriteBatch, skeleton.skeleton);
            for (int i = 0; i < unlockItems.size(); i++) {
                ((UnlockItem) unlockItems.get(i)).render(polygonSpriteBatch);
            }
            return;
        }
        SpineAnimationPlayer.draw(polygonSpriteBatch, skeleton.skeleton);
        if (unlockIcon != null) {
            Bitmap bitmap = unlockIcon;
            Bone bone = restaurantCardBone;
            // The icon follows restaurantCardBone's transform at scale 1, so it moves with the
            // card animation. It is skipped when loading the icon failed.
            Bitmap.drawBoneBitmapScaled(polygonSpriteBatch, bitmap, bone, 1.0f);
        }
    }

    public void onPointerDown(int pointer, int x, int y) {
    }

    public void onPointerDrag(int pointer, int x, int y) {
    }

    public void onPointerUp(int pointer, int x, int y) {
    }

    public void updateScreen() {
        // Cards are positioned and advanced before the main skeleton on each frame.
        if (unlockItems != null && unlockItems.size() > 0) {
            for (int i = 0; i < unlockItems.size(); i++) {
                ((UnlockItem) unlockItems.get(i)).updateLayout();
            }
        }
        skeleton.update();
    }

    /**
     * One food card: a player on the shared unlock skeleton playing foodAppear once, with the
     * food's own skeleton drawn over it and sized from the card's item1 bone. position must be set
     * before updateLayout, which reads it.
     */
    public class UnlockItem {
        public SpineAnimationPlayer cardAnim;
        public Bone itemBone;
        public SpineAnimationPlayer itemAnim;
        public Vector32 position;

        public UnlockItem(FoodContainer foodContainer) {
            this.itemAnim = new SpineAnimationPlayer(null, foodContainer.animation.skeletonBridge.skeletonHolder);
            this.itemAnim.setAnimation(foodContainer.animation.rows, -1);
            this.cardAnim = new SpineAnimationPlayer(null, GameAssets.newRestaurantsUnlockedSkeleton);
            this.itemBone = this.cardAnim.skeleton.findBone("item1");
            this.cardAnim.setAnimationByNameLooping("foodAppear", false);
        }

        public void render(PolygonSpriteBatch polygonSpriteBatch) {
            SpineAnimationPlayer.draw(polygonSpriteBatch, this.cardAnim.skeleton);
            SpineAnimationPlayer.draw(polygonSpriteBatch, this.itemAnim.skeleton);
        }

        public void updateLayout() {
            this.cardAnim.skeleton.setPosition(this.position.x, this.position.y);
            // The card is updated before the item's scale is read, so the item uses this frame's
            // item1 bone scale.
            this.cardAnim.update();
            this.itemAnim.skeleton.setPosition(this.position.x + 0.0f, this.position.y + 0.0f);
            // The item is scaled to 30% of the bone's x scale. A bone scale of 1.0 gives 0.3 and
            // 2.0 gives 0.6, so the food grows and shrinks with the card.
            this.itemAnim.skeleton.getRootBone().setScale(this.itemBone.getScaleX() * 0.3f);
            this.itemAnim.update();
        }
    }

    public void onKeyEvent(int id, String text) {
    }

    public void onCommand(int id, int value, String[] data) {
    }


    public void initSkeletons() {
        // The shared skeleton data is loaded first, since this player and every UnlockItem card
        // are built from it.
        GameAssets.loadRestaurantsUnlocked();
        this.skeleton = new SpineAnimationPlayer(this, GameAssets.newRestaurantsUnlockedSkeleton);
        this.skeleton.skeleton.setPosition(((float) GameManager.screenWidth) * 0.5f, ((float) GameManager.screenHeight) * 0.5f);

        restaurantCardBone = skeleton.skeleton.findBone("restaurantCard");
        this.skeleton.update();
        this.skeleton.update();
    }

    public void dispose() {
    }


    public void onAnimationComplete(int id) {
        // Either mode ends here. Writing -1 stops the stored id from forcing the screen again. The
        // global update timer restarts from zero and resumes, and the booster bones are released
        // before the pending view is cleared.
        if (id == newRestaurantAnimId || id == foodUnlockAnimId) {
            PreferencesStore.putString("showRestaurantUnlockScreen", "-1");
            GameManager.updateTimer.reset();
            GameManager.updateTimer.resume();
            GameHud.releaseBoosterBones();
            owner.setPendingView(null);
        }
    }

    public void onPause() {
        // The icon texture is released whenever the screen pauses, and onResume loads it again.
        if (this.unlockIcon != null) {
            this.unlockIcon.dispose();
        }
        this.unlockIcon = null;
    }

    public void onResume() {
        if (getUnlockScreenId() != -1) {
            RestaurantConfig findRestaurantForLevel = RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber());
            // Indices up to MAX_LEVELS use icons bundled under Images/GUI. Higher ones load from
            // the restaurant's own asset folder. A null texture or a load exception leaves
            // unlockIcon null, and drawOverlay then shows the card without an icon.
            if (findRestaurantForLevel.getRestaurantIndex() <= RestaurantManager.MAX_LEVELS) {
                this.unlockIcon = new Bitmap("Images/GUI/restaurantUnlockIcons/restaurant" + findRestaurantForLevel.getRestaurantIndex() + ".png");
            } else {
                try {
                    this.unlockIcon = new Bitmap("restaurantAssets/restaurant" + findRestaurantForLevel.getRestaurantIndex() + "/restaurantUnlockIcon.png");
                    if (this.unlockIcon.texture == null) {
                        this.unlockIcon = null;
                    }
                } catch (Exception e) {
                    this.unlockIcon = null;
                    e.printStackTrace();
                }
            }
            this.skeleton.setAnimationLooping(newRestaurantAnimId, false);
        } else {
            // A fresh list is built on each pass through this branch. If no containers qualify, it
            // stays empty and drawOverlay falls back to the single-card drawing.
            this.unlockItems = new ObjectArrayList();
            ObjectArrayList foundItems = getUnlockedRestaurants();
            for (int i = 0; i < foundItems.size(); i++) {
                FoodContainer foodContainer = (FoodContainer) foundItems.get(i);
                UnlockItem unlockItem = new UnlockItem(foodContainer);
                this.unlockItems.add(unlockItem);
            }
            // One x per card comes from centeredOffsets, given the horizontal center, the card
            // count and 350. Every card shares the vertical center.
            float[] xPositions = GameUtils.centeredOffsets(GameManager.screenWidth / 2, this.unlockItems.size(), 350.0f);
            for (int i = 0; i < this.unlockItems.size(); i++) {
                UnlockItem item = (UnlockItem) this.unlockItems.get(i);
                item.position = new Vector32();
                item.position.x = xPositions[i];
                item.position.y = (float) (GameManager.screenHeight / 2);
                item.updateLayout();
                item.updateLayout();
            }
            this.skeleton.setAnimationLooping(foodUnlockAnimId, false);
        }
        this.skeleton.update();
        this.skeleton.update();
    }


    public void onLoad() {
        // Loading clears any stored restaurant id and releases an icon left from an earlier
        // showing.
        PreferencesStore.putString("showRestaurantUnlockScreen", "-1");
        if (this.unlockIcon != null) {
            this.unlockIcon.dispose();
        }
        this.unlockIcon = null;
    }

    public void onUnload() {
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }

    public void onBack() {
    }
}
