/*
 * Holds one container's settings read from a JSON entry. Global flags and names sit in plain
 * fields, and each per-level value sits in an array indexed by level minus one. The copy
 * constructor copies every array so that a copy's per-level data can change without touching the
 * source. It does not copy label. Equality and hashing use itemId alone, so a copy equals its
 * source. preload adds the skeleton names this container needs to a caller's list.
 */
package food;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;

public class ContainerInfo {

    public boolean wobble;
    public String idleAnimation;
    public String clickAnimation;
    public String tapAction;
    public String createFoodAction;
    /**
     * Filled by splitting a comma-separated string, e.g. "a,b" becomes ["a","b"]; null when "info"
     * has no "totalBones".
     */
    public String[] totalBones;
    /**
     * Number of entries under "levels"; every per-level array built by the JSON constructor has
     * exactly this length.
     */
    public int levelCount;
    /**
     * Parsed from a string per level; 0 for a level that has no "slots".
     */
    public int[] slots;
    public String[] bones;
    public int[] animationIds;
    public String[] animations;
    /**
     * -1 for a level with no "makingAnimation", with null in the matching makingAnimations entry.
     */
    public int[] makingAnimationIds;
    public String[] makingAnimations;
    /**
     * 0 for a level that gives no cooking or burning time.
     */
    public float[] cookingTimes;
    public float[] burningTimes;
    public String path, itemId;
    public String[] timerBones;
    public String[] readyBones;
    public String[] drawOrderSlots;
    public float scale;
    public float glowVfxScale;
    public boolean autoFill;
    public boolean showInQuickShop;
    public boolean useSlotXForWaitress;
    public boolean showUnlockVfx;
    public boolean hideInUpgrade; // implicitly true for plates
    public float waitressOffsetX;
    public float waitressOffsetY;
    public String cookingSound;
    /**
     * Zero-based: a JSON "startUpgradeAt" of 3 is stored as 2, and a missing value gives 0.
     */
    public int startUpgradeLevel;

    /**
     * label is left null here, so a copy must have its label set separately if one is needed.
     */
    public ContainerInfo(ContainerInfo info) {
        wobble = info.wobble;
        clickAnimation = info.clickAnimation;
        idleAnimation = info.idleAnimation;
        path = info.path;
        tapAction = info.tapAction;
        createFoodAction = info.createFoodAction;
        levelCount = info.levelCount;
        if (info.slots != null) slots = Arrays.copyOf(info.slots, info.slots.length);
        if (info.bones != null) bones = Arrays.copyOf(info.bones, info.bones.length);
        if (info.timerBones != null) timerBones = Arrays.copyOf(info.timerBones, info.timerBones.length);
        if (info.readyBones != null) readyBones = Arrays.copyOf(info.readyBones, info.readyBones.length);
        if (info.animationIds != null) animationIds = Arrays.copyOf(info.animationIds, info.animationIds.length);
        if (info.animations != null) animations = Arrays.copyOf(info.animations, info.animations.length);
        itemId = info.itemId;
        if (info.cookingTimes != null) cookingTimes = Arrays.copyOf(info.cookingTimes, info.cookingTimes.length);
        if (info.burningTimes != null) burningTimes = Arrays.copyOf(info.burningTimes, info.burningTimes.length);
        if (info.totalBones != null) totalBones = Arrays.copyOf(info.totalBones, info.totalBones.length);
        if (info.drawOrderSlots != null) drawOrderSlots = Arrays.copyOf(info.drawOrderSlots, info.drawOrderSlots.length);
        scale = info.scale;
        autoFill = info.autoFill;
        glowVfxScale = info.glowVfxScale;
        startUpgradeLevel = info.startUpgradeLevel;
        if (info.makingAnimationIds != null) makingAnimationIds = Arrays.copyOf(info.makingAnimationIds, info.makingAnimationIds.length);
        if (info.makingAnimations != null) makingAnimations = Arrays.copyOf(info.makingAnimations, info.makingAnimations.length);
        showInQuickShop = info.showInQuickShop;
        cookingSound = info.cookingSound;
        waitressOffsetX = info.waitressOffsetX;
        waitressOffsetY = info.waitressOffsetY;
        useSlotXForWaitress = info.useSlotXForWaitress;
        hideInUpgrade = info.hideInUpgrade;
        showUnlockVfx = info.showUnlockVfx;
    }

