/*
 * Drives one on-screen guide, built on the tutorialHandSkeleton rig. Each update it picks an
 * entity through findTarget, jumps to that entity's position, makes it the TutorialManager focus
 * and plays one of three idle animations, chosen by whether the next container is a pan or a
 * freezer pan. The constructor sets the static instance and creates the static waitingItems and
 * heldItems lists, so it must run before queueItem, pickUpItem or dropItem. pickUpItem moves a
 * FoodOrder that matches a queued stage list into heldItems and wakes the guide; dropItem removes
 * it and disables the guide once none are held. A FrameTimer limits how often the target may
 * change.
 */
package food;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineAnimationPlayer;
import app.restaurant.RestaurantManager;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.economy.PlayerEntity;
import app.screens.GameplayView;
import collision.AnimatorImpl;

public class CookingStation extends AnimatedGameObject {
    public static final int idleAnimId = PlatformService2.hashString("idle");
    public static final int idle2AnimId = PlatformService2.hashString("idle2");
    public static final int idle3AnimId = PlatformService2.hashString("idle3");
    /**
     * gaugeMax is the length of every FrameTimer this class creates, including the level cooldown
     * timer installed by disable.
     */
    public static float gaugeMax=250;
    public static float gaugeRate=4;
    /**
     * Gates retargeting: update only switches target while this timer is not running, and attach,
     * detach and disable all start it again.
     */
    public FrameTimer timer;
    /**
     * Set by attach and activate, cleared by restartTimer and detach; detach only deactivates the
     * guide when this is set.
     */
    public boolean holding;
    /**
     * While false, update still ticks the timer but skips targeting, and paint draws nothing.
     */
    public boolean active;
    public GameEntity target;
    /**
     * Set during findTarget when the next container for a left-lane order is a pan; update clears
     * both flags each frame before calling findTarget.
     */
    public boolean hasPan;
    public boolean hasFreezerPan;
    public static CookingStation instance;
    public boolean enabled;
    public boolean locked;
    /**
     * Queued stage lists, each an ObjectArrayList that a FoodOrder must match before it can be
     * picked up; filled by queueItem.
     */
    public static ObjectArrayList waitingItems;
    /**
     * FoodOrders picked up against a queued stage list; dropItem finds them by identity.
     */
    public static ObjectArrayList heldItems;

    public CookingStation() {
        super(-1);
        animation = new BoneAnimationController(this, GameAssets.tutorialHandSkeleton);
        instance=this;
        drawOrder=100;
        baseDrawOrder=100;
        int stars=LevelManager.getCurrentStars();
        timer=new FrameTimer(gaugeMax);
        // Starts inactive, so nothing is drawn or targeted until restartTimer, attach or activate
        // runs.
        setActive(false);
        collision=new AnimatorImpl(animation.skeletonBridge.skeleton);
        timer.start();

        // Reads the looping flag of the restaurant that owns the current level; a missing key
        // falls back to the text false, which parseBoolean turns into false.
        boolean looping = Boolean.parseBoolean(PreferencesStore.getString("loopingLevels_rest" + RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber()).getRestaurantIndex(), "false"));
        // The guide starts enabled only when the current level has stars for the current star
        // count and its restaurant is not looping.
        if(LevelManager.getCurrentLevel().hasStarsFor(stars) && !looping){
            enabled=true;
        }
        // The static lists are replaced on each construction, so items queued for an earlier
        // station are dropped.
        waitingItems=new ObjectArrayList();
        heldItems=new ObjectArrayList();

        int level = LevelManager.getCurrentLevel().getLevelNumber();
        int numOfStars = LevelManager.getCurrentStars();

