/*
 * Models one food order as a Spine skeleton that gains named stages, cooks, may burn, and is
 * served, plus static helpers that fill a level's queue of order batches. generateOrder resets the
 * shared static lists and builds batches of hidden preview orders through buildFoodBatch, which
 * reads a level requirement by index (pickFoodDefinition) or a cached combination (getUniqueFood).
 * addStages appends more batches later, and each batch gets a parallel entry in randomStageCounts.
 * An instance keeps an ordered stage list that drives its animation names. update moves the order,
 * scales it, and advances the cook timer and then the burn timer. serve switches drawing to the
 * tick skeleton, and completion of the tick animation hands the order back to its owner bubble.
 */
package food;

import com.taltavik.platform.SpineCompat;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import app.camera.CameraController;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SoundEffect;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import app.economy.PlayerSettings;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AttachmentInfo;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.LevelObjective;
import com.taltavik.newgameproject.NamedStringList;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import java.util.Collections;

/**
 * Each instance drives two controllers: animation for the food skeleton and secondaryAnim for the
 * tick skeleton. state 8 marks a served order, and drawFood and updateScale then use the tick
 * skeleton.
 */
public class FoodOrder extends AnimatedGameObject {

    public static ObjectArrayList spareFoods;
    /**
     * Orders registered by createAndRegister. It is null until the first registration, and
     * findReadyFood scans it in insertion order.
     */
    public static ObjectArrayList activeFoods;
    /**
     * One entry per batch, and each entry is a list of hidden preview orders. generateOrder
     * replaces this list and addStages appends to it.
     */
    public static ObjectArrayList orderStages;
    /**
     * Parallel to orderStages, with one Integer from 1 to 3 per batch, added by addRandomStage.
     */
    public static ObjectArrayList randomStageCounts;
    public static ObjectArrayList bonusStages;
    /**
     * When true, calculateReward reports the order's base coins through LevelSession.addAttempt.
     * generateOrder switches it off before it builds special batches, and nothing here switches it
     * back on.
     */
    public static boolean coinLogEnabled;
    public static int uniqueFoodsServed;
    /**
     * Size of uniqueFoods, set when getUniqueFood first builds the cache.
     */
    public static int uniqueFoodsTotal;
    /**
     * Flat cache of ingredient lists, where entry 0 is a food name and the rest are stages.
     * getUniqueFood builds it only while the field is null.
     */
    public static ObjectArrayList uniqueFoods;
    /**
     * Animation ids are compared as hashes of the animation names. TICK_ANIM is matched in
     * animationStateComplete and in the cached bound getters.
     */
    public static final int TICK_ANIM = PlatformService2.hashString("tick");
    public static final int BLANK_ANIM = PlatformService2.hashString("blank");
    public static final int TOUCH_ANIM = PlatformService2.hashString("touch");
    /**
     * Appends batchSize more batches unless orderStages already has currentTotalStages entries.
     * Each batch of b orders advances the depth by b, so requirement indices stay contiguous.
     * Batches of 2 and 3 starting at depth 5 use indices 5-6 and 7-9.
     */
    public static void addStages(int batchSize, int currentTotalStages) {

        if(orderStages.size()>= currentTotalStages){
            return;
        }

        // Batch sizes come from the star level's reward list. Each batch draws a random element
        // from it, so a list [1, 2] yields batches of one or two orders.
        int selectedStars = LevelManager.getCurrentStars();
        final ObjectArrayList rewards = LevelManager.getCurrentLevel().getSubLevelRewards(selectedStars);
        for (int i = 0; i < batchSize; i++) {
            int b = (Integer) rewards.randomElement();
            if(LevelManager.isBonusLevel()) b = 1;
            ObjectArrayList stages = buildFoodBatch(b,currentTotalStages);
            orderStages.add(stages);
            // One entry per batch keeps randomStageCounts parallel to orderStages.
            addRandomStage();
            currentTotalStages+=b;
        }
    }

    /**
     * Pushes 1 when DDA is off or its state is -1, 0 or 1. Otherwise a roll of at most 50 gives 1,
     * a roll of 51 to 75 gives 2, and a roll of 76 to 100 gives 3. For example, a roll of 60 adds
     * 2. The roll uses PlatformService2 rather than the seeded RandomUtil.
     */
    public static void addRandomStage() {
        if (!DdaManager.ddaOn || DdaManager.ddaState == 1 || DdaManager.ddaState == 0 || DdaManager.ddaState == -1) {
            randomStageCounts.add(1);
        } else {
            final int random = PlatformService2.randomIntRange(1, 101);
            if (random <= 50) randomStageCounts.add(1);
            else if (random <= 75) randomStageCounts.add(2);
            else if (random <= 100) randomStageCounts.add(3);
        }
    }

    public static void setRewardCoins(boolean value){
        coinLogEnabled = value;
    }

    /**
     * Adds the order to the main layer and to activeFoods, creating the list on first use.
     */
    public static FoodOrder createAndRegister(String foodName, Vector32 position, float drawOrder, int state) {
        DebugManager.logInfo("Creating food order: " + foodName);
        FoodOrder order = new FoodOrder(foodName, position, drawOrder, state);
        GameMap.getInstance().entityList.add(order);
        if(activeFoods==null){
            activeFoods = new ObjectArrayList();
        }
        activeFoods.add(order);
        return order;
    }

    /**
     * Not added to the map layer or activeFoods. Sound is off, and isPreview selects
     * orderPanelScale in updateScale.
     */
    public static FoodOrder createHidden(String foodName, Vector32 position, float drawOrder, int state) {
        DebugManager.logInfo("Creating food order: " + foodName);
        FoodOrder order = new FoodOrder(foodName, position, drawOrder, state);
        order.animation.skeletonBridge.soundsEnabled = false;
        order.isPreview = true;
        return order;
    }