    /**
     * Appends to the list without clearing it. Null names are skipped, but a name shared by
     * several levels is added once for each of them.
     */
    public void preload(ObjectArrayList<String> skeletonsToLoad) {
        if (idleAnimation != null) skeletonsToLoad.add(idleAnimation);
        if (clickAnimation != null) skeletonsToLoad.add(clickAnimation);
        for (int i = 0; animations != null && i < animations.length; i++) {
            String anim = animations[i];
            if (anim != null) skeletonsToLoad.add(anim);
        }
        for (int i = 0; makingAnimations != null && i < makingAnimations.length; i++) {
            String anim = makingAnimations[i];
            if (anim != null) skeletonsToLoad.add(anim);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Both equals and hashCode call methods on itemId, so they require itemId to be set.
        if (obj instanceof ContainerInfo) {
            ContainerInfo other = (ContainerInfo) obj;
            return itemId.equals(other.itemId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return itemId.hashCode();
    }

    @Override
    public String toString() {
        return "ContainerInfo{" +
                "itemID='" + itemId + '\'' +
                '}';
    }

    /**
     * The JSON entry's key becomes itemId. The "info" child is read without a null check, so every
     * entry must have one. Keys that are absent keep the defaults set below.
     */
    public ContainerInfo(JsonValue containerJSON) {
        itemId = containerJSON.name();
        hideInUpgrade = containerJSON.getBoolean("hideInUpgradeScreen", false);
        // The check ignores case, so an id such as "bigPlate" is hidden whatever the JSON flag
        // says.
        if (itemId.toLowerCase().contains("plate")) hideInUpgrade = true;

        JsonValue totalBonesJSON = containerJSON.get("info").get("totalBones");
        if (totalBonesJSON != null) totalBones = totalBonesJSON.asString().split(",");

        if (containerJSON.get("info").get("path") != null)
            path = containerJSON.get("info").get("path").asString();
        if (containerJSON.get("info").get("startUpgradeAt") != null)
            startUpgradeLevel = containerJSON.get("info").get("startUpgradeAt").asInt() - 1;
        else startUpgradeLevel = 0;

        if (containerJSON.get("idleAnim") != null)
            idleAnimation = containerJSON.get("idleAnim").asString();

        if (containerJSON.get("clickAnim") != null)
            clickAnimation = containerJSON.get("clickAnim").asString();

        if (containerJSON.get("autoFill") != null)
            autoFill = containerJSON.get("autoFill").asBoolean();
        else autoFill = false;

        if (containerJSON.get("useSlotXForWaitressDestination") != null)
            useSlotXForWaitress = containerJSON.get("useSlotXForWaitressDestination").asBoolean();
        else useSlotXForWaitress = false;

        if (containerJSON.get("showInQuickShop") != null)
            showInQuickShop = containerJSON.get("showInQuickShop").asBoolean();
        else showInQuickShop = false;

        if (containerJSON.get("waitressDestinationOffsetY") != null)
            waitressOffsetY = containerJSON.get("waitressDestinationOffsetY").asFloat();
        else waitressOffsetY = 0.0f;

        if (containerJSON.get("waitressDestinationOffsetX") != null)
            waitressOffsetX = containerJSON.get("waitressDestinationOffsetX").asFloat();
        else waitressOffsetX = 0.0f;

        // Scale and glow scale default to 1 and wobble defaults to true, so these are set before
        // the optional override. Other flags default to false.
        scale = 1.0f;
        if (containerJSON.get("scale") != null)
            scale = containerJSON.get("scale").asFloat();

        glowVfxScale = 1.0f;
        if (containerJSON.get("glowVFXScale") != null)
            glowVfxScale = containerJSON.get("glowVFXScale").asFloat();

        showUnlockVfx = false;
        if (containerJSON.get("showUnlockVFX") != null)
            showUnlockVfx = containerJSON.get("showUnlockVFX").asBoolean();

        cookingSound = null;
        if (containerJSON.get("cookingSound") != null)
            cookingSound = containerJSON.get("cookingSound").asString();

        wobble = true;
        if (containerJSON.get("wobble") != null)
            wobble = containerJSON.get("wobble").asBoolean();


        // Only the first child of tapAction is looked at, and its name, not its value, picks the
        // action. The checks run in turn, so a later match overwrites an earlier one.
        // createFoodAction keeps the child's value only for createFood, and tapAction stays null
        // when nothing matches.
        JsonValue tapActionJSON = containerJSON.get("info").get("tapAction");
        if (tapActionJSON != null) {
            JsonValue actionJSON = tapActionJSON.get(0);
            if (actionJSON.name.contains("createFood")) {
                createFoodAction = actionJSON.asString();
                tapAction = "createFood";
            }
            if (actionJSON.name.contains("sendFoodToPlayer")) {
                tapAction = "sendFoodToPlayer";
            }
            if (actionJSON.name.contains("cook")) {
                tapAction = "cook";
            }
            if (actionJSON.name.contains("modifyFood")) {
                tapAction = "modifyFood";
            }
        }

        // Levels are looked up by the keys "1" to "n", not by position. The keys must therefore
        // run from 1 with no gaps, or levelData is null and the next access fails.
        JsonValue levelCalls = containerJSON.get("levels");
        if (levelCalls != null) {
            levelCount = levelCalls.size;
            slots = new int[levelCount];
            bones = new String[levelCount];
            timerBones = new String[levelCount];
            readyBones = new String[levelCount];
            animationIds = new int[levelCount];
            animations = new String[levelCount];

            makingAnimationIds = new int[levelCount];
            makingAnimations = new String[levelCount];

            cookingTimes = new float[levelCount];
            burningTimes = new float[levelCount];

            drawOrderSlots = new String[levelCount];

            for (int i = 0; i < levelCount; i++) {
                JsonValue levelData = levelCalls.get("" + (i + 1));
                JsonValue slotData = levelData.get("slots");
                if (slotData != null) slots[i] = Integer.parseInt(slotData.asString());

                if (levelData.get("bones") != null) bones[i] = levelData.get("bones").asString();

                // "animation" is read without a check, so every level must supply it. Its hash is
                // stored next to the name so callers can match animation ids.
                animationIds[i] = PlatformService2.hashString(levelData.get("animation").asString());
                animations[i] = levelData.get("animation").asString();

                if (levelData.get("makingAnimation") != null) {
                    makingAnimations[i] = levelData.get("makingAnimation").asString();
                    makingAnimationIds[i] = PlatformService2.hashString(makingAnimations[i]);
                } else {
                    makingAnimations[i] = null;
                    makingAnimationIds[i] = -1;
                }


                JsonValue cookingTime = levelData.get("cookingTime");
                // Time values are read as strings and then parsed, so a non-numeric string throws
                // NumberFormatException.
                if (cookingTime != null) cookingTimes[i] = Float.parseFloat(cookingTime.asString());

                JsonValue timerBonesJ = levelData.get("timerBones");
                if (timerBonesJ != null) timerBones[i] = timerBonesJ.asString();

                JsonValue readyBonesJ = levelData.get("readyBones");
                if (readyBonesJ != null) readyBones[i] = readyBonesJ.asString();

                JsonValue burningTime = levelData.get("burningTime");
                if (burningTime != null) burningTimes[i] = Float.parseFloat(burningTime.asString());

                JsonValue drawOrderValue = levelData.get("drawOrderSlot");
                if (drawOrderValue != null) drawOrderSlots[i] = drawOrderValue.asString();

            }
        }
    }

    /**
     * The restaurant id prefix of a remapped copy (set by GameDataLoader), stripped from item ids
     * to get attachment names. Null for base entries.
     */
    public String label;
}