        // When an extra job is available, every dish stage list for this star count is queued as a
        // waiting item; a null dish list queues nothing.
        if (LevelManager.isExtraJobAvailable(level, numOfStars))
        {
            ObjectArrayList newFoodItems = LevelManager.getCurrentLevel().getLevelDishes(numOfStars);

            if (newFoodItems != null) {
                for (int i = 0; i < newFoodItems.size(); i++)
                {
                    queueItem((ObjectArrayList) newFoodItems.get(i));
                }
            }
        }
    }

    /**
     * Adds without checking for duplicates, so each copy has to be consumed by its own pickUpItem.
     */
    public static void queueItem(ObjectArrayList stages) {
        waitingItems.add(stages);
    }

    /**
     * Builds the station and also adds it to the GameMap, which plain construction does not do.
     */
    public static CookingStation create3(){
        CookingStation cookingStation=new CookingStation();
        GameMap.getInstance().addEntity(cookingStation);
        return cookingStation;
    }

    public static CookingStation getInstance() {
        return instance;
    }

    /**
     * True only when at least one item is held and the current instance is active.
     */
    public static boolean hasHeldItems(){
        return (heldItems!=null && heldItems.size()>0) && getInstance().active;
    }

    /**
     * Clears only the instance; the static lists keep their contents until the next constructor
     * call replaces them.
     */
    public static void _deallocateStatic() {
        instance=null;
    }


    /**
     * Consumes the first waiting stage list the item matches, holds the item and wakes the guide
     * through restartTimer. When pickup is disabled or nothing matches, nothing changes.
     */
    public static void pickUpItem(FoodOrder item){
        if(LevelManager.pickupDisabled){
            return;
        }
        for(int i=0;i< waitingItems.size();i++){

            if(item.matchesStages((ObjectArrayList) waitingItems.get(i))){
                waitingItems.removeAt(i);
                heldItems.add(item);
                getInstance().restartTimer(0.1f);
                return;
            }
        }
    }
    /**
     * Removes by identity, not equals. Removing the last held item calls disable, which clears
     * enabled and starts a level cooldown; an item that is not held is ignored.
     */
    public static void dropItem(FoodOrder item){
        for(int i=0;i< heldItems.size();i++){
            if(item==heldItems.get(i)){
                heldItems.removeAt(i);
                if(heldItems.size()==0){
                    getInstance().disable();
                }
                return;
            }
        }
    }

    public void setActive(boolean val){
        this.active=val;
    }

    // Chooses the object the pointer should move to next
    public final GameEntity findTarget() {
        PlayerEntity level = GameplayView.getLevel();

        // With orders in either lane, the order of choice is: a busy lane sends the guide to the
        // dustbin, then the first available order (right lane before left), then the next
        // container needed by a lane order, and the dustbin as the last resort.
        if (level.rightLane.count()>0 || level.leftLane.count()>0) {

            if(level.isAnyLaneBusy()) return Dustbin.getInstance();

            FoodOrder foodOrder = level.rightLane.firstAvailable();


            if(foodOrder!=null) return foodOrder;
            foodOrder = level.leftLane.firstAvailable();

            if(foodOrder!=null) return foodOrder;


            if (level.leftLane.count()>0){
                ObjectArrayList items = level.leftLane.getChildren();

                for (int i = 0; i < items.size(); i++) {
                    FoodOrder food = (FoodOrder) items.get(i);

                    FoodOrder matching=CustomerOrderBubble.findMatchingFood(food);

                    if(matching!=null){
                        // The order's current stage count is the index of its next stage in the
                        // matching customer order: an order with 2 stages reads matching stage 2,
                        // the third one.
                        int index = food.stages.size();

                        String requiredFoodContainer = (String) matching.stages.get(index);
                        FoodContainer foodContainer = FoodContainer.findContainerByName(requiredFoodContainer);

                        if (foodContainer != null) {
                            // Only the left-lane branch sets the animation flags, and only while
                            // enabled. juicePan and freezerPan also contain pan, so they set both
                            // flags, and update then prefers the freezer animation.
                            if(enabled && (foodContainer.containerInfo.itemId.equals("juicePan") || foodContainer.containerInfo.itemId.equals("freezerPan"))) {
                                hasFreezerPan=true;
                            }
                            if(enabled && foodContainer.containerInfo.itemId.toLowerCase().contains("pan")) {
                                hasPan=true;
                            }
                            return foodContainer;
                        }
                    }else {
                        // Without a matching customer order, the next stage may list several
                        // containers separated by commas; the first one found wins.
                        String nextStages = food.getNextStage();
                        String[] split = nextStages.split(",");

                        for (int j = 0; j < split.length; j++) {
                            FoodContainer container = FoodContainer.findContainerByName(split[j]);
                            if (container != null) {
                                return container;
                            }
                        }
                    }
                }
            }

            // Same search for the right lane, but without setting the pan flags.
            if (level.rightLane.count()>0){
                ObjectArrayList items = level.rightLane.getChildren();

                for (int i = 0; i < items.size(); i++) {
                    FoodOrder food = (FoodOrder) items.get(i);

                    FoodOrder matching=CustomerOrderBubble.findMatchingFood(food);

                    if(matching!=null){
                        int index = food.stages.size();

                        String requiredFoodContainer = (String) matching.stages.get(index);
                        FoodContainer foodContainer = FoodContainer.findContainerByName(requiredFoodContainer);

                        if (foodContainer != null) {
                            return foodContainer;
                        }
                    }else {
                        String nextStages = food.getNextStage();
                        String[] split = nextStages.split(",");

                        for (int j = 0; j < split.length; j++) {
                            FoodContainer container = FoodContainer.findContainerByName(split[j]);
                            if (container != null) {
                                return container;
                            }
                        }
                    }
                }
            }

            return Dustbin.getInstance();
        }


        // Both lanes are empty: point at the first active food that a customer wants, or return
        // null while that food is cooking so update hides the guide.
        ObjectArrayList foodItems = FoodOrder.activeFoods;
        for (int j = 0; foodItems != null && j < foodItems.size(); j++) {
            FoodOrder foodItem = (FoodOrder) foodItems.get(j);

            if(CustomerOrderBubble.findMatchingFood(foodItem)!=null) {

                if (foodItem.isCooking()) return null;

                return foodItem;
            }
        }

        // Otherwise point at the container for the first unserved food in any customer's order,
        // looked up by the recipe's display name; return null when no container is found.
        ObjectArrayList customers = CustomerOrderBubble.activeCustomers;
        for (int i = 0; customers != null && i < customers.size(); i++) {

            CustomerOrderBubble customer = (CustomerOrderBubble) customers.get(i);
            ObjectArrayList foods = customer.foods;
            for (int j = 0; j < foods.size(); j++) {

                FoodOrder food = (FoodOrder) foods.get(j);

                if (food.isServed()) continue;

                FoodContainer foodContainer = FoodContainer.findContainerByFoodId(food.recipe.displayName);

                if (foodContainer != null) return foodContainer;
            }
        }

        return null;
    }

    /**
     * Locked wins over enabled.
     */
    public boolean isReady() {
        if (locked)
            return false;
        return enabled;
    }

    /**
     * Stopping the timer right after restarting it leaves it not running, so the next update may
     * take a new target at once; clearing target makes any found target count as new.
     */
    public void restartTimer(float time){
        setActive(true);
        show();
        timer.restartWithDuration(time);
        timer.stopTimer();
        target =null;
        holding=false;
        enabled=true;
    };

    public float getWidth() {
        return animation.skeletonBridge.skeleton.getData().getWidth();

    }

    public float getHeight() {
        return animation.skeletonBridge.skeleton.getData().getHeight();
    }

    /**
     * Touches count only while a target is set; the hit test asks the collision skeleton for a box
     * under the point.
     */
    public boolean isTouching(float x, float y) {
        if(target==null) return false;
        return !((AnimatorImpl) collision).getBoxAt(x,y).equals("");
    }

    public boolean isHolding() {
        return holding;
    }

    /**
     * True when the target is anything but the dustbin, including null.
     */
    public final boolean isTargetDifferent() {
        return Dustbin.getInstance() != target;
    }

    public boolean hasTarget() {
        return target!=null;
    }

    /**
     * Makes the same checks as paint, so paint draws exactly when this returns true.
     */
    public boolean isVisible() {
        if(locked) return false;
        if(hide) return false;
        if(!active) return false;
        if(TutorialManager.getInstance().isExitRequested()) return false;
        if(getWidth()==0 && getHeight() == 0) return false;
        return true;
    }

    @Override
    public void animationEvent(int index, float time, String name) {

    }

    @Override
    public void animationStateComplete(int index) {

    }

    public final boolean isNotTarget(GameEntity target) {
        return this.target != target;
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Points at the dustbin and starts the timer, so update keeps that target until the timer
     * stops.
     */
    public void attach() {
        setActive(true);
        holding=true;
        hide=false;
        target= Dustbin.getInstance();
        timer.start();
    }

    /**
     * Deactivates only if it was holding; otherwise active keeps its value while the guide is
     * hidden and has no target.
     */
    public void detach() {
        if(holding) setActive(false);

        target=null;
        timer.start();
        hide=true;
        holding=false;
    }

    /**
     * Replaces the timer rather than restarting it, and also gives the level its own started
     * cooldown timer of the same length.
     */
    public void disable() {
        enabled=false;
        timer=new FrameTimer(gaugeMax);
        FrameTimer cooldown=new FrameTimer(gaugeMax);
        cooldown.start();
        GameplayView.getLevel().cooldownTimer=cooldown;
        timer.start();
    }

    public void show(){
        hide=false;
    }

    public void activate() {
        setActive(true);
        holding=true;
        hide=false;
    }

    public void lock(){
        locked =true;
    }
    /**
     * Unlocking always goes through disable, so the guide comes back not enabled and with a fresh
     * cooldown.
     */
    public void unlock(){
        locked =false;
        disable();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector32 pos) {

        if(locked) return;
        if(TutorialManager.getInstance().isExitRequested()) return;
        if(hide) return;
        if(!active) return;


        // A skeleton that reports zero width and zero height has nothing to draw.
        if(getWidth()==0 && getHeight() == 0) return;

        SpineAnimationPlayer.drawLayer(batch, animation.skeletonBridge.skeleton, pos);

        collision.draw(batch,pos);

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Bounds bounds) {

        return true;
    }

    @Override
    public void update() {
        // Returning before the tick freezes the timer while the station is locked.
        if(locked) return;

        try {
            // The timer ticks even while the guide is inactive, so a running timer can run out
            // while the guide is idle.
            if (timer.tickOnce()) {
                timer.stopTimer();
            }

            if (!active) {
                return;
            }

            // findTarget only ever sets these flags, so they are cleared first to reflect this
            // frame's target.
            hasPan=false;
            hasFreezerPan=false;
            GameEntity newTarget = findTarget();


            // There are three cases. With no new target while not at the dustbin, the guide hides
            // but keeps its old target. A running timer or an unchanged target changes nothing.
            // Otherwise the guide shows, takes the new target (null when it was at the dustbin)
            // and starts the timer.
            if (newTarget == null && isTargetDifferent()) {
                hide = true;
            } else if (!(!timer.isRunning() && isNotTarget(newTarget))) {

            } else {
                hide = false;

                target = newTarget;

                timer.start();

            }

            if (target != null) {
                TutorialManager.getInstance().setFocus(target);

                // A factor of 1 asks for the full step toward the target each frame rather than a
                // gradual follow.
                position.x = GameUtils.lerp(position.x, target.position.x, 1);
                position.y = GameUtils.lerp(position.y, target.position.y, 1);

                // Freezer pan takes priority over pan, because a juice or freezer pan sets both
                // flags.
                if(hasFreezerPan){
                    animation.select(idle3AnimId,false,-1);

                }else if(hasPan){
                    animation.select(idle2AnimId,false,-1);
                }else
                    animation.select(idleAnimId,false,-1);

            }
            animation.skeletonBridge.setTimeScale(0.5f);
            animation.refresh();

            collision.update();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
