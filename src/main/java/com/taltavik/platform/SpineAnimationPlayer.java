/*
 * Drives one Spine skeleton for a game owner: setAnimation picks an animation by hashed index and
 * loop count, and each update or updateWithFrameSkip call steps the AnimationState by one fixed
 * frame, applies it to the skeleton, then tells the owner when a finite loop count has finished. A
 * listener on the AnimationState sends Spine events to onEvent and completions to onAnimationLoop.
 * onEvent handles effect, floating-text, sound and slow-motion commands from the holder's maps and
 * passes the rest to the owner. Sound handles come back through onSoundPlayEvent into
 * playingSounds, which interruptions, stop commands and the periodic volume refresh read and
 * prune. The static draw helpers all funnel into renderSkeleton. After release or its aliases the
 * state and skeleton are null, so later calls that touch them fail.
 */
package com.taltavik.platform;

import app.screens.GameplayView;

import app.collections.SoundEffect;
import app.collections.SkeletonListener;
import app.collections.PropertyMap;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;

import app.objects.SkeletonHolder;

import app.camera.CameraController;

import autocomplete.DebugManager;
import autocomplete.StatsWindow;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.SharedFlags;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SoundPlayListener;
import com.taltavik.newgameproject.SoundManager;

public class SpineAnimationPlayer implements SoundPlayListener {

    public static boolean globalFlag;
    /**
     * Read during class initialisation, so GameGDX.instance must already hold its renderer when
     * this class is first used; each constructor reassigns it from the same source.
     */
    public static GameSkeletonRenderer skeletonRenderer = GameGDX.instance.skeletonRenderer;
    public TextureAtlas atlas;
    public boolean eventsEnabled;
    public ObjectArrayList listener;
    public boolean trackComplete;
    public boolean visible = false;
    public boolean paused = false;
    public SkeletonJson json;
    public Skeleton skeleton;
    public SkeletonListener owner;
    public GameEntity ownerEntity;
    public AnimationState state;
    public AnimationStateData stateData;
    /**
     * Hashed animation id set by setAnimation; onAnimationLoop compares completions against it,
     * and PlatformService2.getCachedString turns it back into text for messages.
     */
    public int animationIndex;
    public String skeletonPath;
    /**
     * Keyed by 1 to an int[][] of sound-id groups that handleAnimationInterrupted stops; while it
     * is null, sound events are skipped in onEvent.
     */
    public PropertyMap soundMap;
    /**
     * Maps an event's float value to its SpineEventData, which says whether to play sounds, stop
     * sounds or start slow motion.
     */
    public PropertyMap eventMap;
    /**
     * -1 means endless looping; any other value is the number of completions to wait for before
     * reporting.
     */
    public int loopCount;
    public int loopsPlayed;
    /**
     * Set inside the AnimationState callback and cleared by update, so the owner is told about
     * completion outside the library's own dispatch.
     */
    public boolean completionPending;
    public float timeScale;
    public int frameCounter;
    /**
     * Sound id to playback handle (Long); created only when the holder supplies a soundMap, so
     * every sound path checks it for null first.
     */
    public PropertyMap playingSounds;
    public boolean soundsEnabled = true;
    public String ownerName;
    public float speedScale;
    public SkeletonHolder skeletonHolder;
    public float volumeScale = 1.0f;
    public boolean updateSkeleton;
    public int volumeUpdateCounter = 0;
    /**
     * Base volume of each looped sound id before the owner's volume is applied, so
     * updateSoundVolumes can rescale it later.
     */
    private final PropertyMap loopVolumes = new PropertyMap(4);

