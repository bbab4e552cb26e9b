/*
 * Runs a kitchen station on the game map that holds food in slots, cooks it and hands it to the
 * lanes, together with static helpers that build random food orders from the stations in the
 * current level. The constructor reads the level property stored under this object's lower-cased
 * name. Objects without a station id are only added to containerRegistry. Configured ones load
 * their station data, skeleton, attachments and upgrade level, then join the static containers
 * list. Once all map objects exist, onCreatedAllObjects links the child stations named in
 * "belongsTo" and adds food ids to foodIdList. On its first call, generateRandomFood splits that
 * list into category lists. Taps come in through onClick or onExternalEvent and are routed by the
 * station's tapAction.
 */
package food;

import com.taltavik.platform.SpineCompat;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.collections.CursorIterator;
import app.collections.PreferencesStore;
import app.collections.SoundEffect;
import app.collections.PlatformService2;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import app.restaurant.RestaurantManager;
import app.economy.PlayerEntity;
import app.economy.PointMarkerObject;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AttachmentInfo;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.StringIndexList;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import java.util.Collections;

/**
 * A map object created with the fixed type id 372. An instance whose level property is missing,
 * empty or "---" keeps containerInfo null, so update and paint return at once and it never joins
 * containers.
 */
public class FoodContainer extends AnimatedGameObject {

    /**
     * Upgrade level as read from the upgrade data. It is one-based and never clamped, and it
     * appears only in the debug text drawn by paint.
     */
    public int containerLevel;
    /**
     * Burn time that attachFoodToSlot passes to startCooking. applyContainerLevel sets it only
     * when the current level's burningTimes entry is non-zero; otherwise it keeps its previous
     * value, which starts at 0.
     */
    public float animSpeed;

    /**
     * The shared path picks uniformly from foodIdList. The 37 percent rule applies only when 100
     * divided by the food count is above 37, which happens only with one or two foods, and only if
     * both category lists are non-empty. For example, with one drink and one plain food a uniform
     * pick would give the drink half the time, but here a roll of 37 or less is needed. The
     * category lists must already be built by generateRandomFood.
     */
    public static String pickRandomFood() {
        String foodName = null;
        // Special foods are held to a fixed 37% share while a single food's share is above that
        if (100f / foodIdList.size() > 37f && specialFoods.size() > 0 && plainFoods.size() > 0) {
            // A roll at or below 37 draws from specialFoods, which generateRandomFood fills with
            // the drinks.
            if (RandomUtil.nextIntInRange(1, 101) <= 37) {
                foodName = (String) specialFoods.get(RandomUtil.nextInt(specialFoods.size()));
            } else {
                foodName = (String) plainFoods.get(RandomUtil.nextInt(plainFoods.size()));
            }
        } else {
            // With three foods each share is about 33.3 percent, which is not above 37, so every
            // food is equally likely from three foods upward.
            foodName = (String) foodIdList.get(RandomUtil.nextInt(foodIdList.size()));
        }

        return foodName;
    }

    /**
     * The list most recently returned by generateRandomFood. It is compared against the next
     * result so the same order is less likely to come twice in a row.
     */
    public static ObjectArrayList lastRandomFood = null;

