/*
 * Runs one customer's order bubble: a Spine panel that shows the ordered foods, a second emoji
 * skeleton whose mood follows the customer's remaining patience, optional like bubbles and an
 * optional gift-box actor. The constructor loads both skeletons and the food set, and activate()
 * shows the bubble, lays out the foods and adds it to the shared activeCustomers list that the
 * static lookups search. Each update() lays the foods out again, serves foods whose auto-served
 * partner has arrived, stretches the panel end toward the last food, turns the patience timer into
 * HP and advances the emoji. animationStateComplete chains each enter animation into its idle loop
 * and the panel's entry into idle. Serving goes through serveFood, which counts the dish and
 * resets or drains patience, and then finishServingFood, which removes the food, adds combo coins
 * and completes the order once no food is left.
 */
package food;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SkeletonListener;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import app.economy.PlayerEntity;
import app.economy.PlayerSettings;
import app.liveevent.LiveEventManager;
import autocomplete.ScreenRecorder;
import autocomplete.ToastNotifier;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import java.util.Comparator;

/**
 * The panel skeleton lives in the inherited animation field and the emoji skeleton in
 * animController, and each is driven by its own set of the hashed state ids below.
 */
public class CustomerOrderBubble extends AnimatedGameObject {
    /**
     * Every state is the PlatformService2.hashString hash of an animation name, and all checks in
     * this class compare these ints against animation.rows or animController.animationIndex, so a
     * name here must match the skeleton's animation name exactly.
     */
    public static final int ENTRY_STATE = PlatformService2.hashString("entry");
    public static final int IDLE_STATE = PlatformService2.hashString("idle");
    public static final int EXIT_STATE = PlatformService2.hashString("exit");
    public static final int BLANK_STATE = PlatformService2.hashString("blank");
    /**
     * These two ids are played by LikeBubble on its own skeleton, not by the panel or the emoji.
     */
    public static final int BUBBLE_GET_LIKES_STATE = PlatformService2.hashString("orderBubble_getLikes");
    public static final int BUBBLE_GET_LIKES_CANCEL_STATE = PlatformService2.hashString("orderBubble_getLikesCancel");
    /**
     * The angry, coin, happy, very happy and normal ids are emoji animations, each in enter, idle
     * and exit form: updateOrderAnimation starts an enter, animationStateComplete loops the
     * matching idle, and tryPlayExitAnimation plays the exit.
     */
    public static final int ORDER_ANGRY_ENTER_STATE = PlatformService2.hashString("order_angry_enter");
    public static final int ORDER_ANGRY_EXIT_STATE = PlatformService2.hashString("order_angry_exit");
    public static final int ORDER_ANGRY_IDLE_STATE = PlatformService2.hashString("order_angry_idle");
    public static final int COIN_ENTER_STATE = PlatformService2.hashString("coin_enter");
    public static final int COIN_IDLE_STATE = PlatformService2.hashString("coin_idle");
    public static final int COIN_EXIT_STATE = PlatformService2.hashString("coin_exit");

    /**
     * Only one happy variant is defined, so each HAPPY_* array has length 1 and the random pick in
     * playRandomHappyEnter has one choice.
     */
    public static int[] HAPPY_ENTER_STATES =
    { PlatformService2.hashString("order_happy" + 1 +  "_enter") };

    public static int[] HAPPY_IDLE_STATES =
    { PlatformService2.hashString("order_happy" + 1 +  "_idle") };

    public static int[] HAPPY_EXIT_STATES =
    { PlatformService2.hashString("order_happy" + 1 +  "_exit") };

    /**
     * The static block fills these three arrays. They must keep the same length because a
     * variant's index is carried across them, so idle index i selects enter or exit index i.
     */
    public static int[] VERY_HAPPY_ENTER_STATES = new int[5];
    public static int[] VERY_HAPPY_EXIT_STATES = new int[5];
    public static int[] VERY_HAPPY_IDLE_STATES = new int[5];


    // Emoji state ids for the "very happy" variants 1..5
    static {
        // For example i = 0 hashes "order_veryHappy1_enter", "order_veryHappy1_idle" and
        // "order_veryHappy1_exit".
        for(int i = 0; i < VERY_HAPPY_ENTER_STATES.length; i++) {
            VERY_HAPPY_ENTER_STATES[i] = PlatformService2.hashString("order_veryHappy" + (i+1) +  "_enter");
            VERY_HAPPY_IDLE_STATES[i] = PlatformService2.hashString("order_veryHappy" + (i+1) +  "_idle");
            VERY_HAPPY_EXIT_STATES[i] = PlatformService2.hashString("order_veryHappy" + (i+1) +  "_exit");
        }
    }

    public static final int NORMAL_ENTER_STATE = PlatformService2.hashString("order_normal_enter");
    public static final int NORMAL_EXIT_STATE = PlatformService2.hashString("order_normal_exit");
    public static final int NORMAL_IDLE_STATE = PlatformService2.hashString("order_normal_idle");

    /**
     * The emoji's resting loop, set in the constructor before any mood has been chosen.
     */
    public static final int ORDER_BLANK_STATE = PlatformService2.hashString("order_blank");

    /**
     * Shared by every instance and created lazily by the first constructor. findServableFood reads
     * it without a null check, so it needs at least one CustomerOrderBubble to have been built.
     */
    public static ObjectArrayList activeCustomers;
    public static int nextCustomerIndex;
    /**
     * Set by serveFood once no food of this order is left in state 7. It moves
     * updateOrderAnimation to the very happy emoji.
     */
    public boolean allFoodServed;
    /**
     * Chooses the layout in activate and update: foods are stacked each below the previous one's
     * bottom instead of placed side by side.
     */
    public boolean verticalLayout;
    /**
     * Flips the panel skeleton every update and lays horizontal foods out right to left from
     * firstFoodBone.
     */
    public boolean facingLeft;
    /**
     * Applies only to the first food's offset from firstFoodBone. Each later food is placed 30
     * units past its neighbour's edge.
     */
    public float foodSpacingX = 10;
    public float foodSpacingY = 10;

    /**
     * Holds the waitress destination taken in the last onClick, not the point that was tapped.
     */
    public float clickX;
    public float clickY;
    /**
     * Grows by each finished food's reward plus its combo bonus. calculateCoinReward turns the
     * total into the payout.
     */
    public int coinsEarned;

    /**
     * Created in activate only when likesPending is set and null otherwise, which is why each loop
     * over it checks for null.
     */
    public ObjectArrayList likes;

    /**
     * Scratch vector reused each frame for the panel-end projection in update.
     */
    public Vector2 tempPosition = new Vector2();
    /**
     * Scratch for autoServeFood, cleared for each container: sortBuffer holds the orders found in
     * that container's slots, and bubbleLinks maps each of them back to its slot so the slot can
     * be reset.
     */
    public Array sortBuffer = new Array();
    public PropertyMap bubbleLinks = new PropertyMap();

    /**
     * Ticked and stopped in update. No other code in this class reads it.
     */
    public FrameTimer serveTimer = new FrameTimer(0.1f);

