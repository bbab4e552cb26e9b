/*
 * Plays the box-delivered animation over the game map and, when the player finishes with it,
 * records the delivered upgrade. onUnload builds the Spine player and effects, setBoxInfo supplies
 * the delivery, and onResume starts the enter animation and picks what to show. The enter
 * animation leads into a looping idle, and a tap during idle plays the exit; finishing the exit
 * pops the screen. The delivery is committed by finishBox, on entering idle when the owner is a
 * level select or gameplay view, or on the tap when the owner is the upgrade shop.
 */
package app.shop;

import app.collections.PlatformService2;
import app.economy.Currency;
import app.levelselect.LevelSelectScreen;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MetaItemEntity;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.ContainerInfo;
import food.Delivery;
import food.DeliveryManager;
import food.FoodInfo;
import food.GameDataLoader;
import food.TutorialManager;
import food.UpgradeInfo;

public class BoxDeliveryScreen extends GameScreen {
    public SpineAnimationPlayer animator;
    public AnimatorImpl effects;

    //delivered box
    public Delivery boxInfo;
    public Bone rootBone;
    public UpgradeItemView displayItem;
    public MetaItemEntity boxEntity;
    public boolean eventFired;
    public Bitmap boxImage;

    /**
     * Hashed animation names, compared against animator.animationIndex and the ids passed to
     * onAnimationComplete.
     */
    public static int enterAnimId = PlatformService2.hashString("box_delivered_enter");
    public static int idleAnimId = PlatformService2.hashString("box_delivered_idle");
    public static int exitAnimId = PlatformService2.hashString("box_delivered_exit");
    public boolean pending;

    public BoxDeliveryScreen(int id, BaseGameView parent, String name) {
        super(id, parent, name);
        GameAssets.loadUpgradeDelivered();
        onUnload();
    }