    /**
     * Returns the base food id followed by one entry per chosen stage, with alternatives already
     * resolved to a single stage. Both difficulty settings in DdaManager use -1 to mean off.
     */
    public static ObjectArrayList pickRandomBaseFood() {
        final ObjectArrayList generated = new ObjectArrayList();    // First food is the base food...

        String foodName = null;
        // With the difficulty threshold on, a roll at or below it draws from cookableFoods, and
        // any other roll draws from rawFoods. generateRandomFood fills cookableFoods with drinks
        // and foods that can be served raw, and puts everything else in rawFoods.
        if (DdaManager.hardChanceThreshold != -1) {
            final int chance = RandomUtil.nextIntInRange(1, 101);
            if (cookableFoods.size() > 0 && chance <= DdaManager.hardChanceThreshold) {
                foodName = (String) cookableFoods.get(RandomUtil.nextInt(cookableFoods.size()));
            } else {
                foodName = (String) rawFoods.get(RandomUtil.nextInt(rawFoods.size()));
            }
        } else {
            foodName = pickRandomFood();
        }
        logDebug("======= picked random base food: " + foodName + " =========");

        generated.add(foodName);

        // Assumes every id in the category lists has an entry in GameDataLoader.foodMap; the stage
        // strings come from that entry.
        final FoodInfo foodInfo = (FoodInfo) GameDataLoader.foodMap.get(foodName);
        ObjectArrayList allOriginalSelected = GameUtils.toStringList(foodInfo.stages);
        logDebug("canBeServedRaw: " + foodInfo.canBeServedRaw);
        logDebug("stages: " + allOriginalSelected);
        // The list is changed in place. Stages whose station is absent from this level are
        // dropped, and comma-separated alternatives are narrowed to the stations that exist.
        allOriginalSelected = filterStagesInLevel(allOriginalSelected);

        logDebug("filtered stages: " + allOriginalSelected);
        final int nOOfStages = allOriginalSelected.size();
        logDebug("nOOfStages: " + nOOfStages);
        // from is the lowest allowed numStages. Food that cannot be served raw gets at least index
        // 0 and index 1 from the loop, so at least two stage entries when that many survive
        // filtering.
        final int from = foodInfo.canBeServedRaw == false ? 1 : 0;
        int numStages;
        // When the max-stage probability is on, a roll at or below it sets numStages to nOOfStages
        // - 1, so the loop below adds every filtered stage. Any other roll draws numStages from
        // the range that starts at from.
        if (DdaManager.maxStageFoodProbability != -1) {
            if (RandomUtil.nextIntInRange(1, 101) <= DdaManager.maxStageFoodProbability) {
                numStages = nOOfStages - 1;
            } else {
                numStages = RandomUtil.nextIntInRange(from, nOOfStages - 1);
            }
        } else {
            numStages = RandomUtil.nextIntInRange(from, nOOfStages);
        }

        // The loop adds numStages + 1 entries but never more than nOOfStages. For filtered stages
        // [A, B, C]: numStages 1 gives [food, A, B], while numStages 2 or 3 both give [food, A, B,
        // C].
        for (int index = 0; index <= numStages && index < nOOfStages; index++) {
            String eachStage = null;
            try {
                eachStage = (String) allOriginalSelected.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After filtering, an entry may still list several stations, for example "oven,pan".
            // In that case one of them is picked at random so the order names exactly one station
            // per step.
            final String[] da = eachStage.split(",");

            if (da.length > 1) {
                generated.add(da[RandomUtil.nextInt(da.length)]);      // Randomly pick one of the alternative stages
            } else {
                generated.add(da[0]);
            }
        }
        return generated;
    }

    /**
     * The first call builds foodIdIndexList and the four category lists from foodIdList; later
     * calls reuse them because foodIdIndexList is no longer null. foodIdList is filled in
     * onCreatedAllObjects, so this should run only after every container has added its food id, or
     * the categories will miss foods.
     */
    public static ObjectArrayList generateRandomFood() {
        if (foodIdIndexList == null) {
            foodIdIndexList = new StringIndexList((String[]) foodIdList.toObjectArray());
            plainFoods = new ObjectArrayList();
            specialFoods = new ObjectArrayList();
            cookableFoods = new ObjectArrayList();
            rawFoods = new ObjectArrayList();
            for (int i = 0; i < foodIdList.size(); i++) {
                final String foodName = (String) foodIdList.get(i);
                final FoodInfo foodInfo = (FoodInfo) GameDataLoader.foodMap.get(foodName);
                // The first split puts drinks in specialFoods and everything else in plainFoods;
                // pickRandomFood uses this pair.
                if (foodInfo.isDrink) {
                    specialFoods.add(foodName);
                } else {
                    plainFoods.add(foodName);
                }
                // The second split is independent of the first. A food goes to rawFoods only if it
                // is neither servable raw nor a drink, so a drink ends up in both specialFoods and
                // cookableFoods.
                if (!foodInfo.canBeServedRaw && !foodInfo.isDrink) {
                    rawFoods.add(foodName);
                } else {
                    cookableFoods.add(foodName);
                }
            }
        }
        ObjectArrayList generated = pickRandomBaseFood();
        // Only one re-roll is made. If the second pick matches the previous order too, it is kept
        // anyway.
        final ObjectArrayList previous = lastRandomFood;
        // Pick once more if the same food came up twice in a row
        if (previous != null && GameUtils.listsEqual(previous, generated)) {
            generated = pickRandomBaseFood();
        }
        lastRandomFood = generated;
        return generated;
    }

    /**
     * Distinct food-action ids from all stations, in first-seen order. The array grows by one slot
     * for each new id.
     */
    public static String[] registeredIds = null;

    /**
     * Upper bound in spawnNewFood: the CookingStation is attached only while current stars plus
     * one is at most this value.
     */
    public static int maxFoodSlots;

    static {
        maxFoodSlots = 10;
    }

    /**
     * Splits a comma-separated list and appends each id not yet present; null input changes
     * nothing. For example, registering "a,b" and then "b,c" leaves [a, b, c].
     */
    public static void registerIds(final String ids) {
        if (ids == null) {
            return;
        }
        final String[] fix = ids.split(",");
        for (int i = 0; i < fix.length; i++) {
            String eachId = fix[i];

            // The array is created empty on first use, so the duplicate scan below always has an
            // array to walk.
            if (registeredIds == null) {
                registeredIds = new String[0];
            }

            boolean alreadyExists = false;
            for (int j = 0; j < registeredIds.length; j++) {
                if (registeredIds[j].equals(eachId)) {
                    alreadyExists = true;
                    break;
                }
            }
            if (alreadyExists == false) {
                registeredIds = GameUtils.growStringArray(registeredIds, 1);
                registeredIds[registeredIds.length - 1] = eachId;

                // The index list is rebuilt after each added id so it always matches the full
                // current array; ids already present cause no rebuild.
                registeredIdList = new StringIndexList(registeredIds);
            }
        }
    }

    /**
     * Index over registeredIds, replaced whenever registerIds adds an id; it stays null until the
     * first id arrives.
     */
    public static StringIndexList registeredIdList = null;
    /**
     * Count shared by all stations: checkReadyFood adds one when a station's glow first becomes
     * visible, and clearGlow subtracts one when a visible glow is removed.
     */
    public static int readyFoodCount = 0;
    /**
     * World rotation of the shake bone, saved when a shake starts; syncWaitressBone measures later
     * rotation against it.
     */
    public float previousShakeAngle;
    /**
     * Factor on the root bone scale in updateBoneScale. It is 1 at rest and follows the shake
     * bone's X scale while a shake runs.
     */
    public float baseScale;

    /**
     * Keeps, in input order, the names that match some station's containerName and joins them with
     * commas, or returns null if none match. For example, ["grill", "oven", "pan"] with grill and
     * pan in the level gives "grill,pan". Repeated input names are kept each time.
     */
    public static String filterExistingStages(final String[] selectStages) {
        String res = null;
        for (int i = 0; i < selectStages.length; i++) {
            final String eachStage = selectStages[i];
            logDebug("consider stage: " + eachStage);

            for (int j = 0; j < containers.size(); j++) {

                final FoodContainer container = (FoodContainer) containers.get(j);
                if (container.containerName.equals(eachStage)) {
                    // The first match starts from an empty string; each later match adds a comma
                    // before its name.
                    res = (res == null) ? "" : (res + ",");
                    res += eachStage;
                    break;
                }
            }
        }
        if (res == null) {
            logDebug("NOT FOUND ANY OF THE ABOVE");
        } else {
            logDebug("found: " + res);
        }
        return res;
    }

    public static ObjectArrayList filterStagesInLevel(ObjectArrayList allOriginalSelected) {

        /*
         * Removes the stages whose containers are not present in the level.
         * Alternative stages (comma separated) are reduced to the ones present.
         */

        logDebug("-- checking containers in level --");
        // The label lets a found single stage jump straight to the next index, skipping the i-- at
        // the bottom that only removed entries need.
        nextStage:
        for (int i = 0; i < allOriginalSelected.size(); i++) {
            final String eachStage = (String) allOriginalSelected.get(i);

            logDebug("consider stage: " + eachStage);
            // "raw" is always kept, even though no station carries that name.
            if (eachStage.equals("raw")) {     // Stands for serving the food unprocessed
                continue;
            }

            if (eachStage.contains(",") == false) {       // Just one stage, no alternatives
                for (int j = 0; j < containers.size(); j++) {
                    final FoodContainer container = (FoodContainer) containers.get(j);
                    final String name = container.containerName;
                    if (name.equals(eachStage)) {
                        logDebug("found: " + name);
                        continue nextStage;
                    }
                }
                logDebug("NOT FOUND: " + eachStage);
                // The removal shifts later entries left; the i-- at the end of the loop makes the
                // next pass read this same index again.
                allOriginalSelected.removeAt(i);
            } else {
                String manySplit = filterExistingStages(eachStage.split(","));

                if (manySplit == null) {
                    allOriginalSelected.removeAt(i);
                } else {
                    // The entry is replaced in place with its narrowed list, and continue moves
                    // past it. For example, [raw, grill, "oven,pan", fryer] with grill and pan
                    // present becomes [raw, grill, pan].
                    allOriginalSelected.removeAt(i);
                    allOriginalSelected.insert(i, manySplit);
                    continue;
                }
            }
            // Reached only after a removal, so the incremented index points at the entry that
            // moved into this position.
            i--;
        }
        return allOriginalSelected;
    }

    /**
     * Linear scan in construction order; returns the first station with that name, or null.
     */
    public static FoodContainer findContainerByName(final String containerName) {
        for (int i = 0; i < containers.size(); i++) {
            final FoodContainer container = (FoodContainer) containers.get(i);
            if (container.containerName.equals(containerName)) {
                return container;
            }
        }
        return null;
    }

    /**
     * Stations without a food action have a null foodId and are skipped, so a null argument never
     * matches.
     */
    public static FoodContainer findContainerByFoodId(final String foodId) {
        for (int i = 0; i < containers.size(); i++) {
            final FoodContainer container = (FoodContainer) containers.get(i);
            final String containerFoodId = container.foodId;
            if (containerFoodId != null && containerFoodId.equals(foodId)) {
                return container;
            }
        }
        return null;
    }

    /**
     * Returns one list per JSON child. Each list starts with the child's name after
     * GameUtils.stripFromFirstDigit, followed by "raw" if the child has no values, or by its
     * string values otherwise. A null value gives an empty list. If the values cannot be read as
     * strings, that list keeps only the name.
     */
    public static ObjectArrayList parseJsonStages(final JsonValue value) {
        final ObjectArrayList result = new ObjectArrayList();
        if (value == null) {
            return result;
        }
        for (int i = 0; i < value.size; i++) {
            final JsonValue entry = value.get(i);
            final ObjectArrayList stages = new ObjectArrayList();
            stages.add(GameUtils.stripFromFirstDigit(entry.name));
            if (entry.size == 0) {
                stages.add("raw");
            } else {
                try {
                    final String[] names = entry.asStringArray();
                    for (int j = 0; j < names.length; j++) {
                        stages.add(names[j]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.add(stages);
        }
        return result;
    }

    /**
     * Output is printed only while GameSettings.logFoodGen is on, so the many calls in the food
     * generator print nothing otherwise.
     */
    public static void logDebug(final String s) {
        if (GameSettings.logFoodGen) {
            System.out.println("[FOODGEN] " + s);
        }
    }

    /**
     * getAvailableFoodIds clears and refills this same list on each call, so a caller holding the
     * returned list sees later changes.
     */
    public ObjectArrayList availableFoods = new ObjectArrayList(); // Food name and raw if this station allows serving unprocessed material
    /**
     * Stays null for objects without a station id; update, paint, canUpgrade and toString check
     * for that case.
     */
    public ContainerInfo containerInfo;
    /**
     * Destination for the waitress, worked out in onClick from the closest destination point, the
     * touched slot and the station offsets.
     */
    public float waitressDestX;
    public float waitressDestY;
    public String containerName;
    /**
     * The station's createFoodAction; null when the station creates no food itself.
     */
    public String foodId;
    /**
     * Zero-based index into the per-level arrays of ContainerInfo. It is clamped to the bones
     * length and to levelCount - 1.
     */
    public int upgradeLevel;
    /**
     * Hash of the idle animation name. animationStateComplete returns to it after the click
     * animation ends.
     */
    public int idleAnimIndex;
    /**
     * Holds the current level's cookingTimes entry, which attachFoodToSlot passes to startCooking
     * as the delta argument.
     */
    public float drawDepth;
    /**
     * A second skeleton, loaded from GameAssets.shakeSkeleton, that drives the wobble played when
     * the station is clicked.
     */
    public SpineAnimationPlayer skeletonDrawer;
    /**
     * The "shake" bone of that skeleton. Its world position, rotation and X scale are copied onto
     * the station during a shake.
     */
    public Bone shakeBone;
    /**
     * The station skeleton's root bone, saved by storeWaitressBone along with its rest position in
     * the two fields below.
     */
    public Bone waitressBone;
    /**
     * True from storeWaitressBone until the shake skeleton's idle state completes. While true,
     * syncWaitressBone moves the root bone.
     */
    public boolean hasWaitressBone;
    public float waitressBoneX;
    public float waitressBoneY;
    /**
     * Cooking sound loaded from containerInfo.cookingSound, or null if the station has none. It is
     * handed to attachFoodToSlot when food is placed.
     */
    public SoundEffect placementState;
    /**
     * Hint effect made by showHintVfx and drawn by paintHint; clearHintVfx sets it back to null.
     */
    public VFX hintVfx;

    /**
     * Created only by showGlow, in level 1 or lower, for items on the level's glow list. While
     * glowVisible is false, paintGlow skips it.
     */
    public VFX glowVfx;
    public boolean glowVisible;
    /**
     * Animation played while food cooks, taken from makingAnimationIds for the current level. It
     * is only selected when greater than 0.
     */
    public int cookAnimIndex;
    /**
     * Hash of containerInfo.clickAnimation; it stays 0 if the station has no click animation.
     */
    public int actionAnimIndex;
    /**
     * Counts clicks within the current 0.5 cooldown window and is reset when the window runs out.
     * With child stations, click n uses child slot n - 1.
     */
    public int clickCount;

    public ObjectArrayList childContainers;
    public FoodContainer parentContainer;

    /**
     * Food ids of all stations, kept sorted in onCreatedAllObjects. Ids are added without a
     * duplicate check, so two stations with the same foodId add it twice.
     */
    public static ObjectArrayList foodIdList;
    /**
     * Every constructed FoodContainer, with or without a station id.
     */
    public static ObjectArrayList containerRegistry;
    public static ObjectArrayList plainFoods;
    public static ObjectArrayList specialFoods;
    public static ObjectArrayList cookableFoods;
    public static ObjectArrayList rawFoods;
    /**
     * Besides indexing foodIdList, a non-null value tells generateRandomFood that the category
     * lists are already built.
     */
    public static StringIndexList foodIdIndexList;

    /**
     * One LevelLockPanel per entry in totalBones, or an empty list when the station has no
     * totalBones.
     */
    public ObjectArrayList slots;

    /**
     * Touch point from the last event 622, copied from the marker's markerScale and markerSize
     * fields. handleExternalAction reads these coordinates.
     */
    public float touchX;
    public float touchY;
    /**
     * Cooldown window of 0.5 that update checks each frame to reset clickCount.
     */
    public FrameTimer clickCooldown;
    /**
     * Set by checkReadyFood the first time an order matches this station, so each station adds to
     * readyFoodCount at most once.
     */
    public boolean hasFilledFood;

    public FoodContainer(final SkeletonHolder skeletonHolder, final MapObjectData entityMapInfo) {
        super(372, entityMapInfo);

        // The current level's properties decide what station this map object is. A missing id, an
        // empty string or "---" means the object stays a placeholder.
        final String containerID = (String) LevelManager.getCurrentLevel().properties.get(name.toLowerCase());
        if (containerID == null || containerID.equals("") || containerID.equals("---")) {
            if (containerRegistry == null) {
                containerRegistry = new ObjectArrayList();
            }
            containerRegistry.add(this);
        } else {
            // initShakeAnimation must run before the first updateBoneScale. It sets baseScale to
            // 1; otherwise the float would still be 0 and the root bone would be scaled to
            // nothing.
            initShakeAnimation();

            DebugManager.logInfo("Creating container: " + name + ", containerID: " + containerID);

            containerInfo = GameDataLoader.getContainer(containerID);

            if (containerInfo.cookingSound != null) {
                // The sound is loaded under the hash of its own name, so stations that share a
                // sound name share one key.
                placementState = SoundManager.loadSound(PlatformService2.hashString(containerInfo.cookingSound), containerInfo.cookingSound);
            }

            // Station art uses the half-scale skeleton. Food attachments are loaded into it before
            // the animation is built, because a station can show food items.
            final SkeletonHolder skeletonHolderX = GameAssets.getHalfScaleSkeleton(containerInfo.path);
            FoodInfo.loadAttachments(skeletonHolderX, LevelManager.getCurrentLevel());       // Container may contain food item attachments
            try {
                createAnimation(skeletonHolderX);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The collision shape wraps the skeleton, so it can only be built after
            // createAnimation has set up the animation.
            collision = new AnimatorImpl(animation.skeletonBridge.skeleton);
            // Needs the animation built first, because it adds skin attachments and selects level
            // animations; it also creates slots, which update and paint walk every frame.
            initFromContainerInfo(entityMapInfo.attributes);
            // Runs after initFromContainerInfo, so a non-null idleAnimation replaces any level
            // animation selected there.
            parseAnimToSet(containerInfo.idleAnimation);
            if (containerInfo.clickAnimation != null) {
                this.actionAnimIndex = PlatformService2.hashString(containerInfo.clickAnimation);
            }

            isClickable = true;

            if (containerRegistry == null) {
                containerRegistry = new ObjectArrayList();
            }

            // The first configured station creates both containers and foodIdList; foodIdList is
            // filled later in onCreatedAllObjects.
            if (containers == null) {
                containers = new ObjectArrayList();
                foodIdList = new ObjectArrayList();
            }
            containers.add(this);
            containerRegistry.add(this);
            // Applies the root bone scale and refreshes both the animation and the collision
            // bounds.
            updateBoneScale();
            updateBoneScale();
            // Needs containerInfo.itemId and the built skeleton, so it runs at the end of setup.
            showGlow();

            // Window used to group quick clicks in onClick; update stops it and resets clickCount
            // when it runs out.
            clickCooldown = new FrameTimer(0.5f);
            this.clickCount = 0;
            hasFilledFood = false;
        }
    }

    @Override
    public void update() {

        // Placeholder objects without a station do nothing per frame.
        if (containerInfo == null) {
            return;
        }
        // When the window ends, the timer is stopped and clickCount reset, so the next quick
        // series of clicks begins again at child slot 0.
        if (clickCooldown.tickOnce()) {
            clickCooldown.stopTimer();
            clickCount = 0;
        }

        final CursorIterator it = slots.cursor();
        while (it.advance()) {
            ((LevelLockPanel) it.current()).update5();
        }

        // With children, auto-fill runs only while some child has an empty slot. Without children,
        // handleExternalAction runs every frame using the last touchX and touchY.
        if (containerInfo.autoFill) {   // Auto fill food container
            if (childContainers != null && findEmptySlotInChildren(null) != null) {
                handleExternalAction();
            } else if (childContainers == null) {
                handleExternalAction();
            }
        }

        // A hidden glow is rechecked every frame until some customer order matches this station.
        if (glowVfx != null && glowVisible == false) {
            checkReadyFood();
        }
        refreshCookAnimation();

        updateBoneScale();

        // Children are hidden every frame because the parent's paint draws their glow, hint and
        // slots itself, so each child is drawn only once.
        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                ((FoodContainer) childContainers.get(i)).hide = true;
            }
        }

        syncWaitressBone();

    }

    /**
     * Walks every food of every active customer. The first match makes the glow visible and adds
     * one to readyFoodCount; hasFilledFood stops further matches from counting again.
     */
    public final void checkReadyFood() {

        final ObjectArrayList customers = CustomerOrderBubble.activeCustomers;
        if (customers == null) {
            return;
        }
        for (int j = 0; j < customers.size(); j++) {

            final ObjectArrayList foods = ((CustomerOrderBubble) customers.get(j)).foods;

            for (int i = 0; i < foods.size(); i++) {
                final FoodOrder foodOrder = (FoodOrder) foods.get(i);

                if (foodOrder.matchesOrder(this)) {
                    if (hasFilledFood == false) {
                        hasFilledFood = true;
                        glowVisible = true;
                        readyFoodCount++;
                    }
                }
            }
        }
    }

    private void initFromContainerInfo(final PropertyMap map) {

        // foodId and containerName are set first, because registerIds, the upgrade lookups and the
        // slot setup below all use them.
        this.foodId = containerInfo.createFoodAction;
        this.containerName = containerInfo.itemId;

        registerIds(containerInfo.createFoodAction);

        int level;
        // Upgrade data is looked up by station name first, then by the id of the food the station
        // creates.
        UpgradeInfo upgradeInfo = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerName);

        if (upgradeInfo == null) {
            if (containerInfo.createFoodAction != null) {
                upgradeInfo = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerInfo.createFoodAction);
            }
        }

        if (upgradeInfo != null) {
            // upgradeLevel maps the current level through getContainerLevel and is then made
            // zero-based. For example, level 2 with no mapping (-1) gives 2 and then 1. Without
            // upgrade data, level is 1 and upgradeLevel keeps its default of 0.
            level = upgradeInfo.getCurrentLevel();

            this.containerLevel = level;
            this.upgradeLevel = upgradeInfo.getContainerLevel(level);

            if (upgradeLevel == -1) // No container level for this level in the upgrade data
            {
                upgradeLevel = level;
            }

            upgradeLevel--;
        } else {
            level = 1;
        }

        // Keeps the index inside the per-level bones array. For example, three bone lists and
        // upgradeLevel 4 give 2.
        if (containerInfo.bones != null && upgradeLevel >= containerInfo.bones.length)
        {
            upgradeLevel = containerInfo.bones.length - 1;
        }

        final String itemId = containerInfo.itemId;
        final AttachmentInfo attachmentInfo = new AttachmentInfo();
        // The skin attachment name is the itemId with the first match of the station label
        // removed. Its level is capped at 3, so levels 4 and up show level-3 art.
        attachmentInfo.attachment = GameUtils.removeFirstMatch(itemId, this.containerInfo.label);
        attachmentInfo.level = level;
        if (level > 3) {
            attachmentInfo.level = 3;
        }

        SpineCompat.addAttachmentLevel(this.animation.skeletonBridge.skeleton, attachmentInfo);

        // Records level and upgrade data per item for GameplayView. The stored upgrade data may be
        // null when none was found.
        GameplayView.itemLevels.put(itemId, level);
        GameplayView.itemUpgrades.put(itemId, upgradeInfo);

        // A station that creates food also shows that food's attachment, at the station's own
        // capped level.
        if (containerInfo.createFoodAction != null) {      // This container prepares some foods internally
            UpgradeInfo upgradeInfo2 = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerInfo.createFoodAction);

            if (upgradeInfo2 != null) {
                final AttachmentInfo innerFoodAttachment2 = new AttachmentInfo();
                innerFoodAttachment2.attachment = GameUtils.removeFirstMatch(containerInfo.createFoodAction, this.containerInfo.label);
                innerFoodAttachment2.level = level;
                if (level > 3) {
                    innerFoodAttachment2.level = 3;
                }
                SpineCompat.addAttachmentLevel(this.animation.skeletonBridge.skeleton, innerFoodAttachment2);

                // When the food has its own upgrade data, GameplayView records the food's current
                // level, not the station's.
                final int uuu = upgradeInfo2.getCurrentLevel();
                GameplayView.itemLevels.put(containerInfo.createFoodAction, uuu);
                GameplayView.itemUpgrades.put(containerInfo.createFoodAction, upgradeInfo2);
            } else {
                // Without the food's own upgrade data, the station's level and upgrade data are
                // recorded for the food id.
                final AttachmentInfo innerFoodAttachment2 = new AttachmentInfo();
                innerFoodAttachment2.attachment = GameUtils.removeFirstMatch(containerInfo.createFoodAction, this.containerInfo.label);
                innerFoodAttachment2.level = level;
                if (level > 3) {
                    innerFoodAttachment2.level = 3;
                }

                SpineCompat.addAttachmentLevel(this.animation.skeletonBridge.skeleton, innerFoodAttachment2);

                GameplayView.itemLevels.put(containerInfo.createFoodAction, level);
                GameplayView.itemUpgrades.put(containerInfo.createFoodAction, upgradeInfo);
            }
        }

        // The station data is looked up again by its itemId, and the per-level fields of that
        // record decide how slots and animations are set up.
        if (containerName != null && containerName.equals("---") == false) {
            final ContainerInfo container = GameDataLoader.getContainer(containerName);

            if (container.totalBones != null) {
                final int levelCount = container.totalBones.length;

                // Slots are numbered from 1 and one exists for each bone in totalBones. They must
                // exist before applyContainerLevel binds them to bones.
                slots = new ObjectArrayList(levelCount);
                for (int k = 0; k < levelCount; k++) {
                    final LevelLockPanel cslot = new LevelLockPanel(this, k + 1);
                    slots.add(cslot);
                }

                applyContainerLevel(container, upgradeLevel);
                animation.select(container.animationIds[upgradeLevel], false, -1);
                cookAnimIndex = container.makingAnimationIds[upgradeLevel];
            } else if (container.levelCount > 1) {
                animation.select(container.animationIds[upgradeLevel], false, -1);
                cookAnimIndex = container.makingAnimationIds[upgradeLevel];
                slots = new ObjectArrayList();
            } else {
                parseAnimToSet(container.idleAnimation);
                slots = new ObjectArrayList();
            }
        } else {
            // Without a usable itemId, the animation comes from the map object's "animToSet"
            // attribute.
            playDefaultAnim(this.entityMapInfo);
            slots = new ObjectArrayList();
        }
    }

    public void playDefaultAnim(final MapObjectData map) {
        // The attribute is read first; "default" is used when it is missing.
        final String initialAnim = (String) map.attributes.getOrDefault("animToSet", "default");

        if (animation == null) {
            return;
        }
        // If the named animation is unknown, "default" is played once; if that is unknown too,
        // nothing is selected and no error is raised.
        try {
            animation.select(PlatformService2.hashString(initialAnim), false, -1);
        } catch (IllegalArgumentException e) {
            try {
                animation.select(PlatformService2.hashString("default"), false, 1);
            } catch (IllegalArgumentException e2) {
            }
        }
    }

    public void showHintVfx() {
        // Only one hint exists at a time; while it exists, further calls do nothing. It is hidden,
        // yet paintHint draws its skeleton directly whatever that flag says.
        if (hintVfx == null) {
            final Bone p = animation.skeletonBridge.skeleton.getRootBone();
            hintVfx = VFX.createVFX(VFX.HINT, p, true, -1, this);

            if (hintVfx != null) {
                hintVfx.setScale(2.0f);
                hintVfx.hide = true;
            }
        }
    }

    /**
     * Setting the field to null lets the next showHintVfx create a new effect.
     */
    public void clearHintVfx() {
        if (hintVfx != null) {
            hintVfx.setRemove(true);
        }
        hintVfx = null;
    }

    /**
     * Starts a shake, but only for stations whose data sets wobble. The shake skeleton then plays
     * its idle state once, and animationStateComplete ends the shake when that state completes.
     */
    public void storeWaitressBone() {

        if (containerInfo.wobble == false) {
            return;
        }

        previousShakeAngle = shakeBone.getWorldRotationX();

        final Bone b = animation.skeletonBridge.skeleton.getRootBone();
        // If a shake is already running, the bone is first put back at its saved rest position, so
        // the position captured below is not an already-shaken one.
        if (hasWaitressBone == true && this.waitressBone != null) {
            this.waitressBone.setX(waitressBoneX);
            waitressBone.setY(waitressBoneY);
        }

        this.waitressBone = b;
        waitressBoneX = b.getX();
        waitressBoneY = b.getY();

        skeletonDrawer.setAnimation(GameIds.idleState, 1);
        hasWaitressBone = true;
    }

    @Override
    public void onExternalEvent(final int eventId, final GameEntity other) {
        super.onExternalEvent(eventId, other);

        // Event 622 comes with a PointMarkerObject; other is cast to that type without a check.
        if (eventId == 622) {
            final PointMarkerObject eventMarker = (PointMarkerObject) other;
            touchX = eventMarker.markerScale;
            touchY = eventMarker.markerSize;

            handleExternalAction();
        }
    }

    public final void handleExternalAction() {

        // A cook station first tries to place a lane food into a slot, then to hand slot food back
        // to a lane. If neither happens, a touch on a locked slot shows the upgrade notice.
        if ("cook".equals(containerInfo.tapAction)) {
            if (tryAddFoodFromCatalog(touchX, touchY)) {
                return;
            }
            if (tryPickUpFood(touchX, touchY)) {
                return;
            }

            final LevelLockPanel slot = findSlotAt(touchX, touchY);
            if (slot != null && slot.active == false) {     // Locked slot
                slot.showUpgradeComingSoon();
            }
        }
        // The four tapAction checks are separate ifs, not a chain. The later ones call equals on
        // tapAction itself, so reaching them needs a non-null tapAction.
        if ("modifyFood".equals(containerInfo.tapAction)) {
            modifyFoodFromWorld();
        }
        if (containerInfo.tapAction.equals("sendFoodToPlayer")) {
            GameplayView.getLevel();
            sendFoodToPlayerAtTouch();
        }
        if (containerInfo.tapAction.equals("createFood")) {
            // Fills every empty child slot with new food. attachFoodToSlot sets the slot's
            // customer, so each search finds the next empty slot, and the loop ends once none is
            // left.
            if (childContainers != null) {
                LevelLockPanel slotee = findEmptySlotInChildren(foodId);

                while (slotee != null) {
                    final FoodOrder food = FoodOrder.createAndRegister(foodId, this.position, 0, 6);

                    if (childContainers != null) {
                        // getLevel gives the child station that owns the slot, and the food is
                        // attached through that station so its cooking rules apply.
                        final FoodContainer container = slotee.getLevel();
                        container.attachFoodToSlot(food, slotee, placementState);
                        if (container.containerInfo.tapAction.equals("cook")) {
                            // The parent plays its own cooking animation while its cook-type
                            // children hold food.
                            if (cookAnimIndex > 0) {
                                animation.select(cookAnimIndex, true, -1);
                            }
                        }
                    }
                    slotee = findEmptySlotInChildren(foodId);
                }
            } else {
                // A station without children makes one food per call.
                spawnNewFood();
            }
        }
    }

    /**
     * Lists this station's food and "raw" only for a createFood station without children;
     * otherwise the list is empty.
     */
    public ObjectArrayList getAvailableFoodIds() {
        availableFoods.clear();
        if (containerInfo.tapAction.equals("createFood") && childContainers == null) {
            availableFoods.add(foodId);
            availableFoods.add("raw");
        }
        return availableFoods;
    }

    /**
     * Reads the second entry of the stages of the food this station creates and returns the first
     * station with that name, or null when there is none or fewer than two stages.
     */
    public final FoodContainer getSourceContainer() {
        final FoodInfo info = (FoodInfo) GameDataLoader.foodMap.get(containerInfo.createFoodAction);

        final String[] containerNames = info.stages;
        if (containerNames.length > 1) {
            final String containerName = containerNames[1];
            for (int j = 0; j < containers.size(); j++) {
                final FoodContainer x = (FoodContainer) containers.get(j);
                if (x.containerName.equals(containerName)) {
                    return x;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same test as getSourceContainer, so a true result means getSourceContainer will
     * find a station. Stations with children always return false.
     */
    public final boolean canCreateFromParent() {
        if (this.childContainers != null) {
            return false;
        }

        final ContainerInfo info = containerInfo;
        if (info != null && info.tapAction.equals("createFood")) {

            final FoodInfo foodInfo = (FoodInfo) GameDataLoader.foodMap.get(containerInfo.createFoodAction);

            final String[] stages = foodInfo.stages;

            if (stages.length > 1) {
                final String source = stages[1];
                for (int j = 0; j < containers.size(); j++) {
                    final FoodContainer x = (FoodContainer) containers.get(j);
                    if (x.containerName.equals(source)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void upgradeTo(final boolean save, int k) {

        // Passing -999 raises the level by one; any other value sets the index directly.
        if (k == -999) {        // -999 means one level up
            upgradeLevel++;
        } else {
            upgradeLevel = k;
        }
        // Clamps to the last level. For example, levelCount 3, upgradeLevel 2 and k -999 give 3,
        // which is brought back to 2.
        if (upgradeLevel >= containerInfo.levelCount) {
            DebugManager.logInfo("CRASH AVERTED: " + containerInfo + ", upgrade: " + upgradeLevel + ",   containerInfo.noOfLevels: " + containerInfo.levelCount);
            upgradeLevel = containerInfo.levelCount - 1;
        }

        // Stations with slot bones rebind their slots; simple multi-level stations only change
        // animations, and single-level stations keep both.
        if (containerInfo.totalBones != null) {
            applyContainerLevel(containerInfo, upgradeLevel);
            animation.select(containerInfo.animationIds[upgradeLevel], false, -1);
            cookAnimIndex = containerInfo.makingAnimationIds[upgradeLevel];
        } else if (containerInfo.levelCount > 1) {   // Simple containers with animation sequences and no level slots
            animation.select(containerInfo.animationIds[upgradeLevel], false, -1);
            cookAnimIndex = containerInfo.makingAnimationIds[upgradeLevel];
        }

        if (save)
        {
            // Saved as text under "upgradeLevel_" plus the station name.
            PreferencesStore.putString("upgradeLevel_" + containerName, upgradeLevel + "");
        }

        // Each child that can still upgrade goes up by exactly one level, whatever index the
        // parent was set to.
        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                final FoodContainer x = (FoodContainer) childContainers.get(i);
                if (x.canUpgrade()) {
                    x.upgradeTo(false, -999);
                }
            }
        }
    }

    @Override
    public void parseAnimToSet(final String animNameSpace) {
        if (animNameSpace == null) {
            return;
        }

        // "name*count" plays the named animation count times; a count that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        if (animNameSpace.contains("*")) {     // "name*count" plays the animation count times
            final String[] anim = animNameSpace.split("\\*");
            final String animName = anim[0];
            idleAnimIndex = PlatformService2.hashString(animName);

            int playCount = Integer.parseInt(anim[1]);

            animation.select(idleAnimIndex, true, playCount);
        } else {
            // Without a count, the idle animation loops with the -1 play count.
            idleAnimIndex = PlatformService2.hashString(animNameSpace);
            animation.select(idleAnimIndex, true, -1);
        }
    }

    @Override
    public void updateObjectBounds() {
        // The box is centred on position and scaled by the object scale. For example, width 100,
        // scale X 0.5 and position.x 200 give left 175 and right 225.
        if (collision != null) {
            this.left = position.x - (collision.getWidth() * getScaleX()) / 2;
            this.right = position.x + (collision.getWidth() * getScaleX()) / 2;
            this.top = position.y - (collision.getHeight() * getScaleY()) / 2;
            this.bottom = position.y + (collision.getHeight() * getScaleY()) / 2;
        } else {
            // Without a collision shape, the animation's column and row counts are used as width
            // and height.
            if (animation == null) {
                return;
            }
            this.left = position.x - (animation.getColumns() * getScaleX()) / 2;
            this.right = position.x + (animation.getColumns() * getScaleX()) / 2;
            this.top = position.y - (animation.getRows() * getScaleY()) / 2;
            this.bottom = position.y + (animation.getRows() * getScaleY()) / 2;
        }
    }

    @Override
    public boolean isCollisionWithPoint(float x, float y) {
        return collision.isInside(x, y);
    }

    public boolean canUpgrade() {
        // True while the current index is below the last level. With levelCount 3, indexes 0 and 1
        // can upgrade and 2 cannot.
        final ContainerInfo info = containerInfo;

        if (info == null) {
            return false;
        }
        if (upgradeLevel < info.levelCount - 1) {
            return true;
        }
        return false;
    }

    public boolean hasActiveFood() {
        if (slots == null) {
            return false;
        }   // Can be called during initialization
        // Only active slots count, and only if their food is cooking or burning; food that is
        // ready or idle does not.
        for (int i = 0; i < slots.size(); i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);
            if (slot.active == false) {
                continue;
            }
            if (slot.hasCustomer() == true && (slot.customer.isCooking() || slot.customer.isBurning())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void paint(final PolygonSpriteBatch polyBatch, final Vector32 cameraFix) {
        if (containerInfo == null) {
            return;
        }
        if (hide) {
            return;
        }

        // Order sets layering: glow first, then hint, then the station with its slots. Children
        // follow in the same order, so they end up on top of the parent.
        paintGlow(polyBatch, cameraFix);
        paintHint(polyBatch, cameraFix);
        paintSlots(polyBatch, cameraFix);

        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                final FoodContainer childContainer = (FoodContainer) childContainers.get(i);

                childContainer.paintGlow(polyBatch, cameraFix);
                childContainer.paintHint(polyBatch, cameraFix);
                childContainer.paintSlots(polyBatch, cameraFix);
            }
        }

        // The debug label shows itemId and the one-based containerLevel in green at the station
        // position.
        if (GameSettings.showDebugInfo) {
            final String ll = containerInfo.itemId + "-" + containerLevel;
            Bitmap.drawText(polyBatch, ll, position.x - cameraFix.x, position.y - cameraFix.y, 0, 255, 0, 255);
        }
    }

    public final void paintHint(final PolygonSpriteBatch polyBatch, final Vector32 cameraFix) {
        // Drawn through the station, whatever the effect's own hide flag says.
        if (hintVfx != null) {
            SpineAnimationPlayer.drawLayer(polyBatch, hintVfx.animation.skeletonBridge.skeleton, cameraFix);
        }
    }

    public final void paintGlow(final PolygonSpriteBatch batch, final Vector32 cameraFix) {

        // The glow exists from showGlow on, but is drawn only after checkReadyFood has made it
        // visible.
        if (glowVfx != null && glowVisible == true) {
            final GameEntity gameObject = glowVfx;

            SpineAnimationPlayer.drawLayer(batch, gameObject.animation.skeletonBridge.skeleton, cameraFix);
        }
    }

    public void paintSlots(final PolygonSpriteBatch batch, final Vector32 cameraFix) {

        // The station skeleton and collision shape are drawn first. Then every slot's body is
        // drawn, and a second pass draws every slot's foreground, so no slot body covers another
        // slot's foreground.
        SpineAnimationPlayer.drawLayer(batch, animation.skeletonBridge.skeleton, cameraFix);
        collision.paint(batch, cameraFix);
        for (int i = 0; i < slots.size(); i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);
            slot.draw(batch, cameraFix);
        }
        for (int i = 0; i < slots.size(); i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);
            slot.drawForeground(batch, cameraFix);
        }
    }

    @Override
    public String toString() {
        if (containerInfo != null) {
            return super.toString() + " " + containerInfo.itemId;
        }
        return super.toString();
    }

    /**
     * Binds each slot to the bones of the given level. Entry i of each comma-separated list
     * belongs to slot i, so the lists must line up by position.
     */
    public final void applyContainerLevel(final ContainerInfo container, final int upgradeLevel) {

        String[] bb = new String[0];
        try
        {
            // If the bone list cannot be read, the split stays an empty array.
            bb = container.bones[upgradeLevel].split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Timer, ready and draw-order lists may be null for a level, meaning those slot parts are
        // not set.
        final String timerBonesList = container.timerBones[upgradeLevel];
        final String[] timerBonesArray = (timerBonesList != null) ? timerBonesList.split(",") : null;

        final String readyBonesList = container.readyBones[upgradeLevel];
        final String[] readyBonesArray = (readyBonesList != null) ? readyBonesList.split(",") : null;

        final String slotBonesList = container.drawOrderSlots[upgradeLevel];
        final String[] slotBonesArray = (slotBonesList != null) ? slotBonesList.split(",") : null;

        for (int i = 0; i < slots.size(); i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);

            // The first container.slots[level] slots are unlocked and bound to this level's bones.
            // The rest stay locked, anchored at their totalBones entry.
            if (i < container.slots[upgradeLevel]) {  // Slot unlocked at this level
                slot.anchorBone = this.animation.skeletonBridge.skeleton.findBone(bb[i]);
                slot.activate();

                if (timerBonesArray != null) {
                    slot.extraBone = this.animation.skeletonBridge.skeleton.findBone(timerBonesArray[i]);
                }

                if (readyBonesArray != null) {
                    slot.labelBone = this.animation.skeletonBridge.skeleton.findBone(readyBonesArray[i]);
                }

                if (slotBonesArray != null) {
                    if (slotBonesArray[i].equals("---") == false) {    // "---" marks a slot without a draw order slot
                        slot.priceSlot = this.animation.skeletonBridge.skeleton.findSlot(slotBonesArray[i]);
                    }
                }
            } else {
                // Locked slots use the full bone list by index, so totalBones must have at least
                // as many entries as there are slots.
                final String singleBone = container.totalBones[i];
                slot.anchorBone = this.animation.skeletonBridge.skeleton.findBone(singleBone);
            }

            slot.refreshMatchIndex(container);
        }

        // The level's cooking time is stored in drawDepth for later startCooking calls.
        if (container.cookingTimes != null) {
            this.drawDepth = container.cookingTimes[upgradeLevel];
        }

        if (container.burningTimes != null) {
            // A zero burn entry leaves animSpeed unchanged. Otherwise the burn time comes from the
            // restaurant for current stars plus one.
            if (container.burningTimes[upgradeLevel] != 0)
            {
                final int starCount = LevelManager.getCurrentStars() + 1;
                animSpeed = RestaurantManager.findRestaurantForLevel(starCount).getBurnTime(starCount);
            }
        }

        updateSlotVisibility(container, upgradeLevel);
    }

    /**
     * Marks visible only the slots whose anchor bone appears first in the next level, which
     * previews what an upgrade adds. All other slots are hidden and their panel turned off. At the
     * last level the list of new bones is empty, so every slot is hidden.
     */
    public final void updateSlotVisibility(final ContainerInfo container, final int containerLevel) {

        final String[] oldBones = container.bones[containerLevel].split(",");

        ObjectArrayList newOnes = new ObjectArrayList();    // Bones added by the next level
        // For example, bones "a,b" at this level and "a,b,c" at the next give [c], so only the
        // slot anchored to c is visible.
        if (containerLevel + 1 < container.levelCount) {
            final String[] nextLevelBones = container.bones[containerLevel + 1].split(",");

            newOnes = getNewIngredients(oldBones, nextLevelBones);
        }

        for (int j = 0; j < this.slots.size(); j++) {
            final LevelLockPanel slot1 = (LevelLockPanel) this.slots.get(j);
            if (newOnes.contains(slot1.anchorBone.getData().getName()) == true) {
                slot1.visible = true;
            } else {
                slot1.panelShown = false;
                slot1.visible = false;
            }
        }
    }

    /**
     * Comparison ignores case, and the result keeps the order of the second array.
     */
    public final ObjectArrayList getNewIngredients(final String[] from, final String[] to) {
        // Entries of "to" that are missing in "from"
        final ObjectArrayList result = new ObjectArrayList();
        for (int i = 0; i < to.length; i++) {
            if (GameUtils.arrayContainsIgnoreCase(from, to[i]) == false) {
                result.add(to[i]);
            }
        }
        return result;
    }

    public ObjectArrayList getSlots() {
        return slots;
    }

    public void attachFoodToSlot(final FoodOrder food, final LevelLockPanel slot, final SoundEffect sound) {
        // The default cooking delta is the level's cooking time.
        float delta = drawDepth;

        // For auto-fill stations, or children of one, the first food in a slot not yet hidden gets
        // a delta of 0.01. The slot is then marked hidden, so later foods there use the full time.
        if (containerInfo.autoFill || (parentContainer != null && parentContainer.containerInfo.autoFill)) {
            if (!slot.hidden) {
                slot.hidden = true;
                delta = 0.01f;
            }
        }

        slot.customer = food;

        addChild(food);

        // When the slot has a draw-order slot, the food is attached to it as well as added as a
        // child.
        if (slot.priceSlot != null) {
            this.addSlotChild(slot.priceSlot, food);
        }

        if (food.canInteract() == true) {
            food.parentBone = slot.anchorBone;
        }

        // The food records this station as a completed stage and refreshes its look from the
        // station data.
        food.addStage(containerInfo.itemId);
        food.refreshStage(containerInfo);
        // For example, station drawOrder 5 and food drawOrder 3 give 5.3, so food stays between
        // this station and the next whole draw order.
        food.drawOrder = this.drawOrder + (food.drawOrder / 10f);  // Food is drawn just above the container

        if (containerInfo.tapAction.equals("cook")) {
            food.startCooking(this, delta, animSpeed, slot.extraBone, sound, slot.labelBone);
            if (cookAnimIndex > 0) {
                animation.select(cookAnimIndex, true, -1);
            }
        }
    }

    public void removeFood(final LevelLockPanel slot) {

        // slot.customer is read for removal before slot.reset runs, because the food must be taken
        // out of activeFoods and marked for removal first.
        slot.resetTimer();

        FoodOrder.activeFoods.removeObject(slot.customer);
        slot.customer.setRemove(true);
        slot.reset();

        // Throwing food away plays the dustbin animation and sound, triggers the skill and
        // tutorial hooks, and shows a burn-removal effect at the slot bone above the station.
        Dustbin.getInstance().playMakingAnim();
        Dustbin.getInstance().playThrowSound();
        LevelSession.activateSkillSeven();

        TutorialManager.getInstance().onNoThrowComplete();

        final GameEntity vfx = VFX.createVFX(VFX.FOOD_BURN_REMOVE, slot.anchorBone, false, 1, null);
        if (vfx != null) {
            vfx.baseDrawOrder = baseDrawOrder + 1;
        }
    }

    public final void spawnNewFood() {

        // When the lanes already hold items, the new food goes to a lane in its "hand" look.
        // Otherwise the CookingStation is attached while stars plus one is within maxFoodSlots.
        if (GameplayView.getLevel().hasItemsInLanes()) {
            final FoodOrder food2 = FoodOrder.createAndRegister(foodId, this.position, 100, 6);

            food2.setStageAnim("hand");
            GameplayView.getLevel().addItemToLane(food2);

        } else {

            final int cl = LevelManager.getCurrentStars() + 1;
            if (cl <= FoodContainer.maxFoodSlots) {
                CookingStation.getInstance().attach();
            }
        }
    }

    public void createAnimation(final SkeletonHolder skeletonHolder)
    {
        // A null holder leaves the animation unchanged.
        if (skeletonHolder == null) {
            return;
        }
        try {
            animation = new BoneAnimationController(this, new SpineAnimationPlayer(this, skeletonHolder));
            animation.skeletonBridge.skeletonPath = skeletonHolder.skeletonPath;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public final void initShakeAnimation() {
        GameAssets.loadShakeSkeleton();
        // The shake skeleton starts in its idle state, and the "shake" bone is read from it for
        // syncWaitressBone.
        skeletonDrawer = new SpineAnimationPlayer(this, GameAssets.shakeSkeleton);
        skeletonDrawer.setAnimation(GameIds.idleState, 1);

        final Bone cursorBone = skeletonDrawer.skeleton.findBone("shake");
        shakeBone = cursorBone;

        baseScale = 1;

    }

    public final void syncWaitressBone() {

        // Needs the station animation, because the shake skeleton copies its flip.
        if (this.animation == null) {
            return;
        }
        if (this.animation.skeletonBridge == null) {
            return;
        }

        // The shake skeleton gets the station's scale and position with the opposite flip, then
        // updates so its bones have fresh world values.
        skeletonDrawer.skeleton.getRootBone().setScale(getScaleX());
        skeletonDrawer.skeleton.setFlipX(!this.animation.skeletonBridge.skeleton.getFlipX());
        skeletonDrawer.skeleton.setX(position.x);
        skeletonDrawer.skeleton.setY(position.y);
        skeletonDrawer.update();

        // During a shake, the root bone is moved by the gap between the shake skeleton's root and
        // its shake bone. The shake bone's rotation is measured against the angle saved at the
        // start, and that difference is added to rotation, while baseScale copies the bone's X
        // scale.
        if (hasWaitressBone == true) {

            final float startX = shakeBone.getWorldX();
            final float startY = shakeBone.getWorldY();

            final float endX = skeletonDrawer.skeleton.getRootBone().getWorldX();
            final float endY = skeletonDrawer.skeleton.getRootBone().getWorldY();

            final float offsetX = endX - startX;
            final float offsetY = endY - startY;

            final float startAngle = previousShakeAngle;
            final float currentAngle = shakeBone.getWorldRotationX();
            final float da = startAngle - currentAngle;
            rotation += da;

            waitressBone.setX(waitressBoneX + offsetX);
            waitressBone.setY(waitressBoneY + offsetY);

            baseScale = shakeBone.getScaleX();
        }

    }

    public final void updateBoneScale() {
        // Total scale is baseScale times the station scale times the object scale. For example, 1
        // × 0.5 × 2 gives 1. The animation and collision are then refreshed so bounds follow the
        // new scale.
        animation.skeletonBridge.skeleton.getRootBone().setScale(baseScale * containerInfo.scale * getScaleX());
        animation.refresh();

        collision.update();
    }

    /**
     * A child station cannot be clicked directly; the parent passes clicks on to it.
     */
    public final void setParentContainer(final FoodContainer container) {
        this.parentContainer = container;
        isClickable = false;
    }

    public final void showGlow() {
        // Glows are only made for level 1 or lower, for listed items, and only while
        // LevelManager.glowDisabled is off.
        final int levelNumber = LevelManager.getCurrentLevelNumber();
        if (levelNumber > 1) {
            return;
        }
        final ObjectArrayList glowItems = LevelManager.getCurrentLevel().getGlowItems(levelNumber);
        if (!LevelManager.glowDisabled && glowItems != null && glowItems.contains(containerInfo.itemId)) {
            // The glow sits on the "plates1" bone when it exists, otherwise on the root. Item ids
            // containing "pan" get the large glow.
            Bone bone = animation.skeletonBridge.skeleton.findBone("plates1");
            if (bone == null) {
                bone = animation.skeletonBridge.skeleton.getRootBone();
            }
            if (containerInfo.itemId.toLowerCase().contains("pan")) {
                glowVfx = VFX.createVFX(VFX.GLOW_BIG, bone, true, -1, this);
            } else {
                glowVfx = VFX.createVFX(VFX.GLOW, bone, true, -1, this);
            }
            glowVfx.setScale(containerInfo.glowVfxScale);
            glowVfx.hide = true;
            glowVisible = false;
        }
    }

    public final void refreshCookAnimation() {
        // Back to the level animation once nothing is cooking any more
        if (animation.rows == cookAnimIndex) {
            if (childContainers != null) {
                for (int i = 0; i < childContainers.size(); i++) {
                    if (((FoodContainer) childContainers.get(i)).hasActiveFood()) {
                        return;
                    }
                }
                animation.select(containerInfo.animationIds[upgradeLevel], false, -1);
                return;
            }
            if (!hasActiveFood()) {
                animation.select(containerInfo.animationIds[upgradeLevel], false, -1);
            }
        }
    }

    // ---- EVENT HANDLING ----

    @Override
    public void onClick(final float x, final float y) {

        // The slot is found once, before any branch, so every path below uses the same touched
        // slot.
        final LevelLockPanel slot = findSlotAt(x, y);

        // In direct placement mode, clicking a createFood station that has a source station places
        // new food straight into the source's first empty slot. A click on a cooking slot does
        // nothing.
        if (GameSettings.directRawFoodPlacement) {

            clearGlow();

            if (slot != null && slot.hasCustomer() == true && slot.customer.isCooking()) {
                return;
            }

            if (canCreateFromParent() == true) {
                final FoodContainer source = getSourceContainer();
                final LevelLockPanel emptySlotInParent = source.getFirstEmptySlot();

                if (emptySlotInParent == null) {
                    return;
                }
                final FoodOrder food = FoodOrder.createAndRegister(foodId, this.position, 100, 6);
                source.attachFoodToSlot(food, emptySlotInParent, source.placementState);
                storeWaitressBone();
                SoundManager.applySoundLooping(225, false);
                food.update();
                return;
            }
        }

        // Ready food in the touched slot is handled first; if it is removed, the click ends there.
        if (tryCollectFood(x, y)) {
            return;
        }

        // Repeated clicks inside the cooldown window count up. For example, three quick clicks ask
        // children for slots 0, 1 and 2.
        clickCount++;

        if (!clickCooldown.isRunning()) {
            clickCooldown.start();
        }

        // Only the first non-null child is used, and the click stops there whether or not a free
        // slot was found.
        for (int i = 0; childContainers != null && i < childContainers.size(); i++) {
            final FoodContainer childContainer = (FoodContainer) childContainers.get(i);

            if (childContainer != null) {   // Let one of the children handle the click
                final LevelLockPanel freeSlot = childContainer.getFreeSlotAt(clickCount - 1);
                if (freeSlot != null) {
                    childContainer.onClick(freeSlot.anchorBone.getWorldX(), freeSlot.anchorBone.getWorldY());
                }
                return;
            }
        }

        // A child shakes its parent, so the wobble shows on the parent art.
        if (this.parentContainer != null) {
            this.parentContainer.storeWaitressBone();
        } else {
            storeWaitressBone();
        }

        final Vector32 dest = getClosestToPlayerWaitressDestPoint();
        // Without a destination point, the waitress target falls back to 0, 0 and an error dialog
        // names this object.
        if (dest == null) {
            waitressDestX = 0;
            waitressDestY = 0;
            PlatformService2.showOkDialog("ERROR", "waitressDestination missing for " + this.name);
        } else {
            waitressDestX = dest.x;
            waitressDestY = dest.y;
        }

        Vector32 foodExactPoint = this.position;
        // For modifyFood the target point stays the station position. For other actions it is the
        // touched slot's bone, or the position of the food in that slot.
        if ("modifyFood".equals(containerInfo.tapAction) == false) {
            if (slot != null) {
                foodExactPoint = new Vector32(slot.anchorBone.getWorldX(), slot.anchorBone.getWorldY());
                if (slot.hasCustomer()) {
                    foodExactPoint.copyFrom(slot.customer.position);
                }
            }

            if (slot != null && containerInfo.useSlotXForWaitress) {
                waitressDestX = slot.anchorBone.getWorldX();
            }
        }

        // Station offsets are added last, after any slot-based X override.
        waitressDestX += containerInfo.waitressOffsetX;
        waitressDestY += containerInfo.waitressOffsetY;

        GameplayView.getLevel().queueItemCatch(waitressDestX, waitressDestY, this, true, foodExactPoint.x, foodExactPoint.y, x, y);

        // The click animation plays once; animationStateComplete then returns to the idle
        // animation.
        if (containerInfo.clickAnimation != null) {
            animation.select(actionAnimIndex, true, 1);
        }

        clearGlow();
    }

    public final void clearGlow() {
        // The counter goes down only for a glow that was visible, which keeps readyFoodCount in
        // step with checkReadyFood.
        if (glowVfx != null) {
            if (glowVisible == true) {
                glowVfx.setRemove(true);
                glowVfx = null;

                readyFoodCount--;
            }
        }

        // A child's click also removes the parent's visible glow, but readyFoodCount is not
        // changed for it.
        if (parentContainer != null) {
            parentContainer.removeGlowVfx();
        }

    }

    public final void removeGlowVfx() {
        if (glowVfx != null) {
            if (glowVisible == true) {
                glowVfx.setRemove(true);
                glowVfx = null;
            }
        }
    }

    /**
     * Returns null when no active slot holds food that is not cooking, so the parent's onClick
     * passes no click to the child.
     */
    public final LevelLockPanel getFreeSlotAt(final int index) {

        // Prefer the slot at "index" if it holds food that is not cooking
        if(slots.size()>index) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(index);
            if (slot.active == true && slot.customer != null && slot.customer.isCooking() == false) {
                return slot;
            }
        }
        // Otherwise any slot holding food that is not cooking
        for(int i=0;i<slots.size();i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);
            if (slot.active == true && slot.customer != null && slot.customer.isCooking() == false) {
                return slot;
            }
        }
        return null;
    }

    /**
     * First active slot without food, in slot order, or null when all are taken or locked.
     */
    public LevelLockPanel getFirstEmptySlot() {
        for (int i = 0; i < slots.size(); i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);
            if (slot.active && slot.customer == null) {
                return slot;
            }
        }
        return null;
    }

    public final LevelLockPanel findEmptySlotForFood(final String foodName) {
        // Any food fits any free slot, so the food name is not used.
        return getFirstEmptySlot();
    }

    public final LevelLockPanel findEmptySlotInChildren(final String foodName) {
        // Children are searched in the order they were linked, so earlier children fill first.
        // Needs childContainers to be non-null.
        for (int i = 0; i < childContainers.size(); i++) {
            final LevelLockPanel slot = ((FoodContainer) childContainers.get(i)).findEmptySlotForFood(foodName);
            if (slot != null && !slot.hasCustomer()) {
                return slot;
            }
        }
        return null;
    }

    public final LevelLockPanel findSlotAt(final float markerX, final float markerY) {

        // 1) A slot whose food was touched
        for (int i = 0; i < slots.size(); i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);
            if (slot.hasCustomer() == true && slot.customer.collision.isInside(markerX, markerY))
            {
                return slot;
            }
        }

        // 2) Otherwise the slot nearest to the touch
        LevelLockPanel nearest = null;
        // 99999 is the starting distance, so a slot counts only if it is nearer than that. With no
        // slots the result is null.
        float dist = 99999;

        for (int i = 0; i < slots.size(); i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);

            final float slotDist = GameUtils.distance(markerX, markerY, slot.anchorBone.getWorldX(), slot.anchorBone.getWorldY());

            if (slotDist < dist) {
                nearest = slot;
                dist = slotDist;
            }
        }

        return nearest;
    }

    /**
     * First slot for which hasCustomerForLevel is true, or null.
     */
    public final LevelLockPanel findHoveredSlot() {
        for (int i = 0; i < slots.size(); i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);
            if (slot.hasCustomerForLevel() == true) {
                return slot;
            }
        }
        return null;
    }

    /**
     * First slot for which canUnlockNow is true, or null.
     */
    public final LevelLockPanel findPressedSlot()
    {
        for (int i = 0; i < slots.size(); i++) {
            final LevelLockPanel slot = (LevelLockPanel) slots.get(i);
            if (slot.canUnlockNow() == true) {
                return slot;
            }
        }
        return null;
    }

    public final boolean tryAddFoodFromCatalog(final float x, final float y) {

        final PlayerEntity player = GameplayView.getLevel();

        // If the touched slot is not the one reported by hasCustomerForLevel, the food goes to
        // that slot instead when there is one.
        LevelLockPanel slot = findSlotAt(x, y);

        if (slot != null && slot.hasCustomerForLevel() == false) {
            final LevelLockPanel hoveredSlot = findHoveredSlot();
            if (hoveredSlot != null) {
                slot = hoveredSlot;
            }
        }

        boolean accepted = false;

        // The first lane food that accepts this station as its next stage is taken from the player
        // and placed in the slot; the right lane is searched only if the left lane has none.
        if (slot != null && slot.active && slot.hasCustomer() == false) {
            // First the left lane, then the right lane as fall back
            final ObjectArrayList lowLaneFoodItems = player.leftLane.getChildren();
            for (int w = 0; w < lowLaneFoodItems.size(); w++) {

                final FoodOrder items = (FoodOrder) lowLaneFoodItems.get(w);
                if (items.canAcceptStage(containerName) == true) {
                    player.dropItem(items);
                    attachFoodToSlot(items, slot, placementState);
                    accepted = true;
                    break;
                }
            }

            if (!accepted)
            {
                final ObjectArrayList highLaneFoodItems = player.rightLane.getChildren();
                for (int w = 0; w < highLaneFoodItems.size(); w++) {

                    final FoodOrder items = (FoodOrder) highLaneFoodItems.get(w);
                    if (items.canAcceptStage(containerName) == true) {
                        player.dropItem(items);
                        attachFoodToSlot(items, slot, placementState);
                        accepted = true;
                        break;
                    }
                }
            }
        }

        // The waiting slot is also offered food from both lanes
        final LevelLockPanel hoveredSlot = findHoveredSlot();
        if (hoveredSlot != null && hoveredSlot.active && hoveredSlot.hasCustomer() == false) {
            final ObjectArrayList lowLaneFoodItems = player.leftLane.getChildren();
            for (int w = 0; w < lowLaneFoodItems.size(); w++) {

                final FoodOrder items = (FoodOrder) lowLaneFoodItems.get(w);
                if (items.canAcceptStage(containerName) == true) {
                    player.dropItem(items);
                    attachFoodToSlot(items, hoveredSlot, placementState);
                    return true;
                }
            }

            final ObjectArrayList highLaneFoodItems = player.rightLane.getChildren();
            for (int w = 0; w < highLaneFoodItems.size(); w++) {

                final FoodOrder items = (FoodOrder) highLaneFoodItems.get(w);
                if (items.canAcceptStage(containerName) == true) {
                    player.dropItem(items);
                    attachFoodToSlot(items, hoveredSlot, placementState);
                    return true;
                }
            }
        }
        return accepted;
    }

    // Called when the container is clicked to throw away ready food
    public final boolean tryCollectFood(final float x, final float y) {
        // removeFood runs only if canServeNow is true after slot.tick; otherwise the click goes on
        // to the waitress logic in onClick.
        final LevelLockPanel slot = findSlotAt(x, y);
        if (slot != null && slot.customer != null && slot.customer.isReady() == true) {
            slot.tick();
            if (slot.canServeNow()) {
                removeFood(slot);
                return true;
            }
        }
        return false;
    }

    public final boolean tryPickUpFood(final float x, final float y) {

        final PlayerEntity level = GameplayView.getLevel();
        // Returns false at once when the lanes hold no items, so food is only handed back while a
        // lane already has items.
        if (level.hasItemsInLanes() == false) {
            return false;
        }
        LevelLockPanel slot = findSlotAt(x, y);
        // If the touched slot cannot be unlocked now, the first slot that can is used instead.
        if (slot != null && slot.canUnlockNow() == false) {
            final LevelLockPanel pressedSlot = findPressedSlot();
            if (pressedSlot != null) {
                slot = pressedSlot;
            }
        }

        if (slot != null) {
            final FoodOrder slotCustomer = slot.customer;

            if (slotCustomer != null) {
                // Food that is neither cooking nor ready goes back to a lane in its "hand" look
                // and its timers are disposed.
                if (slotCustomer.isCooking() == false && slotCustomer.isReady() == false) {
                    slotCustomer.breakFromParent();

                    slotCustomer.setStageAnim("hand");

                    level.addItemToLane(slotCustomer);

                    slot.reset();
                    slotCustomer.disposeTimers();
                    return true;
                }
                // Ready food also goes back, in its "burned_hand" look. Cooking food stays in its
                // slot and the call returns false.
                if (slotCustomer.isReady() == true) {
                    slotCustomer.breakFromParent();

                    slotCustomer.setStageAnim("burned_hand");
                    level.addItemToLane(slotCustomer);

                    slot.reset();
                    return true;
                }
            }
        }
        return false;
    }

    public final void sendFoodToPlayerAtTouch() {
        tryPickUpFood(touchX, touchY);
    }

    public final void modifyFoodFromWorld() {

        final PlayerEntity playerEntity1 = GameplayView.getLevel();
        // Lane foods that accept this station's stage are gathered, left lane first, and that
        // order decides which one is chosen when nothing else decides.
        final ObjectArrayList baseFoods = new ObjectArrayList();

        final ObjectArrayList lowLaneFoodItems = playerEntity1.leftLane.getChildren();
        for (int i = 0; i < lowLaneFoodItems.size(); i++) {
            final FoodOrder items = (FoodOrder) lowLaneFoodItems.get(i);

            if (items.canAcceptStage(containerName) == true) {
                baseFoods.add(items);
            }
        }

        final ObjectArrayList highLaneFoodItems = playerEntity1.rightLane.getChildren();
        for (int i = 0; i < highLaneFoodItems.size(); i++) {
            final FoodOrder items = (FoodOrder) highLaneFoodItems.get(i);

            if (items.canAcceptStage(containerName) == true) {
                baseFoods.add(items);
            }
        }

        if (baseFoods.size() == 0) {
            return;
        }

        // Prefer a base food whose resulting stages match a registered food
        for (int i = 0; i < baseFoods.size(); i++) {
            final FoodOrder baseFood = (FoodOrder) baseFoods.get(i);

            final String baseFoodName = baseFood.recipe.name;
            // The map is used as a set: each key has value 1 and stands for one completed stage.
            final PropertyMap baseFoodStages = new PropertyMap();

            for (int j = 0; j < baseFood.stages.size(); j++) {
                baseFoodStages.put((String) baseFood.stages.get(j), 1);
            }
            // containerName equals containerInfo.itemId, so the stage tested here is the same one
            // added below.
            baseFoodStages.put(containerName, 1);       // Base food stages plus this container's stage

            for (int k = 0; k < FoodOrder.spareFoods.size(); k++) {

                final FoodOrder spareFood = (FoodOrder) FoodOrder.spareFoods.get(k);
                // The first base food whose stages plus this station match a spare food of the
                // same recipe gets the stage, and only that food is changed.
                if (baseFoodName.equals(spareFood.recipe.name) == true && GameUtils.keysMatch(baseFoodStages, spareFood.stages)) {
                    baseFood.addStage(containerInfo.itemId);
                    baseFood.refreshAnimation();

                    GameplayView.getLevel().resetAndRefresh();
                    return;
                }
            }
        }

        // If no spare food matches, the first gathered food gets the stage anyway.
        final FoodOrder anyItem = (FoodOrder) baseFoods.get(0);
        anyItem.addStage(containerInfo.itemId);
        anyItem.refreshAnimation();
        GameplayView.getLevel().resetAndRefresh();
    }

    /**
     * Configured stations in construction order; the searches in this class and the food generator
     * read this list.
     */
    public static ObjectArrayList containers;

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // "belongsTo" names child stations by their map names. Names not found, or objects that
        // are not FoodContainer, are skipped.
        final String belongs = (String) this.entityMapInfo.attributes.get("belongsTo");       // Names of the child containers

        if (belongs != null) {
            if (childContainers == null) {
                childContainers = new ObjectArrayList();
            }

            final String[] split = belongs.split(",");
            for (int i = 0; i < split.length; i++) {
                final String key = split[i];

                final GameEntity mapObject1 = (GameEntity) GameMap.namedEntities.get(key);
                if (mapObject1 instanceof FoodContainer) {
                    final FoodContainer mapObject = (FoodContainer) mapObject1;

                    mapObject.setParentContainer(this);
                    childContainers.add(mapObject);
                }
            }
        }

        // The list is sorted after each addition, so the final order does not depend on which
        // station is built first.
        if (foodId != null) {
            foodIdList.add(foodId);
            Collections.sort(foodIdList.items);
        }

        if (childContainers != null) {
            // Children that can still upgrade are set to the parent's level index. This differs
            // from upgradeTo, which moves each child up by only one level.
            for (int i = 0; i < childContainers.size(); i++) {   // Children take the parent's upgrade level
                final FoodContainer x = (FoodContainer) childContainers.get(i);
                if (x.canUpgrade()) {
                    x.upgradeTo(false, upgradeLevel);
                }
            }
        }
    }