    /**
     * The emoji skeleton. update moves it onto emojiBone and advances it only when there is no
     * gift box.
     */
    public SpineAnimationPlayer animController;
    /**
     * All six bones are looked up by name in the constructor. Spine's findBone returns null for a
     * name the skeleton lacks, so the order bubble skeleton must define each of them.
     */
    public Bone firstFoodBone;
    public Bone barBone;
    public Bone coinBone;
    public Bone panelEndBone;
    public Bone emojiBone;
    public Bone emojiBone2;

    /**
     * The owning customer, which supplies the patience timer, its facing, the leaving and pending
     * flags and the completion callbacks.
     */
    public WaitingCustomer scene;

    /**
     * The list created in the constructor is replaced right away by loadFoodSet with the entry in
     * FoodOrder.orderStages for this customer index.
     */
    public ObjectArrayList foods;
    /**
     * Exists only when the scene reports its required animation. When present it is drawn in place
     * of the emoji, and update skips the emoji mood logic.
     */
    public NormeTiaActor giftBox;
    public VFX infoVfx;
    /**
     * Selects the food set in loadFoodSet and the like count in activate.
     */
    public final int customerIndex;

    /**
     * One-second timer started when the entry animation finishes. Its tick gates autoServeFood in
     * update.
     */
    public FrameTimer idleTimer;
    /**
     * Maps an ordered food to the food autoServeFood sent toward it. update serves the ordered
     * food once that partner arrives, and an existing entry stops autoServeFood from sending a
     * second one.
     */
    public PropertyMap foodLinks;
    /**
     * This flag and the two below are read once at construction from the current level's goals of
     * types 3, 2 and 1 for the current star count.
     */
    public boolean canShowServeEffect;
    public boolean likesPending;
    public boolean hasCoinBonus;

    /**
     * Order matters here. The skeleton, mixes and bones are set up first, then BLANK is selected
     * and refreshed so bone world positions exist before the collision bounds are computed, and
     * the food set is loaded before the health bar is attached. activeCustomers is created here on
     * first use.
     */
    public CustomerOrderBubble(WaitingCustomer scene, int customerIndex) {
        super(-1);

        GameAssets.loadOrderBubble();
        GameAssets.loadEmoji();

        animController = new SpineAnimationPlayer(this, GameAssets.emojiSkeleton);
        animController.setAnimationLooping(ORDER_BLANK_STATE, true);


        animation = new BoneAnimationController(this, GameAssets.orderBubbleSkeleton);
        animation.skeletonBridge.skeleton.findBone("bar");
        setAnimationMixes(0.5f);

        collision = new AnimatorImpl(animation.skeletonBridge.skeleton);

        firstFoodBone = animation.skeletonBridge.skeleton.findBone("1food");
        barBone = animation.skeletonBridge.skeleton.findBone("bar");
        coinBone = animation.skeletonBridge.skeleton.findBone("coin");
        panelEndBone = animation.skeletonBridge.skeleton.findBone("panelEnd");
        emojiBone = animation.skeletonBridge.skeleton.findBone("emoji");
        emojiBone2 = animation.skeletonBridge.skeleton.findBone("emoji2");

        // BLANK keeps the panel empty until activate plays entry. Every select in this class is
        // followed by the same two refresh calls.
        animation.select(BLANK_STATE, false, -1);
        animation.refresh();
        animation.refresh();
        collision.updateBounds();

        // Hidden until activate. While hidden, paint, onClick and isCollisionWithPoint all return
        // early.
        this.hide = true;
        this.scene = scene;
        this.foods = new ObjectArrayList();

        // The gift box starts paused and is added to the map under a name with a random int
        // appended.
        if (scene.hasRequiredAnimation()) {
            giftBox = new NormeTiaActor(this.emojiBone, this.emojiBone2, this);
            giftBox.paused = true;
            Cutscene.addEntityNamed(GameMap.getInstance(), giftBox,
                    "normeTiaGiftBox" + PlatformService2.randomInt());
        }

        this.customerIndex = customerIndex;
        loadFoodSet(customerIndex);
        // The bar starts on the root bone and hidden. When entry completes, animationStateComplete
        // moves it to barBone and shows it.
        giveHealthBar("small", this.animation.skeletonBridge.skeleton.getRootBone());
        this.healthBar.hidden = true;

        // Shared by all instances, so only the first constructor creates the list.
        if (activeCustomers == null)
            activeCustomers = new ObjectArrayList();
        this.idleTimer = new FrameTimer(1.0f);
        this.foodLinks = new PropertyMap();

        LevelInfo level = LevelManager.getCurrentLevel();
        int currentStars = LevelManager.getCurrentStars();

        // Goal type 3 enables the serve travel effect, type 2 the like bubbles and type 1 the coin
        // payout when the order completes.
        this.canShowServeEffect = level.findGoalOfType(currentStars, 3) != null;
        this.likesPending = level.findGoalOfType(currentStars, 2) != null;
        this.hasCoinBonus = level.findGoalOfType(currentStars, 1) != null;
    }


    /**
     * Plays sound id 230 once, without looping.
     */
    public static void playServeSfx() {
        SoundManager.applySoundLooping(230, false);
    }

    /**
     * Entry plays once. When it ends, animationStateComplete switches the panel to idle and shows
     * the health bar.
     */
    private void playEntryAnimation() {
        this.animation.select(ENTRY_STATE, true, 1);
        this.animation.refresh();
        this.animation.refresh();
    }

    /**
     * Searches customers in the order activate added them and returns the first food that
     * findFoodToServe finds, meaning an unserved food with exactly the same stages, or null.
     */
    public static FoodOrder findServableFood(FoodOrder referenceOrder) {
        int count = activeCustomers.size();
        for (int i = 0; i < count; i++) {
            CustomerOrderBubble customer = (CustomerOrderBubble) activeCustomers.get(i);
            FoodOrder candidate = customer.findFoodToServe(referenceOrder);
            if (candidate != null)
                return candidate;
        }
        return null;
    }

    /**
     * Unlike findServableFood, this matches when the reference's stages are a prefix of an
     * unserved ordered food, and it tolerates a null customer list. If the reference is still
     * cooking, the reference itself is returned instead of the ordered food.
     */
    public static FoodOrder findMatchingFood(FoodOrder referenceOrder) {
        ObjectArrayList customers = activeCustomers;
        for (int i = 0; customers != null && i < customers.size(); i++) {
            CustomerOrderBubble customer = (CustomerOrderBubble) customers.get(i);
            ObjectArrayList foods = customer.foods;
            for (int j = 0; j < foods.size(); j++) {
                FoodOrder candidate = (FoodOrder) foods.get(j);
                // The two nested ifs act as one condition: served foods are skipped before the
                // prefix test.
                if (!candidate.isServed())
                if (referenceOrder.isPrefixOf(candidate))
                    return referenceOrder.isCooking() ? referenceOrder : candidate;
            }

        }

        return null;
    }

    /**
     * Reached from onExternalEvent when the event type is 622.
     */
    private void checkWrongOrderOnEvent() {
        showWrongOrderFeedback();
    }

