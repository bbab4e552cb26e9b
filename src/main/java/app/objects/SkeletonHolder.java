/*
 * Loads a Spine skeleton and its texture atlas from a folder, then scans every animation's event
 * timelines. Each recognised event becomes a SpineEventData stored in eventDataMap under a numeric
 * id, and that id is written back into the event's float value. loadSkeleton is the entry point
 * used by the loading constructors: it times the atlas and skeleton reads, parses events and
 * records the path. prefixAnimationNames can then rename animations in skeletonData by inserting a
 * prefix, and it is the only place that sets loaded. animationFlags groups the sound ids of
 * repeating sound events by the flag named in their data.
 */
package app.objects;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.shop.LoadTimer;
import autocomplete.DebugManager;
import autocomplete.GameLogger;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;

import java.util.Comparator;

public class SkeletonHolder {

    public static long loadTime;
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public PropertyMap eventDataMap;
    public PropertyMap animationFlags;
    /**
     * Ends in "skeleton" rather than in the folder name, because loadSkeleton stores the path
     * after appending that name; toString returns it.
     */
    public String skeletonPath;
    /**
     * Set only by prefixAnimationNames, never by loading.
     */
    public boolean loaded;

    public boolean initialized = false;

    /**
     * Reads the binary .skel file with event parsing switched on.
     */
    public SkeletonHolder(String path, float scale) {
        loadSkeleton(path, scale, false, true);
    }