    @Override
    public void animationEvent(final int eventId, final float value, final String eventName) {
    }

    @Override
    public void animationStateComplete(final int state) {
        // The end of the click animation returns the station to its idle animation, which then
        // plays without looping.
        if (state == actionAnimIndex) {
            animation.select(idleAnimIndex, false, -1);
        }
        // When the shake skeleton's idle state completes, the shake ends: rotation and scale reset
        // and the root bone goes back to its saved rest position.
        if (state == GameIds.idleState) {
            rotation = 0;
            hasWaitressBone = false;
            baseScale = 1;
            if (waitressBone != null) {
                waitressBone.setX(waitressBoneX);
                waitressBone.setY(waitressBoneY);
            }
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    public void playUpgradeVfx() {
        // With children, the effect is placed at the parent's X and the first child's Y, drawn
        // just above that child; otherwise it sits at the station and just above it.
        if (childContainers != null && childContainers.size() > 0) {
            final GameEntity child = (FoodContainer) childContainers.get(0);
            final GameEntity vfx = VFX.createVFX(VFX.FOOD_UPGRADE, this.position.x, child.position.y, false, 1, null);
            if (vfx != null) {
                vfx.setScale(1.5f);
                vfx.baseDrawOrder = child.baseDrawOrder + 1;
            }
        } else {
            final GameEntity vfx = VFX.createVFX(VFX.FOOD_UPGRADE, position.x, position.y, false, 1, null);
            if (vfx != null) {
                vfx.setScale(1.5f);
                vfx.baseDrawOrder = baseDrawOrder + 1;
            }
        }
    }

}