    /**
     * Draws each food's cached string from its animation.rows in blue text at position.y + 200
     * plus 50 per index. For example the third food (i = 2) is drawn at position.y + 300.
     */
    public void paintFoodNames(PolygonSpriteBatch spriteBatch, Vector32 cameraPos) {
        for (int i = 0; i < this.foods.size(); i++) {
            String cachedString = PlatformService2
                    .getCachedString(
                            ((FoodOrder) this.foods.get(i)).animation.rows);
            Bitmap.drawTextScaledColor(spriteBatch, cachedString, this.position.x - cameraPos.x,
                    (this.position.y + 200.0f) + (i * 50) - cameraPos.y, 0, 0, 255, 255, 1.0f);
        }
    }

    /**
     * If the emoji is in an idle loop, starts that mood's exit once and returns true. It returns
     * false during an enter or exit, so callers start a new enter only when nothing is idling.
     * When the exit ends, animationStateComplete calls updateOrderAnimation to choose the next
     * mood.
     */
    public final boolean tryPlayExitAnimation() {
        if (animController.animationIndex == COIN_IDLE_STATE) {
            animController.setAnimationLooping(COIN_EXIT_STATE, false);
            return true;
        }
        if (isVeryHappyIdle(animController.animationIndex)) {
            // The idle variant's index selects its own exit. For example very happy variant 3
            // idles at index 2 and exits with VERY_HAPPY_EXIT_STATES[2].
            int idx = indexOfVeryHappyIdle(animController.animationIndex);
            animController.setAnimationLooping(VERY_HAPPY_EXIT_STATES[idx], false);
            return true;
        }
        if (isHappyIdle(animController.animationIndex)) {
            int idx = indexOfHappyIdle(animController.animationIndex);
            animController.setAnimationLooping(HAPPY_EXIT_STATES[idx], false);
            return true;
        }
        if (animController.animationIndex == NORMAL_IDLE_STATE) {
            animController.setAnimationLooping(NORMAL_EXIT_STATE, false);
            return true;
        }
        if (animController.animationIndex == ORDER_ANGRY_IDLE_STATE) {
            animController.setAnimationLooping(ORDER_ANGRY_EXIT_STATE, false);
            return true;
        }
        return false;
    }

    /**
     * isIdle tests for this panel state, and foods and the health bar are drawn only while it
     * plays.
     */
    public final void playIdleAnimation() {
        this.animation.select(IDLE_STATE, true, 1);
        this.animation.refresh();
        this.animation.refresh();
    }

    /**
     * serveFood does not remove from this.foods, so the index stays valid while each food is
     * served and dropped from activeFoods.
     */
    public void serveAllFoods() {
        for (int i = 0; i < this.foods.size(); i++) {
            FoodOrder food = (FoodOrder) this.foods.get(i);
            serveFood(food);
            FoodOrder.activeFoods.removeObject(food);
        }
    }

    /**
     * Marks the food served, counts it, shows the effect and reports the task and live-event
     * progress before deciding patience. Patience is reset only when the scan finds no food in
     * state 7, and drained otherwise.
     */
    public final void serveFood(FoodOrder food) {
        playServeSfx();
        food.serve(this);

        FoodOrder.uniqueFoodsServed++;
        spawnServeEffect(food);

        TaskInfo.trackEvent(food, "serveSpecificFood", 1);
        TaskInfo.trackEvent(null, "serveDishes", 1);
        LiveEventManager.applyToUnplayedEvents("serveDishes", 1);

        // Scans the whole list instead of stopping at the first hit. One food still in state 7 is
        // enough to make this serve drain patience.
        boolean allServed = true;
        for (int i = 0; i < this.foods.size(); i++) {
            if (((FoodOrder) this.foods.get(i)).state == 7)
                allServed = false;
        }

        // Once everything is served the gift box, if there is one, is told the order is complete.
        if (allServed) {
            this.scene.resetPatience();
            this.allFoodServed = true;
            if(giftBox != null)
            giftBox.onCompleted();
        } else {
            this.scene.drainPatience();
        }

        FoodOrder.spareFoods.removeObject(food);
    }

    /**
     * Serves the first unserved ordered food whose stages equal those of the given plate item,
     * then removes the plate item from the level and from activeFoods. The food that gets served
     * is the ordered one, not the argument.
     */
    public final boolean tryServeFood(FoodOrder food) {
        for (int i = 0; i < this.foods.size(); i++) {
            FoodOrder currentFood = (FoodOrder) this.foods.get(i);
            if (!currentFood.isServed() && currentFood.sameStagesAs(food)) {
                serveFood(currentFood);
                GameplayView.getLevel().removeItem(food, true);
                FoodOrder.activeFoods.removeObject(food);
                return true;
            }
        }
        return false;
    }

    // Switches the emoji to the mood matching the level type and the customer's patience
    public final void updateOrderAnimation() {
        if (LevelManager.getLevelType() == 3) {
            if (!isInCoinState() && !tryPlayExitAnimation()) {
                this.animController.setAnimationLooping(COIN_ENTER_STATE, false);
            }
        } else if (this.allFoodServed && !isVeryHappyState(this.animController.animationIndex)) {
            if (!tryPlayExitAnimation()) {
                int randomIdx = PlatformService2.randomIntBelow(VERY_HAPPY_ENTER_STATES.length);
                this.animController.setAnimationLooping(VERY_HAPPY_ENTER_STATES[randomIdx], false);

            }
        } else if (!this.allFoodServed) {
            // With HP ratio r, happy means r >= 0.45, angry means r < 0.2 and neutral is
            // everything between. For example r = 0.3 gives the normal emoji.
            if (isHappy() && !isHappyState(this.animController.animationIndex)) {
                if (!tryPlayExitAnimation()) {
                    playRandomHappyEnter();
                }
            } else if (isNeutral() && !isNormalState(this.animController.animationIndex)) {
                if (!tryPlayExitAnimation()) {
                    this.animController.setAnimationLooping(NORMAL_ENTER_STATE, false);
                }
            } else if (isAngry() && !isAngryState(this.animController.animationIndex) && !tryPlayExitAnimation()) {
                this.animController.setAnimationLooping(ORDER_ANGRY_ENTER_STATE, false);
            }
        }
    }


    /**
     * Picks among the happy enter variants at random. With one variant defined, the first is
     * chosen.
     */
    public final void playRandomHappyEnter() {
        int randomIdx = PlatformService2.randomIntBelow(HAPPY_ENTER_STATES.length);
        this.animController.setAnimationLooping(HAPPY_ENTER_STATES[randomIdx], false);
    }

    /**
     * Both glow slots are set or cleared together. A null attachment name clears a slot.
     */
    public void setPanelGlow(boolean isGlow) {
        if (isGlow) {
            this.animation.skeletonBridge.skeleton.setAttachment("panel_glow", "panel_glow");
            this.animation.skeletonBridge.skeleton.setAttachment("panel_glow2", "panel_glow2");
        } else {
            this.animation.skeletonBridge.skeleton.setAttachment("panel_glow", null);
            this.animation.skeletonBridge.skeleton.setAttachment("panel_glow2", null);
        }
    }

    public boolean isIdleAndShown() {
        return isIdle() && !this.hide;
    }