    /**
     * A non-null boxEntity means onResume took the meta branch, so the map item is levelled up;
     * otherwise the upgrade item view is committed.
     */
    private void finishBox() {
        if (boxEntity != null) {
            unlockBox();
            boxEntity.flushPendingRemovals();

        } else {
            completeDelivery();
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch g) {
        if(GameMap.getInstance() != null){
            GameMap.getInstance().paint2(g);
        }

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        SpineAnimationPlayer.draw(g, animator.skeleton);
        effects.render(g, Vector32.ZERO);
        // The item or box image stays hidden until the animation fires event 4, then follows the
        // root bone each frame.
        if (eventFired) {
            if (displayItem != null) {
                displayItem.render(g);
            } else if (boxEntity != null) {
                if (boxImage != null) {
                    Bitmap.drawBoneBitmap(g, boxImage, rootBone);
                }
            }
        }

    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // Taps are ignored during the enter and exit animations, so the exit can only be started
        // once per showing.
        if (animator.animationIndex == idleAnimId) {
            animator.setAnimationLooping(exitAnimId, false);
            // With the upgrade shop as owner, the delivery is committed on the tap rather than
            // when idle begins.
            if (owner instanceof UpgradeShopScreen) {
                finishBox();
            }
            // This assumes boxEntity was set by onResume for meta deliveries.
            if (boxInfo.isMeta()) {
                boxEntity.triggerEvolveEvent();
            }
        }
    }

    @Override
    public void updateScreen() {
        // The skeleton is re-centred every frame, so a change in screen size is picked up without
        // rebuilding the player.
        animator.skeleton.setX(GameManager.screenWidth / 2);
        animator.skeleton.setY(GameManager.screenHeight / 2);
        animator.update();
        effects.update();
        if (displayItem != null) {
            displayItem.updateLayout(1.3F);
        }
    }

    @Override
    public void onKeyEvent(int keyCode, String text) {

    }

    @Override
    public void onCommand(int command, int value, String[] args) {

    }

    public void setBoxInfo(Delivery delivery) {
        this.boxInfo = delivery;
    }

    public final void completeDelivery() {
        // The upgrade is looked up by the delivery's building name and is passed to
        // DeliveryManager.finishDelivery whatever the owner is.
        UpgradeInfo ui = (UpgradeInfo) GameDataLoader.upgradeMap.get(boxInfo.buildingName);
        if (owner instanceof UpgradeShopScreen) {
            // If the shop already lists this upgrade, its own view applies it; otherwise the level
            // is saved through the view built in onResume.
            UpgradeItemView ui_v = UpgradeShopScreen.getInstance().getUpgradeEntity(ui);
            if (ui_v != null) {
                ui_v.applyUpgrade(false);
            } else {
                displayItem.saveLevel();
            }
        } else if (owner instanceof LevelSelectScreen || owner instanceof GameplayView) {
            displayItem.saveLevel();
        }
        DeliveryManager.finishDelivery(ui);
    }

    public final void unlockBox() {
        boxEntity.upgradeLevel();
        DeliveryManager.finishDeliveryByName(boxInfo.buildingName);
    }

    @Override
    public void onAnimationEvent(int eventId, float time, String data) {
        // Only event id 4 is acted on; any other event is ignored.
        if (eventId == 4) {
            eventFired = true;
        }
    }

    @Override
    public void onAnimationComplete(int animationId) {
        if (animationId == enterAnimId) {
            animator.setAnimationLooping(idleAnimId, true);
            // Outside the shop, the delivery is committed as soon as the enter animation ends,
            // before the player taps.
            if (owner instanceof LevelSelectScreen || owner instanceof GameplayView) {
                finishBox();
            }
        } else if (animationId == exitAnimId) {
            owner.popView();
        }
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onPause() {

        // Releases the Spine player and drops every reference; onUnload must rebuild animator and
        // effects before onResume can run again.
        if (animator != null) {
            animator.disposeResources();
        }
        animator = null;
        effects = null;
        boxInfo = null;
        rootBone = null;
        displayItem = null;
        boxEntity = null;
        boxImage = null;

    }

    @Override
    public void onResume() {
        // The flags are reset so the image stays hidden until event 4 fires in this new showing.
        pending = false;
        eventFired = false;
        this.animator.setAnimationLooping(enterAnimId, false);
        animator.update();
        animator.update();

        if (boxInfo.isMeta()) {
            displayItem = null;
            boxEntity = GameMap.getInstance().findBuildItem(boxInfo.buildingName);
            // The image shown is the bitmap for the next level, so levelBitmaps must hold an entry
            // at currentLevel + 1.
            boxImage = boxEntity.levelBitmaps[boxEntity.currentLevel + 1];
        } else {
            UpgradeInfo ui = (UpgradeInfo) GameDataLoader.upgradeMap.get(boxInfo.buildingName);
            ContainerInfo ci = GameDataLoader.getContainer(boxInfo.itemData);
            FoodInfo fi = (FoodInfo) GameDataLoader.foodMap.get(boxInfo.itemData);
            // A container match takes priority over a food match for the same item data.
            if (ci != null) {
                displayItem = new UpgradeItemView(ci, ui, rootBone, null);
            } else if (fi != null) {
                displayItem = new UpgradeItemView(fi, null, ui, rootBone, null);
            }
            // The view is advanced one level so it previews the delivered state before anything is
            // saved.
            displayItem.advanceLevel();
            displayItem.refresh();
        }
        Currency.syncDisplays();
    }

    @Override
    public void onLoad() {
        //extend tutorial popup timer
        if (TutorialManager.getInstance() != null) {
            TutorialManager.getInstance().extendPopupTimer();
        }
    }

    @Override
    public void onUnload() {
        // The skeleton is centred and the root bone is looked up here, so item views built in
        // onResume can attach to that bone.
        animator = new SpineAnimationPlayer(this, GameAssets.upgradeDeliveredSkeleton);
        effects = new AnimatorImpl(animator.skeleton);

        animator.skeleton.setX(GameManager.screenWidth / 2);
        animator.skeleton.setY(GameManager.screenHeight / 2);
        rootBone = animator.skeleton.findBone("root");

        animator.update();
        animator.update();
        effects.update();
    }
}
