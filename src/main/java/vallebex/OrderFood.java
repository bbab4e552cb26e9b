/*
 * Shows one food inside an order bubble, using its own skeleton with the food attachment named
 * after it. It is served either by attachTo, which moves the dropped card onto the food, or by
 * startServing, which plays the tick animation straight away. When that success animation
 * completes, the food is marked finished, which OrderBubble waits for, and a FOOD_SERVED analytics
 * event is sent. Each frame, update copies the parent bone's position and scale.
 */
package vallebex;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import analytics.Analytics;
import app.collections.PlatformService2;
import app.collections2.ObjectMap;
import app.objects.SkeletonHolder;
import collision.AnimatorImpl;
import food.Callback;
import vallebex.ValleBexScreen;

public class OrderFood extends AnimatedGameObject implements Callback {
    public static final int itemIdleAnimation = PlatformService2.hashString("food_idle");
    public static final int successAnimation = PlatformService2.hashString("tick");

    /**
     * Recipe scale for this food, multiplied into the parent bone's scale in update.
     */
    public final float scaleY;

    public final String foodName;
    /**
     * served is set as soon as serving starts; finished is set only when the success animation
     * ends.
     */
    public boolean served, finished;
    public CardSlot slot;

    public OrderFood(String foodName, SkeletonHolder skeletonHolder) {
        super(-1);
        this.foodName = foodName;
        this.scaleY = ValleBexScreen.instance.restaurantData.getRecipeScale(foodName);
        BoneAnimationController boneAnimationController = new BoneAnimationController(this, skeletonHolder);
        this.animation = boneAnimationController;
        boneAnimationController.skeletonBridge.skeleton.setAttachment("food", foodName);
        // The icon uses the text before the first underscore, so "cake_3" sets the icon "cake".
        String[] split = foodName.split("_");
        this.animation.skeletonBridge.skeleton.setAttachment("icon2", split[0]);
        this.animation.select(itemIdleAnimation, true, -1);
        this.animation.refresh();
        // Collision is built from the skeleton and is what OrderBubble.hasFoodAt tests taps
        // against.
        this.collision = new AnimatorImpl(this.animation.skeletonBridge.skeleton);
        this.collision.update();
    }

    public void drawFood(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.draw(polygonSpriteBatch, this.animation.skeletonBridge.skeleton);
        this.collision.draw(polygonSpriteBatch, Vector32.ZERO);
    }

    public void removeFood() {
        setRemove(true);
    }

    /**
     * Marks the food served at once, so later drops and taps skip it, and plays the tick effect at
     * the card's position.
     */
    public void attachTo(CardSlot slot) {
        this.served = true;
        this.slot = slot;
        Vector32 vector32 = slot.position;
        SpecialVFX.spawn(SpecialVFX.orderTickId, vector32.x, vector32.y, this);
        moveToSlot();
    }

    /**
     * The card is sent to this food's position at the skeleton's current root scale, with this
     * food passed as the callback.
     */
    public final void moveToSlot() {
        float scale = this.animation.skeletonBridge.skeleton.getRootBone().getScaleX();
        CardSlot slot = this.slot;
        Vector32 vector32 = this.position;
        slot.moveTo(vector32.x, vector32.y, scale, this);
        this.slot.triggerReward();
    }

    /**
     * Callback body: removes the card, clears the reference and plays the success animation, whose
     * completion sets finished.
     */
    @Override
    public void accept(Object obj) {
        this.slot.setRemove(true);
        this.slot = null;
        this.animation.select(successAnimation, true, 1);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        super.paintDebug(polygonSpriteBatch, vector32);
        Bitmap.drawTextCentered(polygonSpriteBatch, "" + this.foodName, this.position.x, this.position.y, Vector32.ZERO);
    }

    /**
     * Left empty because OrderBubble.paint draws the food through drawFood.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
        Bone bone = this.parentBone;
        if (bone != null) {
            this.position.setFromBone(bone);
            // A bone scale of 0.8 with a recipe scale of 1.5 gives 1.2; without a bone, the recipe
            // scale is used alone.
            setScale(this.parentBone.getScaleX() * this.scaleY);
        } else {
            setScale(this.scaleY);
        }
        // Applying the scale to the root bone is what resizes the drawn skeleton.
        this.animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX());
        this.animation.refresh();
        this.collision.update();
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void onVFXComplete(VFX vfx, int eventId) {
        super.onVFXComplete(vfx, eventId);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int animationKey) {
        if (animationKey == successAnimation) {
            this.finished = true;
            reportServed();
        }
    }

    public final void reportServed() {
        // Analytics failures are swallowed so serving still completes; the trace is printed only
        // when forceDebugEnabled is set.
        try {
            ObjectMap objectMap = new ObjectMap();
            objectMap.put("food", this.foodName);
            Analytics.sendEvent("FOOD_SERVED", objectMap, false);
        } catch (Exception e2) {
            if (GameSettings.forceDebugEnabled) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Used for foods with no card, so slot stays null.
     */
    public void startServing() {
        this.animation.select(successAnimation, true, 1);
        this.served = true;
    }
}