    /**
     * The like count comes from FoodOrder.randomStageCounts at this customer's index. For example
     * a count of 3 builds bubbles on bones "like1" to "like3".
     */
    public void activate() {
        if (this.likesPending) {
            this.likes = new ObjectArrayList();
            int likeCount = ((Integer) FoodOrder.randomStageCounts.get(this.customerIndex)).intValue();
            for (int i = 0; i < likeCount; i++) {
                int likeIdx = i + 1;
                Bone likeBone = this.animation.skeletonBridge.skeleton.findBone("like" + likeIdx);
                this.likes.add(new LikeBubble(GameAssets.levelStartBoostersSkeleton, likeBone));
            }
        }

        // The bubble is shown, enters and is registered before the foods are placed, so the static
        // lookups can find it from now on.
        this.hide = false;
        playEntryAnimation();
        activeCustomers.add(this);
        TutorialManager.getInstance().onColaLevelStart();

        // Uses the same layout as update, except that horizontal foods are spaced by their
        // collision bounds here. Facing right with firstFoodBone x = 100 and foodSpacingX = 10,
        // the first food goes to x 110. If it ends at right 150 and the next is 40 wide, the next
        // goes to 150 + 30 + 40/4 = 190.
        for (int j = 0; j < this.foods.size(); j++) {
            FoodOrder food = (FoodOrder) this.foods.get(j);
            if (this.verticalLayout) {
                if (j == 0) {
                    food.targetPosition.setXY(this.firstFoodBone.getWorldX(),
                            this.firstFoodBone.getWorldY() + this.foodSpacingY);
                } else {
                    FoodOrder prevFood = (FoodOrder) this.foods.get(j - 1);
                    // The height is halved twice, so a quarter of it is added. For example bottom
                    // 200 and height 40 give y = 230 + 10 = 240.
                    int spacing = (int) ((int) (prevFood.collision.getBottom() + 30.0f) +
                            (food.collision.getHeight() / 2.0f / 2.0f));
                    food.targetPosition.setXY(this.firstFoodBone.getWorldX(), spacing);
                }
            } else if (!this.facingLeft) {
                if (j == 0) {
                    food.targetPosition.setXY(this.firstFoodBone.getWorldX() + this.foodSpacingX,
                            this.firstFoodBone.getWorldY());
                } else {
                    FoodOrder prevFood2 = (FoodOrder) this.foods.get(j - 1);
                    int spacing2 = (int) ((int) (prevFood2.collision.getRight() + 30.0f) +
                            (food.collision.getWidth() / 2.0f / 2.0f));
                    food.targetPosition.setXY(spacing2, this.firstFoodBone.getWorldY());
                }
            } else if (j == 0) {
                food.targetPosition.setXY(this.firstFoodBone.getWorldX() - this.foodSpacingX,
                        this.firstFoodBone.getWorldY());
            } else {
                FoodOrder prevFood3 = (FoodOrder) this.foods.get(j - 1);
                // Mirrors the right-facing case: previous left minus 30 minus a quarter of this
                // food's width.
                int spacing3 = (int) ((int) (prevFood3.collision.getLeft() - 30.0f) -
                        (food.collision.getWidth() / 2.0f / 2.0f));
                food.targetPosition.setXY(spacing3, this.firstFoodBone.getWorldY());
            }
            // snapToTarget puts each food straight onto the target just computed instead of moving
            // it there over time.
            food.markRemoved();
            food.snapToTarget();
            CookingStation.pickUpItem(food);
            // spareFoods is shared across customers and created by the first activation that needs
            // it.
            if (FoodOrder.spareFoods == null) FoodOrder.spareFoods = new ObjectArrayList();

            FoodOrder.spareFoods.add(food);
        }

        // The gift box is activated only after the foods are placed.
        if(giftBox != null)
        giftBox.activate();
    }

    /**
     * Sets crossfades only toward fewer foods and toward exit, such as 4food to 3food. Transitions
     * in the other direction, such as 1food to 2food, get no mix from this method.
     */
    public final void setAnimationMixes(float mixTime) {
        this.animation.skeletonBridge.mixAnimationByName("4food", "3food", mixTime);
        this.animation.skeletonBridge.mixAnimationByName("4food", "2food", mixTime);
        this.animation.skeletonBridge.mixAnimationByName("4food", "1food", mixTime);
        this.animation.skeletonBridge.mixAnimationByName("4food", "exit", mixTime);
        this.animation.skeletonBridge.mixAnimationByName("3food", "2food", mixTime);
        this.animation.skeletonBridge.mixAnimationByName("3food", "1food", mixTime);
        this.animation.skeletonBridge.mixAnimationByName("3food", "exit", mixTime);
        this.animation.skeletonBridge.mixAnimationByName("2food", "1food", mixTime);
        this.animation.skeletonBridge.mixAnimationByName("2food", "exit", mixTime);
        this.animation.skeletonBridge.mixAnimationByName("1food", "exit", mixTime);
    }

    /**
     * Spawns one likes blast at each like bone with draw order 100, then clears likesPending.
     * Because of that it runs once, and the likes stop being drawn and updated.
     */
    public void showLikesBlast() {
        if(!likesPending) return;
        for (int i = 0; i < ((this.likes != null) ? this.likes.size() : 0); i++) {
            LikeBubble likeIcon = (LikeBubble) this.likes.get(i);
            float posX = likeIcon.anchorBone.getWorldX();
            float posY = likeIcon.anchorBone.getWorldY();
            GameEntity vfx = VFX.createVFX(VFX.LIKES_BLAST, posX, posY, false, 1, this);
            if (vfx != null) {
                vfx.drawOrder = 100.0f;
                vfx.baseDrawOrder = 100.0f;
            }
        }
        likesPending = false;
    }