    public SpineAnimationPlayer(SkeletonListener skeletonListener, TextureAtlas textureAtlas, SkeletonData skeletonData) {
        skeletonRenderer = GameGDX.instance.skeletonRenderer;
        this.atlas = textureAtlas;
        Skeleton skeleton = new Skeleton(skeletonData);
        this.skeleton = skeleton;
        // With Y flipped the skeleton draws the right way up in the renderer's coordinate system,
        // which the draw helpers depend on.
        skeleton.setFlipY(true);
        AnimationStateData animationStateData = new AnimationStateData(this.skeleton.getData());
        this.stateData = animationStateData;
        AnimationState animationState = new AnimationState(animationStateData);
        this.state = animationState;
        // Only event and complete are forwarded; start, interrupt, end and dispose are
        // deliberately empty, so track switches reach the owner only through
        // handleAnimationInterrupted.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void event(AnimationState.TrackEntry trackEntry, Event event) {
                SpineAnimationPlayer.this.onEvent(trackEntry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                // The second argument is never read by onAnimationLoop; completion is matched by
                // animation id alone.
                SpineAnimationPlayer.this.onAnimationLoop(SpineCompat.animationId(trackEntry.getAnimation()), -99);
            }

            @Override
            public void end(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry trackEntry) {
            }
        });
        this.timeScale = 1.0f;
        this.speedScale = 1.0f;
        // setOwner runs after state exists, so an owner that is a GameEntity is recorded as
        // ownerEntity before any event can fire.
        setOwner(skeletonListener);
        this.eventsEnabled = true;
        this.updateSkeleton = true;
    }

    public static void initialize() {
    }

    public static void drawSkeleton(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton) {
        renderSkeleton(polygonSpriteBatch, skeleton, Vector32.ZERO, false);
    }

    public static void drawSkeletonAt(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, Vector32 point) {
        renderSkeleton(polygonSpriteBatch, skeleton, point, false);
    }

    /**
     * Every static draw helper ends here; when SharedFlags.flagFour is set nothing is drawn at
     * all.
     */
    public static void renderSkeleton(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, Vector32 point, boolean flag) {
        if (SharedFlags.flagFour) {
            return;
        }
        skeletonRenderer.draw(polygonSpriteBatch, skeleton, point, flag);
    }

    public static void drawSkeletonWithFlag(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, boolean flag) {
        renderSkeleton(polygonSpriteBatch, skeleton, Vector32.ZERO, flag);
    }

    public void mixAnimationById(int animationId, int toAnimationId, float duration) {
        // Both ids are resolved against the skeleton's own data, so the mix applies only to this
        // skeleton's animations.
        Animation fromAnimation = SpineCompat.findAnimation(this.stateData.getSkeletonData(), animationId);
        Animation toAnimation = SpineCompat.findAnimation(this.stateData.getSkeletonData(), toAnimationId);
        this.stateData.setMix(fromAnimation, toAnimation, duration);
    }

    public void mixAnimation(Animation fromAnimation, Animation toAnimation, float duration) {
        this.stateData.setMix(fromAnimation, toAnimation, duration);
    }

    /**
     * A failed mix (such as a missing name) is printed rather than thrown.
     */
    public void mixAnimationByName(String fromName, String toName, float duration) {
        try {
            this.stateData.setMix(fromName, toName, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTime(float time) {
        // Only track 0 is used anywhere in this player, so it is the only track whose time can be
        // set.
        AnimationState.TrackEntry current = this.state.getCurrent(0);
        if (current == null) {
            throw new RuntimeException("Set animation needs to be called before setting time");
        }
        setTrackTime(time, current);
    }

    public final void setTrackTime(float time, AnimationState.TrackEntry track) {
        track.setTrackTime(time);
    }

    public void setTimeScale(float timeScale) {
        // The sign is dropped, so -2 becomes 2 and the setter can never make playback run
        // backward; speedScale is stored as given.
        this.timeScale = Math.abs(timeScale);
    }

    public final boolean handleSlowMotionEvent(float eventId) {
        PropertyMap propertyMap = this.eventMap;
        // An event value of 0 never matches, and only entries whose command is START_SLOW_MOTION
        // consume the event; the true result keeps onEvent from also forwarding it to the owner.
        if (propertyMap != null && eventId != 0.0f && propertyMap.containsKey(eventId)) {
            SpineEventData data = (SpineEventData) this.eventMap.get(eventId);
            if (data.command == SpineEventData.Command.START_SLOW_MOTION) {
                GameplayView.startSlowMotion(data.slowMoScale, data.slowMoDuration, data.slowMoFade);
                return true;
            }
        }
        return false;
    }

    public void stopAllSounds() {
        PropertyMap propertyMap = this.playingSounds;
        if (propertyMap == null) {
            return;
        }
        // Entries are removed through the iterator so the map can change while it is being walked;
        // ids with a null handle stay in the map.
        CursorIterator iterator = propertyMap.keys();
        while (iterator.hasNext()) {
            Integer num = (Integer) iterator.next();
            Long handle = (Long) this.playingSounds.get(num);
            if (handle != null) {
                SoundManager.setSoundTime(num, handle);
                iterator.remove();
            }
        }
    }

    /**
     * Skipped entirely while SharedFlags.flagThree is set; the world transform is computed before
     * advanceTime and applyState, so the bones it yields come from the pose applied on the
     * previous call.
     */
    public void update() {
        if (SharedFlags.flagThree) {
            return;
        }
        if (this.updateSkeleton) {
            this.skeleton.updateWorldTransform();
        }
        advanceTime();
        applyState();
        if (DebugManager.topLevelDebug) {
            StatsWindow.updateCount++;
            StatsWindow.recordUpdate(this.owner);
        }
        if (this.completionPending) {
            this.completionPending = false;
            SkeletonListener skeletonListener = this.owner;
            if (skeletonListener != null) {
                skeletonListener.animationStateCompleteOfSkeleton(this.animationIndex);
            }
        }
        // The counter reaches 31 on every 31st call, so sound volumes follow the owner's volume
        // about twice a second at 60 calls per second.
        int counter = this.volumeUpdateCounter + 1;
        this.volumeUpdateCounter = counter;
        if (counter > 30) {
            updateSoundVolumes();
            this.volumeUpdateCounter = 0;
        }
    }

    /**
     * Like update but always recomputes the world transform and ignores updateSkeleton and
     * SharedFlags.flagThree. With frameSkip 2, calls one and two only count and the third advances
     * a single 1/60 s step, so the animation runs at a third of its speed; with frameSkip 0 every
     * call advances.
     */
    public void updateWithFrameSkip(int frameSkip) {
        this.skeleton.updateWorldTransform();
        if (this.frameCounter < frameSkip) {
            this.frameCounter++;
            return;
        }
        this.frameCounter = 0;
        advanceTime();
        applyState();
        if (DebugManager.topLevelDebug) {
            StatsWindow.updateCount++;
            StatsWindow.recordUpdate(this.owner);
        }
        if (this.completionPending) {
            this.completionPending = false;
            SkeletonListener skeletonListener = this.owner;
            if (skeletonListener != null) {
                skeletonListener.animationStateCompleteOfSkeleton(this.animationIndex);
            }
        }
        int counter = this.volumeUpdateCounter + 1;
        this.volumeUpdateCounter = counter;
        if (counter > 30) {
            updateSoundVolumes();
            this.volumeUpdateCounter = 0;
        }
    }

    public void advanceTime() {
        // one frame at 60 fps, scaled by the time and speed factors
        this.state.update(this.timeScale * 0.016666668f * this.speedScale);
    }

    /**
     * Example with loops 3: setAnimation plays once without looping, the first and second
     * completions raise loopsPlayed to 1 and 2 and restart track 0, and the third sets
     * completionPending so the next update notifies the owner. The restart calls
     * state.setAnimation directly, so loopsPlayed is kept and no interruption is raised.
     */
    public void onAnimationLoop(int animationId, int trackIndex) {
        int loops = this.loopCount;
        if (loops == -1 || animationId != this.animationIndex) {
            return;
        }
        this.loopsPlayed++;
        if (this.loopsPlayed < loops) {
            this.state.setAnimation(0, SpineCompat.findAnimation(this.stateData.getSkeletonData(), this.animationIndex), false);
            return;
        }
        if (this.loopsPlayed == loops) {
            this.completionPending = true;
            this.trackComplete = true;
        }
    }

    public void onEvent(int trackIndex, Event event) {
        // The event's float value is its id for every branch below, and the key into eventMap.
        float eventId = event.getFloat();
        // events 783 and 786 trigger an effect, only while the owner is inside the visible area
        if (eventId == 783.0f || eventId == 786.0f) {
            if (!this.eventsEnabled) {
                return;
            }
            GameEntity entity = this.ownerEntity;
            if (entity != null) {
                if (entity.areObjectBoundsInsideRect(GameMap.paintRect)) {
                    playEventEffect(event);
                }
            } else {
                playEventEffect(event);
            }
            return;
        }
        // These two ids are consumed here and never reach sounds, slow motion or the owner.
        if (eventId == 784.0f || eventId == 785.0f) {
            return;
        }
        if (eventId == 787.0f) {
            // The event's string is split on commas, and the parts are passed on as a group.
            GameSettings.parseAndShowFloatingText(GameUtils.splitString(event.getString(), ","));
            return;
        }
        // Any other event may play or stop a sound and can also start slow motion; it reaches the
        // owner only when slow motion did not take it.
        if (this.soundMap != null && this.playingSounds != null && event.getFloat() != 0.0f) {
            playSoundEvent(event.getInt(), event.getFloat(), event.getString());
        }
        if (handleSlowMotionEvent(eventId) || this.owner == null) {
            return;
        }
        this.owner.animationEventOfSkeleton(event.getInt(), eventId, event.getString());
    }

    public void applyState() {
        this.state.apply(this.skeleton);
    }

    public final void playEventEffect(Event event) {
        String source;
        if (DebugManager.topLevelDebug) {
            // The source label is built only in debug mode and is null otherwise.
            source = this.ownerEntity + ", anim: " + PlatformService2.getCachedString(this.animationIndex);
        } else {
            source = null;
        }
        triggerEffect(event.getString(), source);
    }

    public void logLoopedSounds() {
        PropertyMap propertyMap = this.playingSounds;
        if (propertyMap == null) {
            return;
        }
        CursorIterator iterator = propertyMap.keys();
        while (iterator.hasNext()) {
            Integer num = (Integer) iterator.next();
            SoundEffect sound = SoundManager.getSound(num);
            Long handle = (Long) this.playingSounds.get(num);
            // Only sounds whose handle is still playing are logged, so finished one-shot sounds
            // left in the map stay silent here.
            if (handle != null && sound != null && sound.isPlaying(handle.longValue())) {
                DebugManager.logMessage("LOOPED SPINE SOUND from " + this.ownerEntity + ", path: " + sound.path, (short) 32);
            }
        }
    }

    public void release() {
        disposeResources();
    }

    /**
     * The holder and atlas are disposed before the references are dropped; afterwards update,
     * setAnimation, setTime and getTime would dereference null, so the player must not be used
     * again.
     */
    public void disposeResources() {
        SkeletonHolder skeletonHolder = this.skeletonHolder;
        if (skeletonHolder != null) {
            skeletonHolder.dispose();
        }
        TextureAtlas textureAtlas = this.atlas;
        if (textureAtlas != null) {
            textureAtlas.dispose();
        }
        this.state = null;
        this.stateData = null;
        this.skeleton = null;
        this.json = null;
        this.atlas = null;
    }

    public String getAnimationName() {
        return PlatformService2.getCachedString(this.animationIndex);
    }

    public ObjectArrayList getListener() {
        return this.listener;
    }

    public float getTime() {
        // Reads the animation time rather than the track time, so after setTime on a looping track
        // the value comes back wrapped into the animation's duration.
        AnimationState.TrackEntry current = this.state.getCurrent(0);
        if (current == null) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return current.getAnimationTime();
    }

    public float getTimeScale() {
        return this.timeScale;
    }

    public final void handleAnimationInterrupted(int previousAnimation, int nextAnimation) {
        if (this.soundMap != null && this.playingSounds != null) {
            // Every id in every group of the key-1 entry is looked up; only ids with a recorded
            // handle are passed to SoundManager.setSoundTime and dropped from playingSounds.
            int[][] soundGroups = (int[][]) this.soundMap.get(1);
            for (int group = 0; group < soundGroups.length; group++) {
                for (int index = 0; index < soundGroups[group].length; index++) {
                    Long handle = (Long) this.playingSounds.get(soundGroups[group][index]);
                    if (handle != null) {
                        SoundManager.setSoundTime(soundGroups[group][index], handle.longValue());
                        this.playingSounds.remove(soundGroups[group][index]);
                    }
                }
            }
        }
        SkeletonListener skeletonListener = this.owner;
        if (skeletonListener != null) {
            // The owner hears about the switch after the sounds are handled, and only when
            // setAnimation changes to a different index.
            skeletonListener.animationInterruptedOfSkeleton(previousAnimation, nextAnimation);
        }
    }

    @Override
    public void onSoundPlayEvent(SoundEffect soundEffect, long handle, int soundId) {
        if (handle != -1) {
            this.playingSounds.put(soundId, handle);
        }
    }

    public final void triggerEffect(String effectNames, String source) {
        // Example: "spark" plays either "spark" or "spark2" at random, while "a,b,c" plays one of
        // the three names picked at random; the chosen name is hashed before it goes to
        // CameraController.playEffect.
        String[] splitString = GameUtils.splitString(effectNames, ",");
        CameraController.playEffect(splitString.length == 1
                ? PlatformService2.hashString(PlatformService2.randomBoolean() ? splitString[0] + "2" : splitString[0])
                : PlatformService2.hashString(splitString[PlatformService2.randomIntBelow(splitString.length)]), source);
    }

    public final void playSoundEvent(int trackIndex, float eventIndex, String eventName) {
        int soundIndex;
        if (!this.soundsEnabled) {
            return;
        }
        SpineEventData data = (SpineEventData) this.eventMap.get(eventIndex);
        if (data != null && data.command == SpineEventData.Command.PLAY_SOUND && this.playingSounds != null) {
            // pitch acts as a play chance: with 0.25, any random draw above 0.25 skips the sound,
            // and a value of exactly 1 always plays.
            if (data.pitch != 1.0f && PlatformService2.randomFloatRange(0.0f, 1.0f) > data.pitch) {
                return;
            }
            // With randomOnce the first pick is stored on the owner entity and reused for later
            // events, falling back to index 0 if it lies past this event's sound list.
            if (data.randomOnce) {
                if (this.ownerEntity != null && this.ownerEntity.randomlyPickedSoundIndex == -1) {
                    this.ownerEntity.randomlyPickedSoundIndex = PlatformService2.randomIntBelow(data.soundIds.length);
                }
                soundIndex = this.ownerEntity.randomlyPickedSoundIndex;
                if (soundIndex >= data.soundIds.length) {
                    soundIndex = 0;
                }
            } else {
                soundIndex = PlatformService2.randomIntBelow(data.soundIds.length);
            }
            int soundId = data.soundIds[soundIndex];
            int repeat = data.repeat;
            // repeat 1 plays the sound once without looping; -1 starts a looped sound only when
            // none is playing for that id; any other repeat value plays nothing.
            if (repeat == 1) {
                SoundManager.playSoundFull(soundId, data.volume * this.volumeScale, false, "ONCE SPINE SOUND from " + this.ownerEntity + ", path: ", this);
                return;
            }
            if (repeat == -1) {
                Long handle = (Long) this.playingSounds.get(soundId);
                if (handle == null || !SoundManager.isSoundPlaying(soundId, handle.longValue())) {
                    float volume = data.volume * this.volumeScale;
                    this.loopVolumes.put(soundId, Float.valueOf(volume));
                    GameEntity gameEntity = this.ownerEntity;
                    // The looped sound starts at its base volume times the owner's volume, the
                    // same product updateSoundVolumes applies later.
                    SoundManager.playSoundFull(soundId, gameEntity != null ? volume * gameEntity.volume : volume, true, null, this);
                }
            }
        } else if (data != null && data.command == SpineEventData.Command.STOP_SOUND && this.playingSounds != null) {
            // A stop command handles only the sound ids listed in this event's data.
            int[] soundIds = data.soundIds;
            for (int index = 0; index < soundIds.length; index++) {
                Long handle = (Long) this.playingSounds.get(soundIds[index]);
                if (handle != null) {
                    SoundManager.setSoundTime(soundIds[index], handle.longValue());
                    this.playingSounds.remove(soundIds[index]);
                }
            }
        }
    }

    /**
     * The interruption callback fires only when the index changes, so re-setting the same
     * animation restarts it silently. Loop bookkeeping is reset before state.setAnimation, so callbacks
     * raised during the switch see the new values. A finite count plays once per call, and
     * onAnimationLoop does the repeats.
     */
    public void setAnimation(int animationIndex, int loops) {
        int previousAnimation = this.animationIndex;
        if (previousAnimation != animationIndex) {
            handleAnimationInterrupted(previousAnimation, animationIndex);
        }
        this.animationIndex = animationIndex;
        this.loopCount = loops;
        this.loopsPlayed = 0;
        try {
            this.trackComplete = false;
            // -1 sets a looping track; any other count sets a non-looping one.
            if (loops == -1) {
                this.state.setAnimation(0, SpineCompat.findAnimation(this.stateData.getSkeletonData(), animationIndex), true);
            } else {
                this.state.setAnimation(0, SpineCompat.findAnimation(this.stateData.getSkeletonData(), animationIndex), false);
            }
        } catch (IllegalArgumentException e) {
            DebugManager.logInfo("ANIM: " + PlatformService2.getCachedString(animationIndex) + " NOT FOUND IN entity: " + this.ownerEntity + " , skeleton path: " + this.skeletonPath);
            throw new IllegalArgumentException("Animation not found: " + PlatformService2.getCachedString(animationIndex) + " in " + this.skeleton);
        }
    }

    public void setAnimationLooping(int animationIndex, boolean looping) {
        // Passing false plays once, so the owner is told of completion after a single play.
        setAnimation(animationIndex, looping ? -1 : 1);
    }

    public void setAnimationByName(String animationName, int loops) {
        // The name is hashed into the same integer index that setAnimation stores and
        // onAnimationLoop compares against.
        setAnimation(PlatformService2.hashString(animationName), loops);
    }

    public void setAnimationByNameLooping(String animationName, boolean looping) {
        setAnimationLooping(PlatformService2.hashString(animationName), looping);
    }

    private void updateSoundVolumes() {
        PropertyMap propertyMap = this.playingSounds;
        // Volumes are only refreshed for an owner that is a GameEntity, since its volume field
        // scales every sound.
        if (propertyMap == null || this.ownerEntity == null) {
            return;
        }
        CursorIterator iterator = propertyMap.keys();
        while (iterator.hasNext()) {
            Integer num = (Integer) iterator.next();
            int intValue = num;
            long longValue = (Long) this.playingSounds.get(num);
            SoundEffect sound = SoundManager.getSound(intValue);
            Float baseVolume = (Float) this.loopVolumes.get(num);
            // Example: a looped sound stored at 0.8 with owner volume 0.5 is set to 0.4; a sound
            // with no stored base gets the owner's volume alone.
            float volume = baseVolume != null ? baseVolume.floatValue() * this.ownerEntity.volume : this.ownerEntity.volume;
            // Finished sounds are removed from the map here, which keeps playingSounds from
            // holding dead handles.
            if (!sound.isPlaying(longValue)) {
                iterator.remove();
                continue;
            }
            sound.setVolume(longValue, volume);
        }
    }

    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }

    public void setOwner(SkeletonListener skeletonListener) {
        this.owner = skeletonListener;
        if (skeletonListener != null) {
            // ownerEntity is only written for a GameEntity owner, so a null or non-entity owner
            // leaves the earlier ownerEntity in place.
            this.ownerName = skeletonListener.getClass().getSimpleName();
            if (skeletonListener instanceof GameEntity) {
                this.ownerEntity = (GameEntity) skeletonListener;
            }
        }
    }

    public void attachOwner(SkeletonListener skeletonListener) {
        setOwner(skeletonListener);
    }

    public SpineAnimationPlayer(SkeletonListener skeletonListener, SkeletonHolder skeletonHolder) {
        // The holder's atlas and skeleton data build the skeleton first; its path and its sound
        // and event maps are copied afterwards.
        this(skeletonListener, skeletonHolder.atlas, skeletonHolder.skeletonData);
        this.skeletonPath = skeletonHolder.skeletonPath;
        this.soundMap = skeletonHolder.animationFlags;
        this.eventMap = skeletonHolder.eventDataMap;
        this.skeletonHolder = skeletonHolder;
        PropertyMap propertyMap = this.soundMap;
        if (propertyMap != null) {
            // playingSounds is sized from the soundMap; without a soundMap it stays null and every
            // sound path is skipped.
            this.playingSounds = new PropertyMap(propertyMap.size());
        }
    }

    /**
     * The flag asked the skeleton runtime for a per-animation step (only while
     * GameSettings.isInterstitialSuppressed); the standard runtime has none, so it changes nothing.
     */
    public SpineAnimationPlayer(SkeletonListener skeletonListener, SkeletonHolder skeletonHolder, boolean z) {
        this(skeletonListener, skeletonHolder);
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        drawSkeleton(batch, skeleton);
    }

    public static void paint(PolygonSpriteBatch batch, Skeleton skeleton) {
        drawSkeleton(batch, skeleton);
    }

    public static void drawLayer(PolygonSpriteBatch batch, Skeleton skeleton) {
        drawSkeleton(batch, skeleton);
    }

    public static void drawLayer(PolygonSpriteBatch batch, Skeleton skeleton, Vector32 point) {
        drawSkeletonAt(batch, skeleton, point);
    }

    public static void render(PolygonSpriteBatch batch, Skeleton skeleton, Vector32 point) {
        drawSkeletonAt(batch, skeleton, point);
    }

    public static void drawWithFlag(PolygonSpriteBatch batch, Skeleton skeleton, boolean flag) {
        drawSkeletonWithFlag(batch, skeleton, flag);
    }

    /**
     * release, dispose and unload all end in disposeResources, so each is final for this player.
     */
    public void dispose() {
        release();
    }

    public void unload() {
        release();
    }

    /**
     * Same rule as setTime: setAnimation must have run first or this throws.
     */
    public void setAnimationTime(float time) {
        setTime(time);
    }

    public float getAnimationTime() {
        return getTime();
    }

    public String getCurrentAnimationName() {
        return getAnimationName();
    }
}