    /**
     * Builds count hidden orders whose requirements start at index depth and rise by one per
     * order, so count 2 at depth 5 reads requirements 5 and 6. Each ingredient list holds the food
     * name followed by its stages. Stages are added in list order, and the reward and animation
     * are computed once all stages are present. Because calculateReward runs here, coinLogEnabled
     * decides whether these previews log coins.
     */
    public static ObjectArrayList buildFoodBatch(int count, int depth) {
        ObjectArrayList batch = new ObjectArrayList();
        for (int i = 0; i < count; i++) {
            ObjectArrayList ingredients = pickFoodDefinition(depth);
            // In unique mode the level requirement fetched above is replaced, so the food follows
            // the cached combinations instead.
            if(GameSettings.uniqueFoodMode){
                ingredients = getUniqueFood(depth);
                DebugManager.logInfo("getUniqueFood: " + ingredients);
            }
            // A null list means the index is out of range, the entry is null or named "random", or
            // unique mode found nothing. A random food from FoodContainer fills the slot in any of
            // these cases.
            if(ingredients==null) ingredients = FoodContainer.generateRandomFood();
            FoodOrder order = createHidden((String) ingredients.get(0), new Vector32(10, 10), 0, 7);
            for (int j = 1; j < ingredients.size(); j++) {
                // Entry 0 already named the recipe. A "raw" entry here is ignored by addStage,
                // because a new order already holds "raw".
                order.addStage((String) ingredients.get(j));
            }
            order.calculateReward();
            order.refreshAnimation();
            batch.add(order);
            depth++;
        }
        return batch;
    }

    /**
     * Rebuilds every static queue list from scratch. RandomUtil is seeded with the level seed
     * before any of its picks are made.
     */
    public static void generateOrder(int batchSize) {
        randomStageCounts = new ObjectArrayList();
        bonusStages = new ObjectArrayList();
        orderStages = new ObjectArrayList();
        LevelInfo levelInfo = LevelManager.getCurrentLevel();
        int selectedStars = LevelManager.getCurrentStars();
        final ObjectArrayList rewards = levelInfo.getSubLevelRewards(selectedStars);
        RandomUtil.seedRandom(levelInfo.getSeed());
        LevelObjective specialObjective = levelInfo.findSpecialGoal(selectedStars);
        int specialBatchSize = 0;
        // A special goal of type 5 sets specialBatchSize to the batch count. The second loop then
        // appends that many extra batches after the regular ones, so batchSize 4 gives 4 regular
        // and 4 special batches.
        if (specialObjective != null && specialObjective.type == 5) {
            final int specialOrderSize = batchSize * 2 / 2;
            specialBatchSize = specialOrderSize;
            batchSize = specialOrderSize;
        }
        int currentTotalStages = 0;
        for (int i = 0; i < batchSize; i++) {
            int b = 1;
            // The first batches take their sizes from the reward list in order. Later ones draw
            // from RandomUtil, and DDA may adjust them. The easy check can drop a size above 1 to
            // 1. The medium check runs only when the easy branch is not taken, and it can raise a
            // size below 3 to 3. With an easy threshold of 30, size 2 and a roll of 25, the batch
            // holds one order.
            if (i < rewards.size()) {
                b = (int) rewards.get(i);
                if (LevelManager.isBonusLevel()) b = 1;
            } else {
                b = RandomUtil.nextIntInRange(1, 1);
                if (LevelManager.isBonusLevel()) {
                    b = 1;
                } else if (DdaManager.easyChanceThreshold != -1 && b > 1) {
                    if (RandomUtil.nextIntInRange(1, 101) <= DdaManager.easyChanceThreshold) b = 1;
                } else if (DdaManager.mediumChanceThreshold != -1 && b < 3) {
                    if (RandomUtil.nextIntInRange(1, 101) <= DdaManager.mediumChanceThreshold) b = 3;
                }
            }
            ObjectArrayList stages = buildFoodBatch(b, currentTotalStages);
            orderStages.add(stages);
            addRandomStage();
            currentTotalStages+=b;
        }

        // Special batches follow the same DDA size rules. Because coinLogEnabled is off while they
        // are built, their previews log no base coins.
        for (int s = 0; s < specialBatchSize; s++) {
            int b = RandomUtil.nextIntInRange(1, 1);

            if (LevelManager.isBonusLevel()) b = 1;
            else if (DdaManager.easyChanceThreshold != -1 && b > 1) {
                if (RandomUtil.nextIntInRange(1, 101) <= DdaManager.easyChanceThreshold) b = 1;
            } else if (DdaManager.mediumChanceThreshold != -1 && b < 3) {
                if (RandomUtil.nextIntInRange(1, 101) <= DdaManager.mediumChanceThreshold) b = 3;
            }
            setRewardCoins(false);
            ObjectArrayList stages = buildFoodBatch(b, currentTotalStages);
            orderStages.add(stages);
            addRandomStage();
            currentTotalStages+=b;
        }
    }

    /**
     * Returns the first ready active order, or null. activeFoods must already exist, which
     * createAndRegister ensures.
     */
    public static FoodOrder findReadyFood() {
        for (int i = 0; i < activeFoods.size(); i++) {
            FoodOrder food = (FoodOrder) activeFoods.get(i);
            if (food.ready) {
                return food;
            }
        }
        return null;
    }

    /**
     * Returns [name, values...] for requirement index. The name is passed through
     * GameUtils.stripFromFirstDigit, and the list is [name, "raw"] when the requirement lists no
     * values. It returns null when the configuration is null, the index is past its end, the entry
     * is null, or the name contains "random".
     */
    public static ObjectArrayList pickFoodDefinition(int index) {
        int selectedStars = LevelManager.getCurrentStars();
        ObjectArrayList foodConf = LevelManager.getCurrentLevel().getSubLevelRequirements(selectedStars);
        if (!(foodConf != null && index < foodConf.size())) return null;
        NamedStringList first = (NamedStringList) foodConf.get(index);
        if (first == null) return null;
        ObjectArrayList l = new ObjectArrayList();
        if (first.name.contains("random")) return null;
        l.add(GameUtils.stripFromFirstDigit(first.name));
        if (first.values.size() > 0) {
            for (int i = 0; i < first.values.size(); i++) {
                l.add(first.values.get(i));
            }
        } else l.add("raw");
        return l;
    }