    // Helping-hand booster: sends matching food from the card slots to unserved orders
    public final void autoServeFood() {
        for (int i = 0; i < this.foods.size(); i++) {
            FoodOrder currentFood = (FoodOrder) this.foods.get(i);

            if (this.foodLinks.get(currentFood) == null && !currentFood.isServed()) {
                ObjectArrayList cardSlots = FoodContainer.containerRegistry;
                boolean matched = false;

                for (int j = 0; j < cardSlots.size(); j++) {
                    FoodContainer cardSlot = (FoodContainer) cardSlots.get(j);
                    ObjectArrayList glyphs = cardSlot.slots;
                    // Cleared for each container, so the sort and the slot lookup cover only the
                    // current container's slots.
                    this.sortBuffer.clear();
                    this.bubbleLinks.clear();
                    for (int k = 0; k < glyphs.size(); k++) {
                        LevelLockPanel slot = (LevelLockPanel) glyphs.get(k);
                        if (slot.customer != null) {
                            this.sortBuffer.add(slot.customer);
                            this.bubbleLinks.put(slot.customer, slot);
                        }
                    }
                    // Highest cook level first
                    this.sortBuffer.sort(new Comparator() {

                        public int compare(Object obj1, Object obj2) {
                            FoodOrder order1 = (FoodOrder) obj1;
                            FoodOrder order2 = (FoodOrder) obj2;
                            // Sorts in descending order. For example cook levels 1, 3, 2 are tried
                            // in the order 3, 2, 1.
                            return (order1.getCookLevel() > order2.getCookLevel()) ? -1 : ((order1
                                    .getCookLevel() < order2.getCookLevel()) ? 1 : 0);
                        }
                    });
                    int m = 0;
                    while (true) {
                        if (m >= this.sortBuffer.size) {
                            break;
                        }
                        FoodOrder order = (FoodOrder) this.sortBuffer.get(m);
                        if (!order.isCooking() && !order.isReady()) {
                            if (order.sameStagesAs(currentFood)) {
                                // Detaches the order, frees its slot and disposes its timers
                                // before it starts following, so it leaves the container.
                                order.breakFromParent();
                                ((LevelLockPanel) this.bubbleLinks.get(order)).reset();
                                order.disposeTimers();
                                order.startFollowing(currentFood.position);
                                this.foodLinks.put(currentFood, order);
                                matched = true;
                            } else if (GameSettings.allowPartialMatch && order.isPrefixOf(currentFood)) {
                                order.absorbStagesFrom(currentFood);
                                order.breakFromParent();
                                ((LevelLockPanel) this.bubbleLinks.get(order)).reset();
                                order.disposeTimers();
                                order.startFollowing(currentFood.position);
                                this.foodLinks.put(currentFood, order);
                                matched = true;
                            }

                        }
                        if (matched)
                            break;
                        m++;
                    }
                    // A match ends the container scan for this ordered food. The outer loop then
                    // moves on to the next ordered food.
                    if (matched) break;
                    // The fallback is tried only for containers with no slots. When exactly two
                    // food ids are available and they match the ordered food, a new food is
                    // created from the first id and sent instead.
                    if (glyphs.size() == 0) {
                        ObjectArrayList stages = cardSlot.getAvailableFoodIds();
                        if (stages.size() == 2 && currentFood.matchesStages(stages)) {
                            FoodOrder newFood = FoodOrder.createAndRegister((String) stages.get(0), cardSlot.position,
                                    100.0f, 3);
                            this.foodLinks.put(currentFood, newFood);
                            newFood.startFollowing(currentFood.position);
                            // Leaves the container loop without setting matched.
                            break;
                        }
                    }
                    if (matched) break;
                }
            }
        }
    }

    /**
     * The food is removed before the size check, so completeOrder fires when the last food leaves,
     * once the serve has counted its dish and coins (the customer's exit can end the level).
     */
    public void finishServingFood(FoodOrder food) {
        ToastNotifier.show(food.rewardText, 1000);
        this.foods.removeObject(food);
        CookingStation.dropItem(food);
        TutorialManager.getInstance().onServeStarted();
        food.hidden = true;
        LevelSession.incrementRoundCount();
        ComboManager.registerHit(this);

        // A negative combo reward is clamped to 0. For example a food reward of 5 with a combo
        // reward of 3 adds 8 to coinsEarned and 3 shots.
        int comboLevel = ComboManager.getComboLevel();
        int reward = ComboManager.getReward(comboLevel);
        if (reward < 0) reward = 0;

        this.coinsEarned += food.getReward() + reward;
        LevelSession.addShots(reward);

        // The combo toast and the screen recorder hook run only when the combo actually paid
        // something.
        if (reward > 0) {
            String msg = "combo: " + comboLevel + ", coins: " + reward;
            ToastNotifier.show(msg, 3000);
            ScreenRecorder.onCombo();
        }

        if (this.foods.size() == 0) {
            // The reward is computed even when it is not paid, because calculateCoinReward also
            // adds score and reports earnCoins progress.
            int coinReward = calculateCoinReward();
            if (hasCoinBonus || LevelManager.isBonusLevel()) {
                awardCoins(coinReward);
            }
            this.scene.completeOrder(true);
        }
    }

    /**
     * Does nothing while the customer is leaving or its order is pending. Otherwise it tries to
     * serve plate items from both lanes that are not ready, and if none was served while a state-7
     * food remains, it shows a wrong-order info effect, mirrored when the customer faces left.
     */
    public final void showWrongOrderFeedback() {
        if (this.scene.leaving || this.scene.orderPending) return;

        PlayerEntity player = GameplayView.getLevel();
        if (player.rightLane.getChildren().size() != 0 || player.leftLane.getChildren().size() != 0) {
            boolean served = false;

            ObjectArrayList rightPlate = player.rightLane.getChildren();
            for (int i = 0; i < rightPlate.size(); i++) {
                FoodOrder food = (FoodOrder) rightPlate.get(i);
                if (!food.isReady() && tryServeFood(food)) served = true;
            }

            ObjectArrayList leftPlate = player.leftLane.getChildren();
            for (int i = 0; i < leftPlate.size(); i++) {
                FoodOrder food = (FoodOrder) leftPlate.get(i);
                if (!food.isReady() && tryServeFood(food)) served = true;
            }

            // infoVfx is cleared in update once the effect asks to be removed, so only one info
            // effect is shown at a time.
            if (hasSpecialFood() && !served && this.infoVfx == null) {
                if (this.scene.facingLeft) {
                    this.infoVfx = VFX.createVFX(VFX.INFO_WRONG_ORDER_FLIPPED, this.position.x, this.position.y, 1, this);
                } else {
                    this.infoVfx = VFX.createVFX(VFX.INFO_WRONG_ORDER, this.position.x, this.position.y, 1, this);
                }

                // The info effect is drawn one step above the customer.
                if (this.infoVfx != null) this.infoVfx.baseDrawOrder = this.scene.baseDrawOrder + 1.0f;
            }
        }
    }

    /**
     * Removes the bubble from activeCustomers in both modes, so the static lookups stop finding
     * it. The non-forced exit also plays the gift box exit and takes the foods out of spareFoods,
     * marking them invalidated. animationStateComplete uses the forced mode when idle ends with no
     * foods left.
     */
    public void playExitAnimation(boolean force) {
        if (!force && giftBox != null) giftBox.playExit();

        this.animation.select(EXIT_STATE, false, 1);
        activeCustomers.removeObject(this);
        if (!force) {
            for (int i = 0; i < this.foods.size(); i++) {
                FoodOrder food = (FoodOrder) this.foods.get(i);
                FoodOrder.spareFoods.removeObject(food);
                food.invalidated = true;
            }
        }
    }

    /**
     * A zero amount skips everything. The spark emitter is given the amount, and the coin VFX at
     * coinBone is skipped on bonus levels.
     */
    public void awardCoins(int amount) {
        if (amount == 0) return;
        SoundManager.setSoundLooping(235, false);
        float xPos = this.coinBone.getWorldX();
        float yPos = this.coinBone.getWorldY();
        SparkEmitter.create(xPos, yPos, amount, 2);

        if (!LevelManager.isBonusLevel()) {
            VFX.createVFX(VFX.COIN_VFX, this.coinBone.getWorldX(), this.coinBone.getWorldY(), false, 1, null);
        }
    }

    /**
     * Runs only when the level has a type 3 goal, and adds a travel effect starting at the served
     * food.
     */
    public void spawnServeEffect(FoodOrder food) {
        if (!canShowServeEffect) return;
        TravelRewardEffect effect = new TravelRewardEffect(food.position.x, food.position.y, 3, 1);
        Cutscene.addEntityNamed(GameMap.getInstance(), effect, "");
    }