    public void prefixAnimationNames(ObjectArrayList<String> deletedNames, ObjectArrayList<String> animationNames, ObjectArrayList<String> reversePrefixNames, String prefix) {
        // Works on a copy, so removals in the first pass only exclude animations from renaming;
        // they stay in skeletonData under their old names. A deleted name also removes the
        // animation named after it with "_idle" replaced by "_enter", so "walk_idle" drops both
        // "walk_idle" and "walk_enter".
        Array<Animation> animations = new Array<Animation>(skeletonData.getAnimations());


        Array.ArrayIterator<Animation> iterator = animations.iterator();

        while (iterator.hasNext()) {
            Animation animation = iterator.next();
            String animationName = animation.getName();
            for (int i = 0; i < deletedNames.size(); ++i) {
                String deletedName = deletedNames.get(i);
                String enterName = deletedName.replace("_idle", "_enter");
                if (animationName.equals(deletedName) || animationName.equals(enterName)) {
                    iterator.remove();
                    break;
                }
            }
        }

        // shorter names first
        animationNames.sort(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // The sort reorders the caller's animationNames list in place.
                if (lhs.length() > rhs.length()) {
                    return 1;
                } else if (lhs.length() < rhs.length()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // Each name from animationNames found inside the animation name gets the prefix, unless
        // the prefixed form is already present; replace changes every occurrence. Going shortest
        // first stops double prefixing. With prefix "p_" and names "idle" and "idle2",
        // "idle2_loop" becomes "p_idle2_loop" on "idle", and "idle2" is then skipped because
        // "p_idle2" is present.
        iterator = animations.iterator();

        while (iterator.hasNext()) {
            Animation animation = iterator.next();
            String animationName = animation.getName();
            for (int i = 0; i < animationNames.size(); ++i) {
                String animName = animationNames.get(i);
                if (animationName.contains(animName) && !animationName.contains(prefix + animName)) {
                    boolean reverse = true;
                    // Skips the rename when the name, as already modified, contains any
                    // reversePrefixNames entry other than the name being applied.
                    for (int j = 0; j < reversePrefixNames.size(); ++j) {
                        String revName = reversePrefixNames.get(j);
                        if (animationName.contains(revName) && !revName.equals(animName)) {
                            reverse = false;
                            break;
                        }
                    }
                    if (reverse) {
                        animationName = animationName.replace(animName, prefix + animName);
                    }
                }
            }

            // The entry is found by identity and replaced with a new Animation that carries the
            // new name with the old timelines and duration, even when the name did not change.
            skeletonData.getAnimations().set(skeletonData.getAnimations().indexOf(animation, true), new Animation(animationName, animation.getTimelines(), animation.getDuration()));
        }

        loaded = true;

    }

    public void dispose() {
        // Only the atlas is disposed. skeletonData is just dropped, and eventDataMap and
        // animationFlags are left as they are.
        if (atlas != null) atlas.dispose();

        atlas = null;
        skeletonData = null;
    }

    public final void loadSkeleton(String skelPath, float scale, boolean isFileJson, boolean parseEvents) {
        LoadTimer.spineTimer.mark();
        // A folder "chars/hero" becomes "chars/hero/skeleton", and the ".atlas" and the ".skel" or
        // ".json" files are read from that base.
        if (!skelPath.endsWith("/")) {
            skelPath += "/";
        }
        // A zero scale is only logged at level 1, and loading continues with it.
        if (scale == 0) {
            GameLogger.logAtLevel("Scale is 0 for skeleton :" + skelPath, 1);
        }
        skelPath += "skeleton";
        long atlasTime = 0, skelTime = 0;

        // Both timings are wall-clock milliseconds and are logged together as "atlas-skeleton"
        // once the skeleton is read.
        atlasTime = PlatformService2.getTimeMillis();
        atlas = Bitmap.loadTextureAtlas(skelPath + ".atlas");
        atlasTime = PlatformService2.getTimeMillis() - atlasTime;


        if (skelPath.contains("GameObjects")) {
            Bitmap.resetPacking();
        }

        skelTime = PlatformService2.getTimeMillis();

        if (isFileJson) {
            SkeletonJson skeletonLoader = new SkeletonJson(atlas);
            skeletonLoader.setScale(scale);

            // When ensureBundleReady returns true, the method returns here. skeletonData keeps its
            // previous value, and event parsing and setPath are skipped.
            if (BundleManager.ensureBundleReady(skelPath + ".json")) return;
            skeletonData = skeletonLoader.readSkeletonData(BundleManager.getBundleFile(skelPath + ".json"));
        } else {
            SkeletonBinary skeletonLoader = new SkeletonBinary(atlas);
            skeletonLoader.setScale(scale);

            if (BundleManager.ensureBundleReady(skelPath + ".skel")) return;
            skeletonData = skeletonLoader.readSkeletonData(BundleManager.getBundleFile(skelPath + ".skel"));
            if (skelPath.toLowerCase().contains("vfx") ||
                    skelPath.toLowerCase().contains("metaMap".toLowerCase()) ||
                    skelPath.toLowerCase().contains("levelSelectMeta".toLowerCase()) ||
                    // food skeletons
                    skelPath.toLowerCase().contains("Food/container_skeleton") ||
                    skelPath.toLowerCase().contains("Food/burger") ||
                    skelPath.toLowerCase().contains("Food/cakeLevel") ||
                    skelPath.toLowerCase().contains("Food/cakeLevelContainer_skeleton") ||
                    skelPath.toLowerCase().contains("Food/chickenLevel") ||
                    skelPath.toLowerCase().contains("Food/chickenLevelContainer_skeleton") ||
                    skelPath.toLowerCase().contains("Food/donut") ||
                    skelPath.toLowerCase().contains("Food/donutContainer_skeleton") ||
                    skelPath.toLowerCase().contains("Food/drinkPlate") ||
                    skelPath.toLowerCase().contains("Food/iceCream") ||
                    skelPath.toLowerCase().contains("Food/iceCreamContainer_skeleton") ||
                    skelPath.toLowerCase().contains("Food/juice") ||
                    skelPath.toLowerCase().contains("Food/juiceContainer_skeleton") ||
                    skelPath.toLowerCase().contains("Food/pastaLevel") ||
                    skelPath.toLowerCase().contains("Food/pastaLevelContainer_skeleton") ||
                    skelPath.toLowerCase().contains("Food/seaFoodLevel") ||
                    skelPath.toLowerCase().contains("Food/seaFoodLevelContainer_skeleton") ||
                    skelPath.toLowerCase().contains("story") ||
                    skelPath.toLowerCase().contains("semibosses/crawlerboss") ||
                    skelPath.toLowerCase().contains("zodiacboss")
                    || skelPath.toLowerCase().contains("HUD/wave")) {
                // The fork ran its own post-load step on this skeleton data; it has no
                // counterpart in spine-libgdx 3.5.51.1.
            }
        }
        skelTime = PlatformService2.getTimeMillis() - skelTime;
        LoadTimer.spineTimer.logStep("skel: " + skelPath + " " + atlasTime + "-" + skelTime);
        parseEvents(skelPath, parseEvents);
        setPath(skelPath);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Rebuilds both maps from scratch on each call; skeletonData must already be non-null.
     */
    public final void parseEvents(String skeletonPath, boolean checkEvents) {
        animationFlags = new PropertyMap();
        eventDataMap = new PropertyMap();
        // Both start with no rows; a row is added for each repeating sound event whose flag
        // resolves to 1 or 2.
        int[][] stopPlayingAnim = new int[][]{};
        int[][] continueIdleAnim = new int[][]{};

        Array<Animation> allAnimations = skeletonData.getAnimations();
        // each handled event gets its own id, starting at 2000
        float eventId = 2000;
        // Ids from 2000 upward can never equal the 555, 556 or 620 markers, so an event whose
        // float was already rewritten is not taken again for a sound, stop-sound or slow-motion
        // event.
        for (int i = 0; i < allAnimations.size; ++i) {
            Animation animation = allAnimations.get(i);
            Array<Animation.Timeline> allTimelines = animation.getTimelines();
            for (int j = 0; j < allTimelines.size; ++j) {
                if (allTimelines.get(j) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline eventTimeline = ((Animation.EventTimeline) allTimelines.get(j));

                    for (int k = 0; k < eventTimeline.getEvents().length; ++k) {
                        Event event = eventTimeline.getEvents()[k];
                        // The checks run in this order, so an event matching several markers takes
                        // the first branch. The 555 and 556 sound markers are honoured only when
                        // checkEvents is true, while the particle and slow-motion markers are
                        // always checked. Particle events are keyed on the event's int and the
                        // others on its float.
                        if (checkEvents && event.getFloat() == 555.0F) {
                            // sound event
                            String strData = event.getString().trim();
                            String[] soundStr = GameUtils.splitByDelimiter(strData, "|");
                            SpineEventData eventData = SpineEventData.createSound(soundStr, skeletonPath, animation);
                            // A null result skips the event without consuming an id, the same as
                            // an unmatched event.
                            if (eventData == null) continue;

                            if (eventData.repeat == -1) {
                                // Reads the third '|' field, so a repeating sound event needs at
                                // least three fields or the indexing throws. Flag 1 adds a row to
                                // stopPlayingAnim, flag 2 adds one to continueIdleAnim, and any
                                // other flag adds no row.
                                int flagType = parseFlagType(soundStr[2].trim());

                                if (flagType == 1) {
                                    stopPlayingAnim = GameUtils.growIntMatrix(stopPlayingAnim, 1);
                                    stopPlayingAnim[stopPlayingAnim.length - 1] = eventData.soundIds;
                                } else if (flagType == 2) {
                                    continueIdleAnim = GameUtils.growIntMatrix(continueIdleAnim, 1);
                                    continueIdleAnim[continueIdleAnim.length - 1] = eventData.soundIds;
                                }
                            }
                            // Writing the id into the event's float is what ties the event to this
                            // entry in eventDataMap.
                            eventDataMap.put(eventId, eventData);
                            event.setFloat(eventId);
                        } else if (checkEvents && event.getFloat() == 556.0F) {
                            // stop sound event
                            String strData = event.getString().trim();
                            SpineEventData eventData = SpineEventData.createStopSound(strData);
                            if (eventData == null) continue;

                            eventDataMap.put(eventId, eventData);
                            event.setFloat(eventId);
                        } else if (event.getInt() == 6000) {
                            String name = event.getString().trim();

                            DebugManager.logInfo("parsing: particle start event: " + name + ", anim: " + animation + ", path: " + skeletonPath);

                            String[] vfxParam = GameUtils.splitString(name, ",");

                            SpineEventData eventData = SpineEventData.createVfx(vfxParam, skeletonPath, animation, skeletonData.getName());

                            if (eventData == null) continue;

                            eventDataMap.put(eventId, eventData);
                            event.setFloat(eventId);
                        } else if (event.getInt() == 6001) {
                            // particle stop event
                            String stopStr = event.getString().trim();
                            String[] param = GameUtils.splitString(stopStr, ",");
                            SpineEventData eventData = SpineEventData.createStopVfx(param);
                            if (eventData == null) continue;

                            eventDataMap.put(eventId, eventData);
                            event.setFloat(eventId);
                        } else if (event.getFloat() == 620.0F) {
                            // slow motion event
                            String strData = event.getString().trim();
                            String[] soundStr = GameUtils.splitString(strData, "-");
                            SpineEventData eventData = SpineEventData.createSlowMotion(soundStr);
                            if (eventData == null) continue;

                            eventDataMap.put(eventId, eventData);
                            event.setFloat(eventId);
                        } else {
                            continue;
                        }
                        // Reached only after an entry is stored, so ids stay consecutive: the
                        // first three handled events get 2000, 2001 and 2002.
                        eventId = eventId + 1;
                    }
                }
            }

        }

        // Keys 1 and 2 match the values parseFlagType returns.
        animationFlags.put(1, stopPlayingAnim);
        animationFlags.put(2, continueIdleAnim);


    }

    public final int parseFlagType(String flagName) {

        // An exact, case-sensitive match; any other name gives -1.
        if (flagName.equals("stopOnAnimChange")) {
            return 1;
        } else if (flagName.equals("continuePlaying")) {
            return 2;
        }
        return -1;
    }

    public void setPath(String skeletonPath) {

        this.skeletonPath = skeletonPath;
    }

    @Override
    public String toString() {
        return skeletonPath;
    }

    public SkeletonHolder(String path, float scale, boolean isFileJson, boolean parseEvents) {
        loadSkeleton(path, scale, isFileJson, parseEvents);
    }

    /**
     * Loads nothing; atlas, skeletonData and both maps stay null until loadSkeleton is called.
     */
    public SkeletonHolder() {
    }

}