    /**
     * On first use, collects the create-food action of each level container, skipping "---"
     * entries and taking the text before the first '-' as the container name. It sorts those food
     * names and concatenates each food's combinations over all container names. Every property
     * value must be a String, and every container and food name must resolve. The index wraps, so
     * with 6 combinations index 8 returns entry 2. At least one combination must exist, or the
     * modulo throws ArithmeticException.
     */
    public static ObjectArrayList getUniqueFood(int index) {
        if (uniqueFoods == null) {
            uniqueFoods = new ObjectArrayList();
            ObjectArrayList foodNames = new ObjectArrayList();
            Object[] containers = LevelManager.getCurrentLevel().properties.valueArray();
            ObjectArrayList containerNames = new ObjectArrayList();
            for(int i = 0; i < containers.length;++i){
                String s = (String) containers[i];

                if(!s.equals("---")){
                    String containerName = s.split("-")[0];
                    containerNames.add(containerName);
                    ContainerInfo c= (ContainerInfo) GameDataLoader.containerMap.get(containerName);
                    if(c.createFoodAction!=null) foodNames.add(c.createFoodAction);
                }
            }
            // Sorting makes the order of combinations independent of the order in which the
            // property map returns its values.
            Collections.sort(foodNames.items);

            for (int i = 0; i < foodNames.size(); i++) {
                String s = (String) foodNames.get(i);
                FoodInfo f = (FoodInfo) GameDataLoader.foodMap.get(s);
                ObjectArrayList l1 = f.buildCombinations(containerNames);
                uniqueFoods.addAllItems(l1);
            }
            uniqueFoodsTotal = uniqueFoods.size();
       }
        return (ObjectArrayList) uniqueFoods.get(index % uniqueFoods.size());
    }

    /**
     * Last collision bounds, returned by the cached getters while the tick animation is selected.
     */
    public float cachedMaxY;
    public float cachedMinY;
    /**
     * Bone passed to startCooking. It becomes parentBone when cooking ends without burning or when
     * superCooker cancels a burn.
     */
    public Bone attachBone;
    public  boolean  following;
    public  Vector32 followTarget;
    public  boolean arrived;
    public VFX burnEffect;
    /**
     * Saved by saveAnimState before burning starts, and restored together with savedAnimMode when
     * superCooker cancels the burn.
     */
    public int savedAnimIndex;
    public  boolean removed;
    public  boolean hidden;
    public  boolean invalidated;
    /**
     * Added to parentBone's world position on each update while a parent bone is set.
     */
    public  float  offsetX, offsetY;
    /**
     * Set when idleTimer fires after the order became ready.
     */
    public  boolean autoReady;
    public  int savedAnimMode;
    public boolean trayShown;
    /**
     * When true, the superCooker booster no longer cancels a running burn.
     */
    public boolean superCookLocked;
    /**
     * Distance moved per update step while following.
     */
    public float followSpeed = 20f;
    public float depthFactor;
    public FrameTimer cookTimer;
    public FrameTimer burnTimer;
    public FoodInfo recipe;
    /**
     * Tick skeleton controller, which stays null when no tick skeleton is loaded. serve,
     * updateScale in state 8 and the cached getters dereference it.
     */
    public BoneAnimationController secondaryAnim;
    /**
     * Burn duration handed to startCooking. A value of 0 means cooking ends without a burn phase.
     */
    public float burnTime;
    /**
     * Names of every animation in the food skeleton, checked before an animation is selected by
     * name.
     */
    public ObjectArrayList animNames;
    /**
     * Ordered stage names, starting with "raw". addStage keeps them in recipe group order.
     */
    public ObjectArrayList stages;
    public FoodContainer cookingRecipe;
    /**
     * 8 means served, and every order built by createHidden callers here starts with 7.
     */
    public int state;
    public boolean ready;
    public Bone targetBone;
    public boolean isPreview;
    public int reward;
    public String rewardText;
    public Vector32 targetPosition;
    public int finishedAnimId;
    public int idleAnimId;
    public CustomerOrderBubble owner;
    public SoundEffect timeSource;
    public long startTime;
    public float cachedMaxX;
    public float cachedMinX;
    public float cachedWidth;
    public Vector2 velocity;
    public FrameTimer idleTimer;

    /**
     * Scratch lists refilled by each mergeStagesWith call, so their contents hold only until the
     * next call.
     */
    public ObjectArrayList missingStages = new ObjectArrayList();
    public ObjectArrayList matchedStages = new ObjectArrayList();

    /**
     * The recipe name must exist in foodMap, otherwise recipe.path fails. animNames must be filled
     * before setStageAnim, because playStageAnim checks it. With stages ["raw"],
     * setStageAnim(null) plays "<displayName>_enter". state, position and drawOrder are set before
     * updateScale, which reads them. isPreview is still false here, so the first scaling uses
     * recipe.scale.
     */
    public FoodOrder(String recipeName, Vector32 startPosition, float drawOrder, int state) {
        super(371);
        this.recipe = (FoodInfo) GameDataLoader.foodMap.get(recipeName);
        SkeletonHolder skeleton = GameAssets.getHalfScaleSkeleton(recipe.path);
        FoodInfo.loadAttachments(skeleton, LevelManager.getCurrentLevel());
        this.animation = new BoneAnimationController(this, skeleton);

        SkeletonHolder handSkeleton = GameAssets.tickSkeleton;
        if (handSkeleton != null) {
            secondaryAnim = new BoneAnimationController(this, handSkeleton);
        }

        animNames = new ObjectArrayList();
        for (int i = 0; i < animation.skeletonBridge.skeleton.getData().getAnimations().size; i++) {
            Animation a = animation.skeletonBridge.skeleton.getData().getAnimations().get(i);
            animNames.add(a.getName());

        }

        collision = new AnimatorImpl(animation.skeletonBridge.skeleton, "foodPanelBox");

        stages = new ObjectArrayList();
        stages.add("raw");
        applyStageAttachment("raw");
        searchForFootBone();
        setStageAnim(null);

        this.state = state;
        this.position.copyFrom(startPosition);
        this.baseDrawOrder = drawOrder;
        this.drawOrder = drawOrder;
        // -999 on both axes keeps update from easing toward a target.
        targetPosition = new Vector32(-999, -999);
        updateScale();
        updateScale();

        velocity = new Vector2();
        idleTimer = new FrameTimer(2);
    }

    public void showTray() {
        trayShown = true;
        // Shows the "tray" attachment in the "tray" slot, and hideTray clears that slot again.
        animation.skeletonBridge.skeleton.setAttachment("tray", "tray");
        onHide();
    }

    public void hideTray() {
        trayShown = false;
        animation.skeletonBridge.skeleton.setAttachment("tray", null);
    }