    /**
     * Sends one travel effect from each like bone. The task tracker is given the number of likes,
     * while live events are given 1. Clearing likesPending stops the likes being drawn and stops a
     * second send.
     */
    public void sendLikesEffects() {
        if(!likesPending) return;
        SoundManager.setSoundLooping(237, false);
        for (int i = 0; i < ((this.likes != null) ? this.likes.size() : 0); i++) {
            LikeBubble likeIcon = (LikeBubble) this.likes.get(i);
            float posX = likeIcon.anchorBone.getWorldX();
            float posY = likeIcon.anchorBone.getWorldY();
            TravelRewardEffect effect = new TravelRewardEffect(posX, posY, 1, 1);
            Cutscene.addEntityNamed(GameMap.getInstance(), effect, "");
        }
        TaskInfo.trackEvent(null, "getLikes", this.likes.size());
        LiveEventManager.applyToUnplayedEvents("getLikes", 1);
        likesPending = false;
    }

    /**
     * True when any food is in state 7, the same test serveFood uses to decide whether everything
     * is served.
     */
    public final boolean hasSpecialFood() {
        for (int i = 0; i < this.foods.size(); i++) {
            if (((FoodOrder) this.foods.get(i)).state == 7) return true;
        }
        return false;
    }

    /**
     * When the index is past the end of the stage list, the spawner is asked for one more customer
     * capacity before the entry is read.
     */
    public final void loadFoodSet(int index) {
        if(index >= FoodOrder.orderStages.size()) {
            CustomerSpawner.getInstance().addCustomerCapacity(1);
        }
        this.foods = (ObjectArrayList) FoodOrder.orderStages.get(index);
    }

    /**
     * Returns the first unserved food, in list order, whose stages equal those of the argument, or
     * null.
     */
    public FoodOrder findFoodToServe(FoodOrder properties) {
        int length = this.foods.size();
        for (int i = 0; i < length; i++) {
            FoodOrder order = (FoodOrder) this.foods.get(i);
            if (!order.isServed() && order.sameStagesAs(properties))
                return order;
        }
        return null;
    }

    public int getFoodCount() {
        return this.foods.size();
    }

    public int getLikeCount() {
        return (this.likes != null) ? this.likes.size() : 0;
    }

    /**
     * Returns the non-null results of mergeStagesWith for every unserved food. The list is empty
     * when none of them merge.
     */
    public ObjectArrayList findPartialMatches(FoodOrder properties) {
        ObjectArrayList foodNames = new ObjectArrayList();
        int length = this.foods.size();
        for (int i = 0; i < length; i++) {
            FoodOrder order = (FoodOrder) this.foods.get(i);
            if (!order.isServed()) {
                String combineStages = order.mergeStagesWith(properties);
                if (combineStages != null) foodNames.add(combineStages);
            }
        }
        return foodNames;
    }

    @Override
    public void animationEvent(int i, float v, String s) {}

    /**
     * Emoji enter ids switch to the idle loop of the same variant index, and emoji exits hand over
     * to updateOrderAnimation. Other ids are handled as panel states: idle repeats while foods
     * remain and otherwise forces the exit, entry leads to idle with the health bar moved to
     * barBone and idleTimer started, and the panel exit hides the bubble.
     */
    @Override
    public void animationStateComplete(int trackEntry) {
        if (trackEntry == COIN_ENTER_STATE) {
            this.animController.setAnimationLooping(COIN_IDLE_STATE, true);
        } else if (isHappyEnter(trackEntry)) {
            int idx = indexOfHappyEnter(trackEntry);
            this.animController.setAnimationLooping(HAPPY_IDLE_STATES[idx], true);
        } else if (trackEntry == ORDER_ANGRY_ENTER_STATE) {
            this.animController.setAnimationLooping(ORDER_ANGRY_IDLE_STATE, true);
        } else if (trackEntry == NORMAL_ENTER_STATE) {
            this.animController.setAnimationLooping(NORMAL_IDLE_STATE, true);
        } else if (isVeryHappyEnter(trackEntry)) {
            int idx = indexOfVeryHappyEnter(trackEntry);
            this.animController.setAnimationLooping(VERY_HAPPY_IDLE_STATES[idx], true);
        } else if (isExitState(trackEntry)) {
            updateOrderAnimation();
        } else {
            // This tests the panel's current animation, not the id that just completed.
            if (isIdle()) {
                if (getFoodCount() > 0) {
                    playIdleAnimation();
                } else {
                    playExitAnimation(true);
                }
            } else if (isEntryState(trackEntry)) {
                playIdleAnimation();
                this.healthBar.bone = this.barBone;
                this.healthBar.hidden = false;
                this.idleTimer.start();
            } else if (trackEntry == EXIT_STATE) {
                this.hide = true;
            }
        }
    }

    /**
     * Covers the emoji exits only. The panel's EXIT_STATE is not included.
     */
    public final boolean isExitState(int state) {
        return state == NORMAL_EXIT_STATE || state == ORDER_ANGRY_EXIT_STATE || isHappyExit(state) || isVeryHappyExit(state) || state == COIN_EXIT_STATE;

    }

    /**
     * The doubleProfit booster doubles the total, for example 12 to 24. Score is added unless
     * skipScore is set, and the same amount is reported to tasks and live events.
     */
    public int calculateCoinReward() {
        int reward = this.coinsEarned;
        if (PlayerSettings.isBoosterUsed("doubleProfit")) {
            reward = this.coinsEarned * 2;
        }

        if (!GameSettings.skipScore) {
            LevelSession.addScore(reward);
        }
        TaskInfo.trackEvent(null, "earnCoins", reward);
        LiveEventManager.applyToUnplayedEvents("earnCoins", reward);
        return reward;
    }


    /**
     * currentHP and maxHP are set in update from the patience timer. For example 30 out of 60
     * gives 0.5, which counts as happy.
     */
    public boolean isHappy() {
        float hpRatio = this.currentHP / this.maxHP;
        return (hpRatio >= 0.45f);

    }

    public final boolean isAngryState(int state) {
        return state == ORDER_ANGRY_ENTER_STATE || state == ORDER_ANGRY_IDLE_STATE || state == ORDER_ANGRY_EXIT_STATE;

    }

    /**
     * For example 10 out of 60 gives about 0.167, below 0.2, which counts as angry.
     */
    public boolean isAngry() {
        return (this.currentHP / this.maxHP < 0.2f);

    }

    public boolean isNeutral() {
        return (!isHappy() && !isAngry());
    }

    public final boolean isInCoinState() {
        return (this.animController.animationIndex == COIN_ENTER_STATE || this.animController.animationIndex == COIN_IDLE_STATE || this.animController.animationIndex == COIN_EXIT_STATE);

    }

    public final boolean isHappyEnter(int state) {
        for (int i = 0; i < HAPPY_ENTER_STATES.length; i++) {
            if (state == HAPPY_ENTER_STATES[i]) return true;
        }
        return false;
    }

