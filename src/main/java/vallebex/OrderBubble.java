/*
 * Shows a customer order as a bubble skeleton with up to three OrderFood items placed on its
 * bones. attachFoods must run before anything that walks foods. showFoods then reveals the bubble
 * and plays the enter animation; when that completes, idle is selected and the screen is asked to
 * start serving. While idle, update waits for every food to finish, then plays the exit animation,
 * whose completion sets exitFinished.
 */
package vallebex;

import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.objects.SkeletonHolder;
import vallebex.ValleBexScreen;

/**
 * A customer's order: up to three OrderFood pinned to skeleton bones. It is hidden until
 * showFoods, and exits by itself once every food has finished serving.
 */
public class OrderBubble extends AnimatedGameObject {
    /**
     * Animation ids are hashed names, compared against animation.rows and completion keys.
     */
    public static int exitAnimation = PlatformService2.hashString("orderBubble_exit");
    public static int enterAnimation = PlatformService2.hashString("orderBubble_enter");
    public static int idleAnimation = PlatformService2.hashString("orderBubble_idle");

    public ObjectArrayList<OrderFood> foods;
    /**
     * Set once the exit animation completes.
     */
    public boolean exitFinished;

    public OrderBubble(SkeletonHolder skeletonHolder) {
        super(-1);
        this.animation = new BoneAnimationController(this, skeletonHolder);
        this.hide = true;
    }

    public void attachFoods(ObjectArrayList<OrderFood> foods) {
        this.foods = foods;
        // Bone names are chosen by the number of foods; a list of any other size leaves parentBone
        // unset on every food.
        if (foods.size() == 1) {
            this.foods.get(0).parentBone = this.animation.skeletonBridge.skeleton.findBone("1A");
        } else if (this.foods.size() == 2) {
            this.foods.get(0).parentBone = this.animation.skeletonBridge.skeleton.findBone("2A");
            this.foods.get(1).parentBone = this.animation.skeletonBridge.skeleton.findBone("2B");
        } else if (this.foods.size() == 3) {
            this.foods.get(0).parentBone = this.animation.skeletonBridge.skeleton.findBone("3A");
            this.foods.get(1).parentBone = this.animation.skeletonBridge.skeleton.findBone("3B");
            this.foods.get(2).parentBone = this.animation.skeletonBridge.skeleton.findBone("3C");
        }
    }

    /**
     * finished is set only after a food's success animation completes, so being served is not
     * enough; an empty list counts as all served.
     */
    public final boolean allFoodsServed() {
        for (int i = 0; i < this.foods.size(); i++) {
            if (!this.foods.get(i).finished) {
                return false;
            }
        }
        return true;
    }

    public boolean hasFoodAt(int x, int y) {
        // foods is null until attachFoods runs, so a hit test before that returns false.
        for (int i = 0; this.foods != null && i < this.foods.size(); i++) {
            OrderFood foodItem2 = this.foods.get(i);
            // An empty hit name from the food's collision means the point missed that food.
            if (!foodItem2.served && !((AnimatorImpl) foodItem2.collision).getHitName(x, y).equals("")) {
                return true;
            }
        }
        return false;
    }

    public final void playExit() {
        this.animation.select(exitAnimation, false, 1);
    }

    public ObjectArrayList<String> getUnservedFoods() {
        ObjectArrayList<String> unserved = new ObjectArrayList<>();
        // Filled only while the idle animation runs; each entry is the recipe name of an unserved
        // food, so duplicates can appear.
        if (this.animation.rows == idleAnimation) {
            for (int i = 0; i < this.foods.size(); i++) {
                OrderFood foodItem2 = this.foods.get(i);
                if (!foodItem2.served) {
                    unserved.add(ValleBexScreen.instance.restaurantData.getRecipeForIngredient(foodItem2.foodName));
                }
            }
        }
        return unserved;
    }

    public boolean hasUnservedFood(String foodName) {
        for (int i = 0; i < this.foods.size(); i++) {
            OrderFood foodItem2 = this.foods.get(i);
            if (!foodItem2.served && foodItem2.foodName.equals(foodName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the bubble and each of its foods for removal.
     */
    public void dismiss() {
        setRemove(true);
        for (int i = 0; i < this.foods.size(); i++) {
            this.foods.get(i).removeFood();
        }
    }

    /**
     * Plays the success animation on each unserved food without needing a dragged card.
     */
    public void startServingFoods() {
        for (int i = 0; i < this.foods.size(); i++) {
            OrderFood foodItem2 = this.foods.get(i);
            if (!foodItem2.served) {
                foodItem2.startServing();
            }
        }
    }

    /**
     * Only the first unserved food with a matching name takes the card, so one drop serves one
     * food.
     */
    public void serveDragged(CardSlot foodItem) {
        for (int i = 0; i < this.foods.size(); i++) {
            OrderFood foodItem2 = this.foods.get(i);
            if (!foodItem2.served && foodItem2.foodName.equals(foodItem.foodId)) {
                foodItem2.attachTo(foodItem);
                return;
            }
        }
    }

    public void showFoods() {
        this.hide = false;
        // The skeleton is refreshed before the foods update, so they read their positions from the
        // posed bones before the first paint.
        this.animation.select(enterAnimation, false, 1);
        this.animation.refresh();
        this.animation.refresh();
        for (int i = 0; i < this.foods.size(); i++) {
            this.foods.get(i).update();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        // A hidden bubble draws neither its skeleton nor its foods; the foods are drawn here, not
        // by their own paint.
        if (this.hide) {
            return;
        }
        SpineAnimationPlayer.draw(polygonSpriteBatch, this.animation.skeletonBridge.skeleton);
        for (int i = 0; i < this.foods.size(); i++) {
            this.foods.get(i).drawFood(polygonSpriteBatch);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
        Bone bone = this.parentBone;
        if (bone != null) {
            this.position.setFromBone(bone);
        }
        // Exit can start only from idle, so foods that finish during the enter animation wait
        // until idle begins.
        if (this.animation.rows == idleAnimation && allFoodsServed()) {
            playExit();
        }
        this.animation.refresh();
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int animationKey) {
        if (animationKey == exitAnimation) {
            this.exitFinished = true;
        } else if (animationKey == enterAnimation) {
            this.animation.select(idleAnimation, false, -1);
            // After switching to idle, which getUnservedFoods and update check for, the bubble
            // asks the screen to serve.
            ValleBexScreen.instance.requestServe();
        }
    }
}