    public void stopIdleTimer() {
        if (idleTimer.isRunning()) idleTimer.start();
    }

    /**
     * A slotted order is skipped here and drawn by paint instead. A served order shows only the
     * tick skeleton. The debug labels stack the display name, then each stage, 35 pixels apart, so
     * stages ["raw", "boiled"] give labels at y, y+35 and y+70.
     */
    public void drawFood(PolygonSpriteBatch batch, Vector32 camera) {
        if (slotParent != null) return;
        if (state == 8) {
            SpineAnimationPlayer.drawLayer(batch, secondaryAnim.skeletonBridge.skeleton, camera);
        } else {
            SpineAnimationPlayer.drawLayer(batch, animation.skeletonBridge.skeleton, camera);
            if (GameSettings.showFoodStageLabels) {
                String recipeName = recipe.displayName;
                for (int i = 0; i < stages.size() + 1; i++) {

                    if (i == 0)
                        recipeName = recipe.displayName;
                    else recipeName = (String) stages.get(i - 1);
                    Bitmap.drawText(batch, recipeName, position.x - camera.x, position.y + i * 35 - camera.y, 0, 255, 0, 255);
                }
            }
            collision.draw(batch, camera);
        }
    }

    /**
     * Draws a green ring while cooking. While burning it draws the burn effect and a red ring. It
     * draws nothing when neither timer runs.
     */
    public void drawCooking(PolygonSpriteBatch batch, Vector32 position) {

        if (isCooking()) {
            drawProgressRing(batch, position, GameAssets.timerGreenBg, GameAssets.timerGreenRing, GameAssets.timerGreenFg, cookTimer);
        } else if (isBurning()) {
            if (burnEffect != null) SpineAnimationPlayer.drawLayer(batch, burnEffect.animation.skeletonBridge.skeleton, position);
            drawProgressRing(batch, position, GameAssets.timerRedBg, GameAssets.timerRedRing, GameAssets.timerRedFg, burnTimer);
        }
    }

    /**
     * Skipped without a target bone, or when the timer's total is 0.01, the instant duration used
     * by startCooking. toAngle grows as time runs out: a total of 10 with 2.5 remaining gives 360
     * - 90 = 270. The background, sector and foreground are centred on the bone relative to
     * position and scaled by the bone's world scale.
     */
    public final void drawProgressRing(PolygonSpriteBatch batch, Vector32 position, Bitmap timerRedBg, Bitmap timerRedRing, Bitmap timerRedFg, FrameTimer timer) {
        if (targetBone != null && timer.getTotalSeconds() != 0.01f) {

            float originX = targetBone.getWorldX() - position.x;
            float originY = targetBone.getWorldY() - position.y;
            float rotation = this.rotation;
            float scaleX = targetBone.getWorldScaleX(), scaleY = targetBone.getWorldScaleY();
            float toAngle = 360.0f - (timer.getRemainingSecondsFloat() / timer.getTotalSeconds()) * 360.0f;
            Bitmap.drawBitmapFull(batch, timerRedBg, originX - timerRedBg.getWidth() / 2, originY - timerRedBg.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, 255, timerRedBg.getWidth() / 2, timerRedBg.getHeight() / 2, rotation, scaleX, scaleY);
            Bitmap.drawSectorAt(batch, timerRedRing, (int) (originX - timerRedRing.getWidth() / 2), (int) (originY - timerRedRing.getHeight() / 2), toAngle, 90, scaleX, scaleY, 255, 255, 255, 255);
            Bitmap.drawBitmapFull(batch, timerRedFg, originX - timerRedFg.getWidth() / 2, originY - timerRedFg.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, 255, timerRedFg.getWidth() / 2, timerRedFg.getHeight() / 2, rotation, scaleX, scaleY);
            if (DebugManager.topLevelDebug) {
                if (cookTimer.isRunning()) {
                    Bitmap.drawTextScaled(batch, cookTimer.getElapsedSeconds() + "s", originX, originY - 30, 1.5f);
                } else if (burnTimer.isRunning()) {
                    Bitmap.drawTextScaled(batch, burnTimer.getElapsedSeconds() + "s", originX, originY - 30, 1.5f);
                }
            }
        }
    }

    /**
     * recipe.attachments maps an item id to [slot, attachment]. Every slot named there is cleared.
     */
    public void hideSlots() {
        PropertyMap p = recipe.attachments;
        if (p == null) return;
        CursorIterator iterator = p.iterator2();
        while (iterator.advance()) {
            String stage = (String) iterator.current();
            String[] data = (String[]) p.get(stage);
            animation.skeletonBridge.skeleton.setAttachment(data[0], null);
        }
    }

    /**
     * Dropping the reference lets update create a new burn effect while the burn is still in its
     * early window.
     */
    public void removeBurnEffect() {
        if (burnEffect != null) {
            burnEffect.setRemove(true);
            burnEffect = null;
        }
    }

    /**
     * Requires cookingRecipe, which startCooking sets. The container item's attachment is shown
     * when the recipe defines one, and the idle animation plays otherwise.
     */
    public void playDefaultAnim() {
        String stage = cookingRecipe.containerInfo.itemId;
        if (hasSpecialAnim(stage)) {
            playSlotAnim((String[]) recipe.attachments.get(cookingRecipe.containerInfo.itemId));
        } else animation.select(idleAnimId, false, -1);
    }

    public void refreshStage(ContainerInfo stage) {
        // Replays the current stage's enter animation only when this container item has no slot
        // attachment of its own.
        if (!hasSpecialAnim(stage.itemId)) {
            setStageAnim(null);
        }
    }

    /**
     * Builds the animation base from the stage name plus an optional suffix. Stages ["raw",
     * "boiled"] on "pasta" with suffix "hot" try "pasta_boiled_hot_enter". It returns false when
     * that animation does not exist.
     */
    public boolean setStageAnim(String suffix) {
        String name = getStageName();
        if (suffix != null) name += "_" + suffix;
        return playStageAnim(name);
    }


    /**
     * Prefers the "_hand" form when "<base>_hand_enter" exists.
     */
    public final String handVariant(String baseName) {
        String name = baseName + "_hand_enter";
        if (animNames.contains(name)) return baseName + "_hand";
        return baseName;
    }