    /**
     * Each indexOf method returns -1 when the state is absent. Callers here use them only after
     * the matching is-check has passed.
     */
    public final int indexOfHappyEnter(int state) {
        for (int i = 0; i < HAPPY_ENTER_STATES.length; i++) {
            if (state == HAPPY_ENTER_STATES[i]) return i;
        }
        return -1;
    }

    public final boolean isHappyExit(int state) {
        for (int i = 0; i < HAPPY_EXIT_STATES.length; i++) {
            if (state == HAPPY_EXIT_STATES[i]) return true;
        }
        return false;
    }

    public final boolean isHappyIdle(int state) {
        for (int i = 0; i < HAPPY_IDLE_STATES.length; i++) {
            if (state == HAPPY_IDLE_STATES[i]) return true;
        }
        return false;
    }

    public final int indexOfHappyIdle(int state) {
        for (int i = 0; i < HAPPY_IDLE_STATES.length; i++) {
            if (state == HAPPY_IDLE_STATES[i]) return i;
        }
        return -1;
    }

    public final boolean isVeryHappyExit(int state) {
        for (int i = 0; i < VERY_HAPPY_EXIT_STATES.length; i++) {
            if (state == VERY_HAPPY_EXIT_STATES[i]) return true;
        }
        return false;
    }

    public final boolean isVeryHappyIdle(int state) {
        for (int i = 0; i < VERY_HAPPY_IDLE_STATES.length; i++) {
            if (state == VERY_HAPPY_IDLE_STATES[i]) return true;
        }
        return false;

    }

    public final int indexOfVeryHappyIdle(int state) {
        for (int i = 0; i < VERY_HAPPY_IDLE_STATES.length; i++) {
            if (state == VERY_HAPPY_IDLE_STATES[i]) return i;
        }
        return -1;

    }

    /**
     * Ignores the tapped coordinates and uses the waitress destination of the customer's spawn
     * slot. A hidden bubble or a null destination makes the click do nothing.
     */
    @Override
    public void onClick(float x, float y) {
        if (this.hide) return;
        Vector32 spawnPos = scene.spawnSlot.getWaitressDestination();
        if (spawnPos == null) return;

        this.clickX = spawnPos.x;
        this.clickY = spawnPos.y;
        GameplayView.getLevel().catchItemAt(this.clickX, this.clickY, this, true, -999.0f, -999.0f);
    }

    /**
     * Base handling runs first. Event type 622 then starts the wrong-order check.
     */
    @Override
    public void onExternalEvent(int eventType, GameEntity actor) {
        super.onExternalEvent(eventType, actor);
        if (eventType == 622) checkWrongOrderOnEvent();
    }

    public final boolean isVeryHappyEnter(int state) {
        for (int i = 0; i < VERY_HAPPY_ENTER_STATES.length; i++) {
            if (state == VERY_HAPPY_ENTER_STATES[i]) return true;
        }
        return false;
    }

    public final int indexOfVeryHappyEnter(int state) {
        for (int i = 0; i < VERY_HAPPY_ENTER_STATES.length; i++) {
            if (state == VERY_HAPPY_ENTER_STATES[i]) return i;
        }
        return -1;
    }

    public final boolean isNormalState(int state) {
        return (state == NORMAL_ENTER_STATE || state == NORMAL_EXIT_STATE || state == NORMAL_IDLE_STATE);
    }

    public final boolean isVeryHappyState(int state) {
        return (isVeryHappyEnter(state) || isVeryHappyIdle(state) || isVeryHappyExit(state));
    }


    public final boolean isHappyState(int state) {
        return (isHappyEnter(state) || isHappyIdle(state) || isHappyExit(state));
    }

