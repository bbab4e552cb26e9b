/*
 * Shows one food item as a Spine skeleton that can be given a food, dragged, and glided to a
 * point. setFood or changeFood picks the food and plays the spawn or enter animation, and
 * animationStateComplete follows either with the idle animation. moveTo stores a target that
 * update approaches each frame. Reward trails spawned by triggerReward repeat on the timer until
 * arrival, when onArrive runs once. The drag offset from setDragPoint decides whether update
 * applies a bone offset or only refreshes the skeleton.
 */
package vallebex;

import app.collections.PlatformService2;
import app.objects.SkeletonHolder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineAnimationPlayer;
import food.Callback;

public class CardSlot extends AnimatedGameObject {

    public static final int SPAWN_ANIM = PlatformService2.hashString("food_spawn");
    public static final int ENTER_ANIM = PlatformService2.hashString("food_enter");
    public static final int IDLE_ANIM = PlatformService2.hashString("food_idle");
    public static final int DELETE_ANIM = PlatformService2.hashString("food_delete");

    public float scale;
    public String foodId;

    public Vector32 offset;
    public Vector32 target;
    public float targetScale;
    public FrameTimer timer;
    public Callback onArrive;

    public CardSlot(Vector32 position, SkeletonHolder holder) {
        super(-1);

        this.position.copyFrom(position);

        animation = new BoneAnimationController(this, holder);
        // The food slot stays empty until setFood or changeFood names an attachment.
        animation.skeletonBridge.skeleton.setAttachment("food", null);
        animation.refresh();
        setDrawOrder(500);

        timer = new FrameTimer(0.02f);
    }

    /**
     * A null offset ends the drag and restores the resting draw order of 500. Otherwise one
     * Vector32 is reused and the slot draws at 550, above resting slots.
     */
    public void setDragPoint(Vector32 offset) {
        if(offset == null) {
            setDrawOrder(500);
            this.offset = null;
            return;
        }

        if (this.offset == null) {
            this.offset = new Vector32();
        }

        setDrawOrder(550);
        this.offset.copyFrom(offset);
    }

    /**
     * scale is applied only in update while no move target is set. The icon uses the text before
     * the first underscore: "pizza_2" gives "pizza". setFood does the same with the spawn
     * animation.
     */
    public void changeFood(String food) {
        scale = ValleBexScreen.instance.restaurantData.getRecipeScale(food);
        foodId = food;
        animation.skeletonBridge.skeleton.setAttachment("food", food);
        animation.select(ENTER_ANIM, false, 1);
        String[] parts = food.split("_");
        animation.skeletonBridge.skeleton.setAttachment("icon", parts[0]);
    }

    public void setFood(String food) {
        scale = ValleBexScreen.instance.restaurantData.getRecipeScale(food);
        foodId = food;
        animation.skeletonBridge.skeleton.setAttachment("food", food);
        animation.select(SPAWN_ANIM, false, 1);
        String[] parts = food.split("_");
        animation.skeletonBridge.skeleton.setAttachment("icon", parts[0]);
    }

    /**
     * foodId must already be set by setFood or changeFood, or the split fails on null.
     */
    public void playIdle() {
        animation.select(IDLE_ANIM, false, -1);
        String[] parts = foodId.split("_");
        animation.skeletonBridge.skeleton.setAttachment("icon", parts[0]);
    }

    public void playDelete() {
        animation.select(DELETE_ANIM, false, -1);
        animation.skeletonBridge.skeleton.setAttachment("icon", null);
    }

    /**
     * Only the target is stored. update then eases position and scale toward it, so any earlier
     * target is replaced mid-flight.
     */
    public void moveTo(float x, float y, float targetScale, Callback callback) {
        target = new Vector32(x, y);
        this.targetScale = targetScale;
        this.onArrive = callback;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector32 cameraOffset) {
        paintFood(g);
    }

    public final void paintFood(PolygonSpriteBatch g) {
        SpineAnimationPlayer.draw(g, animation.skeletonBridge.skeleton);
    }

    /**
     * One trail spawns now. update spawns more whenever timer.tickOnce reports true, until arrival
     * stops the timer.
     */
    public void triggerReward() {
        timer.start();
        spawnReward();
    }

    private void spawnReward() {
        int rewardVfx = randomRewardType();
        SpecialVFX.spawn(rewardVfx, position.x, position.y, null);
    }

    /**
     * Values 1 to 5 map to the five trail effects. Any other value falls back to the player run
     * effect.
     */
    public final int randomRewardType() {
        // pick trail1–trail5 or fallback
        int r = PlatformService2.randomIntRange(1, 6);
        if (r == 1) return SpecialVFX.trail1Id;
        if (r == 2) return SpecialVFX.trail2Id;
        if (r == 3) return SpecialVFX.trail3Id;
        if (r == 4) return SpecialVFX.trail4Id;
        if (r == 5) return SpecialVFX.trail5Id;
        return VFX.PLAYER_FAST_RUN_1;
    }

    @Override
    public void update() {
        if(timer.tickOnce()) {
            spawnReward();
        }

        if (target != null) {
            // Each frame covers a tenth of the remaining gap. From x 0 toward 100 that gives 10,
            // 19, 27.1 and so on, which never lands exactly, hence the 5-unit snap below.
            position.x = GameUtils.lerp(position.x, target.x, 0.1f);
            position.y = GameUtils.lerp(position.y, target.y, 0.1f);
            setScale(GameUtils.lerp(getScaleX(), targetScale, 0.1f));

            float dist = GameUtils.pointDistance(target, position);
            if (dist <= 5f) {
                timer.stopTimer();
                // The slot snaps to the target and clears it before calling onArrive, so the
                // callback may call moveTo again without being overwritten.
                position.copyFrom(target);
                target = null;
                if (onArrive != null) onArrive.accept(null);
            }
        }
        else {
            // With no target the slot returns at once to the recipe scale from setFood or
            // changeFood.
            setScale(scale);
        }

        // The skeleton's root bone copies the object scale each frame, so eased and recipe scales
        // both reach the drawn food.
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX());
        if(offset != null) {
            ((BoneAnimationController) animation).applyBone(offset.x, offset.y, 0);
        }
        else{
            animation.refresh();
        }
    }

    @Override
    public void delayedUpdate() {

    }
    @Override
    public void resetEntity(){}

    @Override
    public void resetGameObject(){}

    @Override
    public void setDrawOrderAccToBottom(){}

    @Override
    public void animationStateComplete(int loopCount) {
        // The value is compared with the animation ids. Only spawn and enter lead into idle, so
        // idle and delete do not restart idle when they complete.
        if(loopCount == ENTER_ANIM || loopCount == SPAWN_ANIM) {
            playIdle();
        }
    }

    @Override
    public void animationEvent(int index, float time, String key) {
    }
}