    /**
     * Only the enter animation's existence is checked. The stored enter and idle ids let
     * animationStateComplete switch to the idle animation when enter finishes. When enter is
     * missing, the previous ids are kept.
     */
    public boolean playStageAnim(String stageName) {
        String animEnter = stageName + "_enter";
        String animIdle = stageName + "_idle";

        if (!animNames.contains(animEnter)) {
            DebugManager.logInfo("ANIM NOT FOUND: " + animEnter);
            return false;
        }
        this.finishedAnimId = PlatformService2.hashString(animEnter);
        idleAnimId = PlatformService2.hashString(animIdle);
        animation.select(finishedAnimId, true, 1);
        return true;
    }

    public final void playBurnedIdle() {
        String name = getStageName() + "_burned_idle";
        int burnedIdle = PlatformService2.hashString(name);
        animation.select(burnedIdle, true, -1);
    }

    /**
     * Returns false only when a type 6 goal exists without a type 7 goal and debug DDA is off.
     * Every other case returns true. The result decides whether idleTimer starts when a burn
     * completes.
     */
    public final boolean isSpecialOrder() {
        LevelObjective goal = LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 6);
        LevelObjective waiterGoal = LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), 7);
        if ((goal != null && waiterGoal != null) || DdaManager.isDebugDdaEnabled()) return true;
        return !(goal != null && !DdaManager.isDebugDdaEnabled());
    }

    /**
     * Duplicates are ignored. After an append, the list is rebuilt in recipe group order, so
     * groups ["raw", "boiled,fried", "salted"] turn ["raw", "salted", "fried"] into ["raw",
     * "fried", "salted"].
     */
    public void addStage(String stageName) {
        if (!stages.contains(stageName)) {
            stages.add(stageName);
            stages = collectMatchingStages();
            applyStageAttachment(stageName);
        }
    }

    public void saveAnimState() {
        savedAnimIndex = animation.rows;
        savedAnimMode = animation.currentIndex;
    }

    public final boolean hasSpecialAnim(String itemId) {
        if (recipe.attachments == null) return false;
        String[] anim = (String[]) recipe.attachments.get(itemId);
        return anim != null;
    }

    public final void playSlotAnim(String[] anim) {
        String slot = anim[0];
        String attachment = anim[1];
        animation.skeletonBridge.skeleton.setAttachment(slot, attachment);
    }

    /**
     * "raw" looks up the upgrade level under the display name. When a level is found, the
     * attachment named by the stage with the recipe name removed is given that level. Nothing
     * happens without itemLevels or a level entry.
     */
    public void applyStageAttachment(String stageName) {
        if (stageName.equals("raw")) stageName = recipe.displayName;

        PropertyMap stageCounts = GameplayView.itemLevels;
        if (stageCounts != null) {
            Integer level = (Integer) stageCounts.get(stageName);
            if (level != null) {
                AttachmentInfo info = new AttachmentInfo();
                info.attachment = GameUtils.removeFirstMatch(stageName, recipe.name);
                info.level = level;
                SpineCompat.addAttachmentLevel(animation.skeletonBridge.skeleton, info);
            }
        }
    }

    public void moveByOffset() {
        // Each call shifts the order by the recipe's hand offset again, so repeated calls add up.
        position.x += recipe.handOffsetX;
        position.y += recipe.handOffsetY;
    }

    public final void onHide() {
    }

    public void setReady(boolean r) {
        ready = r;
    }

    public final float getDepthFactor() {
        if (position.y < CameraController.getCenterY()) return 1;
        else if (position.y > CameraController.getCenterY() && position.y < CameraController.getBottom()) {
            float d = CameraController.getBottom() - CameraController.getCenterY();
            float c = position.y - CameraController.getCenterY();
            return 1f + (0) * (c / d);
        }
        return 1;
    }

    /**
     * Each recipe group is a comma-separated set of alternatives. The first alternative this order
     * holds is kept for each group. Stages matching no group are dropped. The scan stops once as
     * many stages as the order holds have been collected.
     */
    public final ObjectArrayList collectMatchingStages() {
        ObjectArrayList stages = new ObjectArrayList();
        String[] g = recipe.stages;
        for (int i = 0; i < g.length; i++) {
            String[] c = g[i].split(",");
            for (int j = 0; j < c.length; j++) {
                String stage = c[j];
                if (this.stages.contains(stage)) {
                    stages.add(stage);
                    break;
                }
            }
            if (stages.size() == this.stages.size()) break;
        }
        return stages;
    }

    public void snapToTarget() {
        position.x = targetPosition.x;
        position.y = targetPosition.y;
    }

    public void markRemoved() {
        this.removed = true;
    }

    /**
     * State 8 switches drawing to the tick skeleton. When the tick animation completes,
     * owner.finishServingFood runs, so owner must be set here.
     */
    public void serve(CustomerOrderBubble customer) {
        animation.skeletonBridge.soundsEnabled = true;
        hideSlots();
        state = 8;
        secondaryAnim.select(TICK_ANIM, false, 1);
        // Places the tick skeleton at the order's position. updateScale repeats this on each
        // update while state is 8.
        secondaryAnim.applyBone(position.x, position.y, 0);
        secondaryAnim.applyBone(position.x, position.y, 0);
        owner = customer;
        if (LevelManager.isBonusLevel()) {
            VFX vfx = VFX.createVFX(VFX.BONUS_COINS, position.x, position.y, false, 1, null);
            if (vfx != null) {
                vfx.baseDrawOrder = 999;
            }
        }
    }

    /**
     * Cooking ends here when there is no burn time or the superCooker booster is in use. The
     * default animation plays, the cook sound stops, and the order attaches to attachBone.
     * Otherwise burning starts for burnTime. Skeleton sounds stop in both cases.
     */
    public void finishCooking() {
        cookTimer.stopTimer();
        TutorialManager.getInstance().onPanPlaced();
        boolean isSuperCookOn = (PlayerSettings.isBoosterUsed("superCooker"));

        if (burnTime == 0 || isSuperCookOn) {
            playDefaultAnim();
            if (timeSource != null) {
                timeSource.stop(startTime);
            }
            if (attachBone != null) parentBone = attachBone;
        } else {
            if (!isSuperCookOn) startBurning(burnTime);
        }
        animation.skeletonBridge.stopAllSounds();
        SoundManager.setSoundLooping(2291, false);
    }

    /**
     * The current animation is saved first, so update can restore it if superCooker cancels the
     * burn.
     */
    public void startBurning(float burnTime) {
        burnTimer = new FrameTimer(burnTime);
        burnTimer.start();
        saveAnimState();
        int animId = PlatformService2.hashString(getStageName() + "_burning_idle");
        animation.select(animId, true, -1);
    }

    public boolean isServed() {
        return state == 8;
    }

    /**
     * otherStages uses the ingredient format [displayName, stage...]. ["pasta", "raw", "boiled"]
     * matches a pasta order with exactly stages ["raw", "boiled"] in that order.
     */
    public boolean matchesStages(ObjectArrayList otherStages) {
        int requiredSize = otherStages.size() - 1;
        if (stages.size() != requiredSize) return false;
        if (!recipe.displayName.equals(otherStages.get(0))) return false;
        int size = otherStages.size();
        for (int i = 1; i < size; i++) {
            String a = (String) otherStages.get(i);
            String b = (String) stages.get(i - 1);
            if (!a.equals(b)) return false;
        }
        return true;
    }

    /**
     * Fields are set before the instant check, because finishCooking reads burnTime, cookingRecipe
     * and attachBone. A duration of exactly 0.01 finishes at once without starting the cook sound.
     */
    public void startCooking(FoodContainer recipe, float duration, float burnDuration, Bone targetBone, SoundEffect sfx, Bone bone) {
        cookTimer = new FrameTimer(duration);
        cookTimer.start();
        this.burnTime = burnDuration;
        this.cookingRecipe = recipe;
        this.targetBone = targetBone;
        attachBone = bone;
        if (duration == 0.01f) {
            finishCooking();
        } else {
            this.timeSource = sfx;
            if (timeSource != null) startTime = sfx.play(false);
        }
    }

    public boolean sameStagesAs(FoodOrder sorted) {
        if (stages.size() != sorted.stages.size()) return false;
        if (!recipe.displayName.equals(sorted.recipe.displayName)) return false;
        int size = sorted.stages.size();
        for (int i = 0; i < size; i++) {
            String a = (String) sorted.stages.get(i);
            String b = (String) stages.get(i);
            if (!a.equals(b)) return false;
        }
        return true;
    }

    /**
     * While this returns true, update halts the burn timer during the first half of the burn.
     */
    public final boolean isBlocked() {
        if (TutorialManager.getInstance().isFoodMakingState()) return true;
        return CookingStation.hasHeldItems();
    }

    /**
     * Applies only when this order has more stages than sorted and shares its recipe.
     * missingStages keeps sorted's stages absent here, and matchedStages keeps this order's stages
     * absent from sorted. When nothing is missing, the first extra stage is returned, so ["raw",
     * "boiled", "salted"] against ["raw", "boiled"] returns "salted". Otherwise the result is
     * null.
     */
    public String mergeStagesWith(FoodOrder sorted) {
        ObjectArrayList sortedStages = sorted.stages;
        if (stages.size() > sortedStages.size()) {
            if (!recipe.displayName.equals(sorted.recipe.displayName)) return null;
            else {
                matchedStages.clear();
                missingStages.clear();
                missingStages.addAllFrom(sortedStages);
                matchedStages.addAllFrom(stages);
                for (int j = 0; j < stages.size(); j++) {
                    String h = (String) stages.get(j);
                    if (missingStages.contains(h)) {
                        missingStages.removeObject(h);
                        matchedStages.removeObject(h);
                    }
                }
                if (missingStages.size() == 0) {
                    return (String) matchedStages.get(0);
                }
            }
        }
        return null;
    }

    /**
     * When the last stage has a slot attachment, the animation covers the earlier stages and the
     * attachment shows the last one. Stages ["raw", "cheese"] with a cheese attachment play
     * "pasta_enter", or its hand form, and show the cheese slot.
     */
    public void refreshAnimation() {
        String k = (String) stages.get(stages.size() - 1);

        if (hasSpecialAnim(k)) {
            String stage = getStageNameUpTo(stages.size() - 1);
            String animName = handVariant(stage);
            playStageAnim(animName);
            playSlotAnim((String[]) recipe.attachments.get(k));
        } else {
            playStageAnim(handVariant(getStageName()));
        }
    }

    /**
     * Stops both timers, removes the burn effect and stops the cook sound, so nothing keeps
     * running after the order leaves play.
     */
    public void disposeTimers() {
        if (cookTimer != null) cookTimer.stopTimer();
        if (burnTimer != null) burnTimer.stopTimer();
        if (burnEffect != null) {
            burnEffect.setRemove(true);
            burnEffect = null;
        }
        if (timeSource != null) timeSource.stop(startTime);
    }

    @Override
    public void animationEvent(int id, float time, String name) {
    }

    @Override
    public void animationStateComplete(int id) {
        // The tick is checked first, and owner must have been set by serve.
        if (id == TICK_ANIM) {
            owner.finishServingFood(this);
        } else if (id == finishedAnimId) {
            animation.select(idleAnimId, false, -1);
        }
    }

    /**
     * Copies the dragged order's stages past this order's count, which fits when this order is a
     * prefix of it (isPrefixOf). The animation is refreshed once at the end.
     */
    public void absorbStagesFrom(FoodOrder draggedFood) {
        for (int i = stages.size(); i < draggedFood.stages.size(); i++) {
            String stage = (String) draggedFood.stages.get(i);
            addStage(stage);
        }
        refreshAnimation();
    }

    /**
     * Finds the last group that lists stage, then reports whether the order already holds any
     * alternative of that group. With group "boiled,fried" and "boiled" held, "fried" returns
     * true.
     */
    public final boolean isStageIngredient(String stage) {
        int stageIndex = -1;
        for (int i = 0; i < recipe.stages.length; i++) {
            String[] c = recipe.stages[i].split(",");
            for (int j = 0; j < c.length; j++) {
                String s = c[j];
                if (s.equals(stage)) {
                    stageIndex = i;
                    break;
                }
            }
        }
        if (stageIndex > -1) {
            String[] c = recipe.stages[stageIndex].split(",");
            for (int j = 0; j < c.length; j++) {
                String s = c[j];
                if (stages.contains(s)) return true;
            }
        }
        return false;
    }

    /**
     * Sums each stage's upgrade coins at its current level, with "raw" counting as the display
     * name. Coins of 3, 5 and 8 at level 2 add 5 to the reward and 3 to the base coins. Any stage
     * with upgrade info needs a level of at least 1 in itemLevels. A zero total falls back to 10.
     * rewardText lists each positive amount followed by " +", so amounts 5 and 8 give "5 +8 +".
     */
    public void calculateReward() {
        reward = 0;
        rewardText = "";
        ObjectArrayList rewards = new ObjectArrayList();
        int bonus = 0;
        int baseCoins = 0;
        for (int i = 0; i < stages.size(); i++) {
            String stageName = (String) stages.get(i);
            if (stageName.equals("raw")) stageName = recipe.displayName;
            Integer stage = (Integer) GameplayView.itemLevels.get(stageName);
            UpgradeInfo info = (UpgradeInfo) GameplayView.itemUpgrades.get(stageName);
            if (info != null) {
                int d = info.coins[stage - 1];
                if (d > 0) {
                    bonus += d;
                    rewards.add(d);
                }
                int raw = info.coins[0];
                if(raw > 0) {
                    baseCoins += raw;
                }
            }
        }
        reward = bonus;
        if (bonus == 0){
            if (DebugManager.topLevelDebug) PlatformService2.showOkDialog(recipe.displayName, "REWARD COINS 0");
        }
        if (reward == 0) reward = 10;
        //update rewardText
        for (int i = 0; i < rewards.size(); i++) {
            Integer c = (Integer) rewards.get(i);
            rewardText += c;
            rewardText += " +";
        }
        if(coinLogEnabled)LevelSession.addAttempt(baseCoins);
    }

    /**
     * Root bone scale is getScaleX times orderPanelScale for previews or recipe.scale otherwise,
     * times the depth factor. Bones and collision are refreshed afterwards.
     */
    public final void updateScale() {
        float scale = getScaleX() * (isPreview ? recipe.orderPanelScale : recipe.scale);
        depthFactor = getDepthFactor();
        animation.skeletonBridge.skeleton.getRootBone().setScale(scale * depthFactor);
        animation.refresh();
        collision.update();

        if (state == 8) {
            secondaryAnim.applyBone(this.position.x, this.position.y, 0);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        if (isReady()) {
            if (idleTimer.tickOnce()) {
                autoReady = true;
                idleTimer.stopTimer();
            }
        }

        // Moves followSpeed toward the target each update, and snaps once the step would reach or
        // pass it. From (90,0) toward (100,0) at speed 20, the step to (110,0) covers 400 squared
        // units while the target is 100 away, so the order snaps and arrives.
        if (following) {
            velocity.x = followTarget.x;
            velocity.y = followTarget.y;
            velocity.sub(position.x, position.y).nor();
            float newX = position.x + velocity.x * followSpeed;
            float newY = position.y + velocity.y * followSpeed;
            int oldR = (int) GameUtils.squaredDistance(position.x, position.y, newX, newY);
            int newR = (int) GameUtils.squaredDistance(position.x, position.y, followTarget.x, followTarget.y);
            if (newR > oldR) {
                position.setXY(newX, newY);
            } else {
                position.copyFrom(followTarget);
                arrived = true;
            }
            drawOrder = 50;
            baseDrawOrder = 50;
        }
        // A parent bone overrides the follow position, and a set target then eases the result 10%
        // of the way per update.
        if (parentBone != null) {
            position.x = parentBone.getWorldX() + offsetX;
            position.y = parentBone.getWorldY() + offsetY;
        }

        // -999 marks an unset target position
        if (targetPosition.x != -999 && targetPosition.y != -999) {
            position.x = (GameUtils.lerp(position.x, targetPosition.x, 0.1f));
            position.y = (GameUtils.lerp(position.y, targetPosition.y, 0.1f));
        }
        updateScale();

        // The cook speed is the inverse of the level rate times the DDA multiplier, so rate 2 and
        // multiplier 1.5 give 0.75. instantCook raises it to 25, and an enabled CookingStation
        // sets 2, which wins because it is assigned last.
        float nR = 1;
        int selectedStars = LevelManager.getCurrentStars();
        final float rate = LevelManager.getCurrentLevel().getSubLevelRate(selectedStars);
        nR *= (1 * (1 / rate));
        nR *= DdaManager.cookFoodMultiplier;


        if (PlayerSettings.isBoosterUsed("instantCook")) nR = 25;
        if (CookingStation.getInstance() != null && CookingStation.getInstance().enabled) nR = 2;

        // Movement and scaling have already run, so an open view or a paused level only stops the
        // timers.
        if ((GameplayView.getInstance() != null && GameplayView.getInstance().viewStack.size() > 0) || (GameplayView.getInstance() != null && GameplayView.getLevel().paused)) {
            return;
        }

        if (cookTimer != null && cookTimer.tick(nR)) {
            finishCooking();
        }

        if (burnTimer != null) {
            // The burn halts while the order is blocked and more than half of the burn remains.
            float bR = 1 * DdaManager.burnTimerMultiplier;
            if (isBlocked()) if (burnTimer != null && burnTimer.isRunning() && burnTimer.getRemaining() > burnTimer.getTotal() / 2) bR = 0;
            boolean i = PlayerSettings.isBoosterUsed("superCooker");
            // Unless superCookLocked is set, superCooker stops the burn, restores the saved
            // animation and attaches the order to its bone.
            if (!superCookLocked && i && burnTimer.isRunning()) {
                burnTimer.stopTimer();
                animation.select(savedAnimIndex, true, savedAnimMode);
                if (attachBone != null) parentBone = attachBone;
            }
            // A finished burn leaves the order burned and ready. idleTimer starts for special
            // orders, and it later sets autoReady.
            if (burnTimer.tick(bR)) {
                if (burnEffect != null) {
                    burnEffect.setRemove(true);
                    burnEffect = null;
                }
                playBurnedIdle();
                ready = true;
                LevelSession.activateSkillSix();
                burnTimer.stopTimer();
                TutorialManager.getInstance().onDataLoaded(this);
                if (isSpecialOrder()) idleTimer.start();

            }
            // The burn effect is created hidden, only while elapsed time is under 30 and under 30%
            // of the total. A 20-second burn therefore creates it only within the first 6 seconds.
            if (burnEffect == null && burnTimer.isRunning()) {
                if (burnTimer.getElapsedSeconds() < 30) {
                    int per = (int) (30 * burnTimer.getTotalSeconds() / 100);
                    if (burnTimer.getElapsedSeconds() < per) {
                        burnEffect = VFX.createVFX(VFX.FOOD_BURN, targetBone.getWorldX(), targetBone.getWorldY(), false, -1, this);
                        if (burnEffect != null) burnEffect.hide = true;
                    }
                }
            }
        }
    }

    public void startFollowing(Vector32 target) {
        following = true;
        followTarget = target;
        refreshAnimation();
    }

    /**
     * Rejects ready orders and stages whose group already has an alternative held. Otherwise it
     * accepts an ingredient from the next group, numbered after the current stage count. When the
     * next group is 2 it also accepts group 3. When the next group is 3 it also accepts group 2.
     * For example, 2 stages on a 5-group recipe check groups 2 and 3.
     */
    public boolean canAcceptStage(String ingredient) {

        if (isReady()) return false;
        if (isStageIngredient(ingredient)) return false;
        int nextIndex = stages.size();
        String[] inputs = recipe.stages;
        if (nextIndex >= inputs.length) return false;
        String[] c = inputs[nextIndex].split(",");
        for (int j = 0; j < c.length; j++) {
            String s = c[j];
            if (s.equals(ingredient)) return true;
        }

        nextIndex++;
        inputs = recipe.stages;
        if (nextIndex > inputs.length) return false;
        if (nextIndex == 3 && nextIndex < inputs.length) {
            c = inputs[nextIndex].split(",");
            for (int j = 0; j < c.length; j++) {
                String s = c[j];
                if (s.equals(ingredient)) return true;
            }
        }
        if (nextIndex == 4) {
            inputs = recipe.stages;
            c = inputs[nextIndex - 2].split(",");
            for (int j = 0; j < c.length; j++) {
                String s = c[j];
                if (s.equals(ingredient)) return true;
            }
        }
        return false;
    }

    /**
     * The multipliers are applied to the field itself, so the value returned depends on how many
     * times this has been called.
     */
    public int getReward() {
        reward *= DdaManager.foodRewardCoinsMultiplier;
        if (LevelManager.isBonusLevel()) reward *= GameSettings.bonusLevelFoodRewardMultiplier;
        return reward;
    }

    /**
     * Cooking takes priority over burning, and 0 means neither timer runs.
     */
    public int getCookLevel() {
        if (isCooking()) return cookTimer.getRemaining();
        else if (isBurning()) return burnTimer.getRemaining();
        return 0;
    }

    /**
     * While the tick animation is selected, the last bounds are returned instead of fresh
     * collision values. The other cached getters below follow the same rule.
     */
    public float getCachedMaxY() {
        if (secondaryAnim.rows == TICK_ANIM) return cachedMaxY;
        cachedMaxY = collision.getMaxY();
        return cachedMaxY;
    }

    public float getCachedMinY() {
        if (secondaryAnim.rows == TICK_ANIM) return cachedMinY;
        cachedMinY = collision.getMinY();
        return cachedMinY;
    }

    public float getCachedMaxX() {
        if (secondaryAnim.rows == TICK_ANIM) return cachedMaxX;
        cachedMaxX = collision.getMaxX();
        return cachedMaxX;
    }

    public float getCachedMinX() {
        if (secondaryAnim.rows == TICK_ANIM) return cachedMinX;
        cachedMinX = collision.getMinX();
        return cachedMinX;
    }

    public float getCachedWidth() {
        if (secondaryAnim.rows == TICK_ANIM) return cachedWidth;
        cachedWidth = collision.getWidth();
        return cachedWidth;
    }

    /**
     * Returns the next group's comma-separated alternatives, such as "boiled,fried", or "" once
     * every group has a stage.
     */
    public String getNextStage() {
        if (recipe.stages.length <= stages.size()) {
            return "";
        }
        try {
            return recipe.stages[stages.size()];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isCooking() {
        return cookTimer != null && cookTimer.isRunning();
    }

    public boolean isBurning() {
        return burnTimer != null && burnTimer.isRunning();
    }

    /**
     * True only for an order still at its first stage whose recipe has further groups.
     */
    public boolean hasMultiStage() {
        return stages.size() == 1 && recipe.stages.length > 1;
    }

    /**
     * Matches by the container's food id against the display name, or by the container name
     * against any held stage.
     */
    public boolean matchesOrder(FoodContainer container) {
        if (container.foodId != null && container.foodId.equals(recipe.displayName)) return true;
        for (int j = 0; j < stages.size(); j++) {
            String s = (String) stages.get(j);
            if (s.equals(container.containerName)) return true;
        }
        return false;
    }

    /**
     * True when this order has the same recipe and its stages form the leading part of g's stages,
     * which is the case absorbStagesFrom expects.
     */
    public boolean isPrefixOf(FoodOrder g) {
        if (stages.size() > g.stages.size()) return false;
        if (!recipe.displayName.equals(g.recipe.displayName)) return false;
        for (int i = 0; i < stages.size(); i++) {
            String current = (String) stages.get(i);
            String desired = (String) g.stages.get(i);
            if (!current.equals(desired)) return false;
        }
        return true;
    }

    public boolean canInteract() {
        return true;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector32 point) {
        // Draws only slotted or following orders, the cases drawFood leaves out.
        if (slotParent == null && !following) return;
        SpineAnimationPlayer.drawLayer(g, animation.skeletonBridge.skeleton, point);
        boolean draw = GameSettings.showObjectivePanelOnLevelStart;
        collision.draw(g, point);
    }

    public final String getStageName() {
        return getStageNameUpTo(stages.size());
    }

    /**
     * Joins the display name with the first current stages, skipping "raw". Stages ["raw",
     * "boiled", "salted"] with current 2 give "pasta_boiled".
     */
    public final String getStageNameUpTo(int current) {
        String result = "" + recipe.displayName;
        for (int i = 0; i < current; i++) {
            String stage = (String) stages.get(i);
            if (!stage.equals("raw")) result += "_" + stage;
        }
        return result;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public String toString() {
        return super.toString() + recipe.displayName + ", stages: " + stages.toString();
    }

}