    /**
     * Draws the panel and collision first. Foods and the health bar are drawn only while the panel
     * idles, and likes only while pending. Then a paused gift box, or when there is no gift box
     * the emoji, is drawn on top.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 cameraPos) {
        if (this.hide) return;
        SpineAnimationPlayer.drawLayer(spriteBatch, this.animation.skeletonBridge.skeleton, cameraPos);
        this.collision.paint(spriteBatch, cameraPos);
        if (isIdle()) {
            for (int i = 0; i < this.foods.size(); i++) {
                ((FoodOrder) this.foods.get(i)).drawFood(spriteBatch, cameraPos);
            }
            paintHealthBar(spriteBatch, cameraPos);
        }
        if (likesPending) {
            for (int i = 0; i < ((this.likes != null) ? this.likes.size() : 0); i++) {
                ((LikeBubble) this.likes.get(i)).draw(spriteBatch, cameraPos);
            }
        }
        if (this.giftBox != null) {
            if (giftBox.paused) {
                giftBox.drawSpine(spriteBatch, cameraPos);
            }
        } else {
            SpineAnimationPlayer.drawLayer(spriteBatch,
                    this.animController.skeleton, cameraPos);
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    public boolean isVisible() {
        return !this.hide;
    }

    /**
     * Returns at once whenever any view is on the stack, which freezes layout, patience and the
     * emoji.
     */
    @Override
    public void update() {

        if (GameplayView.getInstance().viewStack != null && GameplayView.getInstance().viewStack.size() > 0) {
            return;
        } else {
            // Evaluation stops at the first false test, so idleTimer.tickOnce is reached, and the
            // timer advances, only when the bubble idles, the level is still running, the cooking
            // station is hidden and no exit is requested.
            if (isIdle() && GameplayView.getInstance().viewStack.size() <= 0 && !GameplayView.getLevel().levelEnded && !CookingStation.getInstance().isVisible() && !TutorialManager.getInstance().isExitRequested() && this.idleTimer.tickOnce() && GameplayView.getInstance().viewStack.size() <= 0 && PlayerSettings.isBoosterUsed("helpingHand")) {
                autoServeFood();
            }
            if (this.serveTimer.tickOnce()) this.serveTimer.stopTimer();
            // The direction is used only for the first food's offset. Later foods use their
            // neighbour's cached min or max x.
            int dir = this.facingLeft ? -1 : 1;
            // Lay the ordered foods out along the bubble
            for (int i = 0; i < this.foods.size(); i++) {
                FoodOrder food = (FoodOrder) this.foods.get(i);
                if (this.verticalLayout) {
                    if (i == 0) {
                        food.targetPosition.setXY(this.firstFoodBone.getWorldX(), this.firstFoodBone.getWorldY() + this.foodSpacingY);
                    } else {
                        FoodOrder prevFood = (FoodOrder) this.foods.get(i - 1);
                        int spacing = (int) ((int) (prevFood.collision.getBottom() + 30.0f) + (food.collision.getHeight() / 2.0f / 2.0f));
                        food.targetPosition.setXY(this.firstFoodBone.getWorldX(), spacing);
                    }
                } else if (i == 0) {
                    food.targetPosition.setXY(this.firstFoodBone.getWorldX() + (this.foodSpacingX * dir), this.firstFoodBone.getWorldY());
                } else {
                    FoodOrder prevFood2 = (FoodOrder) this.foods.get(i - 1);
                    float halfWidth = food.getCachedWidth() / 2.0f / 2.0f;
                    // Facing right with the previous food's cached max x at 200 and a width of 40,
                    // the food goes to 200 + 30 + 10 = 240. Facing left uses the cached min x
                    // minus 30 and minus the quarter width.
                    int offset = this.facingLeft ? (int) ((int) (prevFood2.getCachedMinX() - 30.0f) - halfWidth) : (int) ((int) (prevFood2.getCachedMaxX() + 30.0f) + halfWidth);
                    food.targetPosition.setXY(offset, this.firstFoodBone.getWorldY());
                }
                food.update();
                // Once the partner sent by autoServeFood arrives, the ordered food is served if it
                // is still unserved and visible, and the partner is removed and unlinked.
                FoodOrder linkedFood = (FoodOrder) this.foodLinks.get(food);
                if (linkedFood != null && linkedFood.arrived) {
                    if (!food.isServed() && !food.hidden) {
                        serveFood(food);
                    }
                    linkedFood.setRemove(true);
                    this.foodLinks.remove(food);
                    FoodOrder.activeFoods.removeObject(linkedFood);
                }
            }
            // Stretch the panel end towards the last food
            FoodOrder lastFood = (FoodOrder) this.foods.peek();
            if (lastFood != null) {
                if (this.verticalLayout) {
                    // The target lies 20 units past the last food. A lerp factor of 0.1 closes a
                    // tenth of the gap each frame, so a bone at 300 aiming for 400 moves to 310.
                    float targetY = lastFood.collision.getBottom() + 20.0f;
                    float lerpedY = GameUtils.lerp(this.panelEndBone.getWorldY(), targetY, 0.1f);
                    this.tempPosition.x = this.panelEndBone.getWorldX();
                    this.tempPosition.y = lerpedY;
                    // The lerped point is in world space, so it is converted into the parent's
                    // local space before the bone's local y is set.
                    Vector2 proj = panelEndBone.getParent().worldToLocal(this.tempPosition);
                    panelEndBone.setY(proj.y);
                } else if (this.facingLeft) {
                    float targetX = lastFood.getCachedMinX() - 20.0f;
                    float lerpedX = GameUtils.lerp(this.panelEndBone.getWorldX(), targetX, 0.1f);
                    this.tempPosition.x = lerpedX;
                    this.tempPosition.y = this.panelEndBone.getWorldY();
                    Vector2 proj2 = panelEndBone.getParent().worldToLocal(this.tempPosition);
                    panelEndBone.setX(proj2.x);
                } else {
                    float targetX2 = lastFood.getCachedMaxX() + 20.0f;
                    // Instead of calling worldToLocal, this takes the current gap between world
                    // and local x as the parent offset and subtracts it from the lerped world x.
                    float currentOffset = this.panelEndBone.getWorldX() - this.panelEndBone.getX();
                    float lerpedOffset = GameUtils.lerp(this.panelEndBone.getWorldX(), targetX2, 0.1f) - currentOffset;
                    panelEndBone.setX(lerpedOffset);
                }
            }
            // maxHP is the total patience and currentHP the seconds left; the timer counts up from
            // 0. Example: total 60 with 45 counted gives currentHP 15, a ratio of 0.25 and neutral.
            this.maxHP = this.scene.patienceTimer.getTotalSeconds();
            this.currentHP = this.scene.patienceTimer.getTotalSeconds() - this.scene.patienceTimer.getRemainingSecondsFloat();
            this.healthBar.updateHealth();
            // The flip is applied before refresh so that the bounds computed afterward reflect it.
            this.animation.skeletonBridge.skeleton.setFlipX(this.facingLeft);
            this.animation.refresh();
            this.collision.updateBounds();
            // With a gift box the emoji is neither moved nor advanced, and the gift box stands in
            // for it.
            if (this.giftBox == null) {
                // Skipped during an emoji exit so the exit can finish. Its completion then chooses
                // the next mood.
                if (isVisible() && !isExitState(animController.animationIndex)) {
                    updateOrderAnimation();
                }
                this.animController.skeleton.setX(this.emojiBone.getWorldX());
                this.animController.skeleton.setY(this.emojiBone.getWorldY());
                this.animController.update();
            }

            if (this.infoVfx != null && this.infoVfx.shouldRemove()) {
                this.infoVfx = null;
            }

            // Each like follows its bone and plays the get loop while patience is low, and the
            // cancel loop otherwise.
            if (likesPending) {
                for (int i = 0; i < ((this.likes != null) ? this.likes.size() : 0); i++) {
                    LikeBubble likeIcon = (LikeBubble) this.likes.get(i);
                    likeIcon.followAnchor();
                    if (this.scene.isPatienceLow()) {
                        likeIcon.playLikeGet();
                    } else {
                        likeIcon.playLikeCancel();
                    }
                }
            }
        }
    }


    @Override
    public boolean isCollisionWithPoint(float x, float y) {
        // A hidden bubble never reports a hit.
        if (this.hide) return false;
        return this.collision.containsPoint(x, y);
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200 by 200 box centred on position, independent of the skeleton.
        this.left = this.position.x - 100.0f;
        this.right = this.position.x + 100.0f;
        this.top = this.position.y - 100.0f;
        this.bottom = this.position.y + 100.0f;
    }

    public boolean isEntryState(int state) {
        return state == ENTRY_STATE;
    }

    /**
     * Compares the panel's current animation with IDLE_STATE.
     */
    public boolean isIdle() {
        return this.animation.rows == IDLE_STATE;
    }

    /**
     * Inner class with one instance per like bone. Its own skeleton copies the anchor bone's world
     * position and x scale in followAnchor, and its listener callbacks do nothing.
     */
    public class LikeBubble implements SkeletonListener {

        public SpineAnimationPlayer animController;
        public Bone anchorBone;

        public LikeBubble(SkeletonHolder skeletonData, Bone anchorBone) {
            this.animController = new SpineAnimationPlayer(this, skeletonData);
            this.anchorBone = anchorBone;
            // A new like starts in the get loop until update picks get or cancel from the
            // patience.
            this.animController.setAnimationLooping(CustomerOrderBubble.BUBBLE_GET_LIKES_STATE, true);
        }

        public void draw(PolygonSpriteBatch spriteBatch, Vector32 cameraPos) {
            SpineAnimationPlayer.drawLayer(spriteBatch,
                    this.animController.skeleton, cameraPos);
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {}

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {}

        @Override
        public void animationStateCompleteOfSkeleton(int i) {}

        public void playLikeCancel() {
            this.animController.setAnimationLooping(CustomerOrderBubble.BUBBLE_GET_LIKES_CANCEL_STATE, true);
        }

        public void playLikeGet() {
            this.animController.setAnimationLooping(CustomerOrderBubble.BUBBLE_GET_LIKES_STATE, true);
        }

        public void followAnchor() {
            this.animController.skeleton.setX(this.anchorBone.getWorldX());
            this.animController.skeleton.setY(this.anchorBone.getWorldY());
            // getScaleX is the bone's local x scale, and setScale applies it to the root bone's x
            // and y alike.
            this.animController.skeleton.getRootBone().setScale(this.anchorBone.getScaleX());
            this.animController.update();
        }
    }
}
