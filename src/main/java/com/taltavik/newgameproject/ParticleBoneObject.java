/*
 * Plays a visual effect attached to the map as an enemy-derived entity. The effect is either a
 * skeletal animation on the shared VFX skeleton or, when isTimelineFX is set, a particle effect
 * loaded by name. Construction loads a shared CSV config, reads per-object attributes, builds the
 * animation or particle effect and the collider, and then activates or deactivates the effect.
 * Cinematic, switch and external events toggle activation, swap animations or remove the object.
 * Each unattached update follows its bones, moves along a path, removes itself on destructive
 * ground, refreshes animation and collision, and advances particles. Looping sound instances are
 * recorded so they can be volume-synced every 31 frames and stopped on deactivation.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.platform.SpineAnimationPlayer;
import app.collections.CursorIterator;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SoundEffect;
import autocomplete.DebugManager;
import cinematic.Cinematic;
import collision.AnimatorImpl;
import collision.BaseCollider;
import collision.ColliderObject;
import enemies.EnemyBase;
import effects.EffectLoader;

public class ParticleBoneObject extends EnemyBase {

    /**
     * Loaded once by initConfig, released and cleared by _deallocateStatic, and cleared without
     * release by _initStatic.
     */
    public static EnemyConfig vfxConfig;
    /**
     * Re-entrancy guard for _deallocateClass.
     */
    public boolean isDeallocating = false;
    public ParticleEffect particleEffect;
    /**
     * Maps a sound event id to the Long id of its playing instance; onSoundPlayEvent fills it only
     * while soundLooping is set.
     */
    public PropertyMap playingSounds = new PropertyMap();
    public boolean soundLooping;
    /**
     * Defaults to -1 and is passed to both animation.select and EffectLoader.createEffect.
     */
    public int loopCount;
    /**
     * Created fresh on each activation of a timeline effect and handed to the particle effect;
     * updateObjectBounds prefers it once it is non-empty.
     */
    public BaseCollider effectBounds;
    public boolean rotateWithParentBone;
    /**
     * Set only by the two-argument constructor; in updateUnattached its world position overrides
     * the position after the particle effect has already been moved.
     */
    public Bone attachBone;
    public boolean ignoreParentBoneScale;
    public boolean alwaysUpdate;
    public String animationName;
    public boolean isSpawnedByEnemy;
    public boolean isTimelineFX;
    /**
     * Counts updates between sound syncs; see updateUnattached.
     */
    public int frameCounter;
    /**
     * Gates updateUnattached and paintBody; its initial value comes from the "activate" attribute.
     */
    public boolean active;
    public boolean isEffectObject;

    public ParticleBoneObject(MapObjectData enemyInfo) {
        super(342, enemyInfo);
        isEffectObject = true;

        // Order matters: loadParameters falls back on vfxConfig, and initialize needs
        // isTimelineFX, animationName, loopCount and active from loadParameters.
        initConfig();
        loadParameters(enemyInfo.attributes);
        initialize();

        // Computed after initialize so the collider, if one was built, can supply the bounds.
        updateObjectBounds();

        doesShockDamage = true;
        targetable = false;

    }

    /**
     * Restarts the animation and restores the collision tag that matches who spawned the effect.
     * For timeline effects it also starts the particles, gives them a new empty collider to fill
     * with their bounds, and plays one random sound set.
     */
    private void activateEffects() {

        playAnimation();
        active = true;

        if (collision != null) {
            if (isSpawnedByEnemy) {
                collision.setCollisionTag("enemyExplosion");
            } else {
                collision.setCollisionTag("environmentalDamage");
            }
        }

        if (isTimelineFX && particleEffect != null) {
            particleEffect.start();
            effectBounds = new BaseCollider(null);
            particleEffect.boundsCollider = effectBounds;
            playRandomSound();
        }
    }

    private void deactivateEffects() {

        // Collision is switched to the "ignoreCollisions" tag; particles, recorded looping sounds
        // and skeleton sounds are all stopped.
        active = false;

        if (collision != null) {
            collision.setCollisionTag("ignoreCollisions");
        }

        if (isTimelineFX && particleEffect != null) {
            particleEffect.stop();
            stopAllSounds();
        }

        if (animation != null && animation.skeletonBridge != null) {
            animation.skeletonBridge.stopAllSounds();
        }
    }

    private void loadParameters(PropertyMap attributes) {

        // Entity attributes override the config defaults; each numeric default is turned into a
        // string so one parse path serves both, and a non-numeric attribute throws
        // NumberFormatException.
        maxHP = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("HP", (vfxConfig.hp + "")));
        currentHP = maxHP;
        damage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damage", (vfxConfig.damage + "")));
        gravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("gravity", (vfxConfig.gravity + "")));
        maxVelocityY = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", (vfxConfig.maxDownwardVelocity + "")));
        damageTakenMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damageMultiplier", (vfxConfig.damageMultiplier + "")));
        movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speed", (vfxConfig.speed + "")));
        isAdditiveAnim = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isAdditiveAnim", "true"));
        isTimelineFX = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isTimelineFX", "false"));
        loopCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("loopCount", "-1"));

        // Unlike the parseBoolean flags, only the exact lowercase string "true" activates.
        active = ((String) attributes.getOrDefault("activate", "true")).equals("true");
        animationName = (String) attributes.getOrDefault("animationName", "energyBall1");
        isSpawnedByEnemy = Boolean.parseBoolean((String) attributes.getOrDefault("isSpawnedByEnemy", "false"));
        // Negated: the effect rotates with its parent bone unless "dontRotateWithParentBone" is
        // true.
        rotateWithParentBone = !Boolean.parseBoolean((String) attributes.getOrDefault("dontRotateWithParentBone", "false"));
        ignoreParentBoneScale = Boolean.parseBoolean((String) attributes.getOrDefault("ignoreParentBoneScale", "false"));
        setSoundLooping(Boolean.parseBoolean((String) attributes.getOrDefault("soundLooping", "false")));
        alwaysUpdate = Boolean.parseBoolean((String) attributes.getOrDefault("alwaysUpdate", "false"));
    }

    private void playAnimation() {
        if (animation != null) {
            // The animation is selected by the hash of its name, with looping on and the
            // configured loop count.
            animation.select(PlatformService2.hashString(animationName), true, loopCount);
        }
    }

    private void createCollision() {
        // No collider is built for harmless or particle-only effects; activate and deactivate then
        // skip their tag changes.
        if (damage == 0 || isTimelineFX) {
            collision = null;
            return;
        }

        if (isSpawnedByEnemy) {
            collision = new AnimatorImpl(animation.skeletonBridge.skeleton);
            collision.setCollisionTag("enemyExplosion");
            // The skeleton is refreshed before collision.update so the collider is computed from
            // the refreshed pose.
            animation.refresh();
            collision.update();
        } else {
            collision = new AnimatorImpl(animation.skeletonBridge.skeleton);
            collision.setCollisionTag("environmentalDamage");
            animation.refresh();
            collision.update();
        }
    }

    /** Places the effect on its parent bone, if it has one yet. */
    private void updateParentBonesFrame() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) rotation = parentBone.getRotation();
        }
    }

    public static void _deallocateStatic() {
        if (vfxConfig != null) {
            vfxConfig.release();
        }
        vfxConfig = null;
    }

    public static void _initStatic() {
        vfxConfig = null;
    }

    /**
     * Probes the map at this object's position with belowCollisionPoly and flags the object for
     * removal only when the found collider is destructive.
     */
    public final void removeIfOnGround() {
        float x = position.x;
        float y = position.y;
        ColliderObject groundPoly = GameMap.getInstance().pickEntityAny(x, y, belowCollisionPoly);
        if (groundPoly != null && groundPoly.isDestructive) {
            setRemove(true);
        }
    }

    @Override
    public void particleEffectEmissionComplete(ParticleEffect effect) {
        // Hands the effect back to the loader as soon as it stops emitting.
        EffectLoader.releaseEffect(effect);
    }

    @Override
    public void particleEffectComplete(ParticleEffect effect) {

    }

    @Override
    public void applyDamage(GameEntity e, float damage) {
        // Damage is not subtracted here; only entities of type 2 are notified, with event 12.
        if (e.type == 2) {
            e.onExternalEvent(12, this);
        }
    }

    @Override
    public void onHit(GameEntity bullet) {
    }

    public void initConfig() {
        if (vfxConfig == null) {
            vfxConfig = new EnemyConfig("Configs/GameObjects/enemies/CustomVFX.csv");
        }

    }

    public void setSoundLooping(boolean value) {
        soundLooping = value;
    }

    /**
     * Picks one random row of soundIds and plays every id in that row at the current volume and
     * looping setting. Callers check particleEffect for null before calling.
     */
    public final void playRandomSound() {
        Integer[][] sounds = particleEffect.soundIds;
        if (sounds == null) {
            return;
        }

        Integer[] selectedSounds = sounds[PlatformService2.randomIntBelow(sounds.length)];
        for (int i = 0; i < selectedSounds.length; i++) {
            SoundManager.playSound(selectedSounds[i], volume, soundLooping, this);
        }
    }

    public final void stopAllSounds() {

        // Each entry is stopped and then removed through the cursor, which empties the map without
        // breaking iteration.
        CursorIterator keys = playingSounds.iterator2();
        while (keys.advance()) {
            Integer key = (Integer) keys.current();
            stopSound(key, (Long) playingSounds.get(key));
            keys.remove();
        }
    }

    public final void stopSound(Integer key, Long value) {
        SoundManager.setSoundTime(key, value);
    }

    @Override
    public void onSoundPlayEvent(SoundEffect sound, long id, int event) {
        super.onSoundPlayEvent(sound, id, event);
        // An id of -1 is not recorded; entries are keyed by the event value.
        if (id != -1 && soundLooping) {
            playingSounds.put(event, id);
        }
    }

    // Stops looping sounds once muted, otherwise keeps their volume in sync.
    public final void updateSounds() {
        CursorIterator it = playingSounds.iterator2();
        while (it.advance()) {
            Integer eventID = (Integer) it.current();
            Long soundID = (Long) playingSounds.get(eventID);

            SoundEffect sound = SoundManager.getSound(eventID);
            // A volume at or below zero stops and forgets each looping sound; otherwise every
            // recorded instance whose sound is found gets the current volume.
            if (volume <= 0) {
                stopSound(eventID, soundID);
                it.remove();
            } else if (sound != null) {
                sound.setVolume(soundID, volume);
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // The super call can reach this method again; the flag turns that nested call into a
        // no-op.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        attachBone = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onAwake() {
        super.onAwake();
    }

    @Override
    public void onCinematicEvent(String name, String[] params, Cinematic cinematicRef) {
        if (name.equalsIgnoreCase("activate")) {
            activateEffects();
        } else if (name.equalsIgnoreCase("deactivate")) {
            deactivateEffects();
        }
    }

    @Override
    public void onStateComplete(int state) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        // Active effects with alwaysUpdate stay counted as on-screen, so they keep updating
        // off-camera.
        if (alwaysUpdate && active) {
            return true;
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onFirstUpdate() {
        // Effects skip the enemy first-frame setup (wave delay, parachute, riders, facing).
        needsInit = false;
    }

    public void initialize() {
        // Timeline effects have no skeleton. If particle effects are disabled, or loading throws
        // and is logged, particleEffect stays null and every later particle call is skipped.
        if (isTimelineFX) {
            animation = null;
            if (GameSettings.particleEffectsEnabled) {
                String ROOT_FOLDER = "Images/GameObjects/particleEffects/" + animationName + "/";
                try {
                    particleEffect = EffectLoader.createEffect(ROOT_FOLDER, animationName, position.x, position.y, rotation, loopCount, getScaleX(), getScaleY(), null, false, this);
                } catch (RuntimeException runtimeException) {
                    try {
                        DebugManager.logMessage("CustomVFX Effect Missing: " + animationName + " From  " + name, (short) 4);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

            }

        } else if (isAdditiveAnim) {
            animation = new BoneAnimationController(this, GameAssets.vfxSkeleton);
        } else {
            animation = new BoneAnimationController(this, GameAssets.vfxSkeleton);
        }

        // The object is placed on its bone before the animation and collider are built from it.
        updateParentBonesFrame();

        if (rootBone != null) {
            rootBone.setScale(getScaleX(), getScaleY());
        }

        playAnimation();
        createCollision();
        if (active) {
            activateEffects();
        } else {
            deactivateEffects();
        }
    }

    @Override
    public void onExternalEvent(int eventType, GameEntity entity) {
        super.onExternalEvent(eventType, entity);
        switch (eventType) {
            // Only event 618 from the linked enemy, matched by UID, stops and removes this effect.
            case 618:
                if (linkedEnemy != null && entity.UID == linkedEnemy.UID) {
                    deactivateEffects();
                    setRemove(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String event, float value) {
        if (event.equalsIgnoreCase("remove")) {
            // A value of exactly 1 requests removal and any other value clears it. For "activate",
            // 1 and 0 toggle the effect and any other value is ignored.
            setRemove((value == 1));
        } else if (event.equalsIgnoreCase("activate")) {
            if (value == 1) {
                activateEffects();
            } else if (value == 0) {
                deactivateEffects();
            }
        }
    }

    @Override
    public void setKeepAlive() {

        // keepAlive defaults to true, and kept-alive effects are registered by name with the map.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));

        if (keepAlive) {
            GameMap map = GameMap.getInstance();
            map.addEntityName(this);
        }
    }

    @Override
    public boolean shouldUpdateObject(Bounds rect) {
        if (alwaysUpdate && active) {
            return true;
        }
        return super.shouldUpdateObject(rect);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }

            // Inside this branch scale is copied from the bone even when ignoreParentBoneScale is
            // set.
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float parentX, float parentY) {
        // Bone-attached effects are placed by the bone instead. Otherwise the effect translates,
        // is re-blended around the parent, and rotates with the parent on every call, zero deltas
        // included.
        if (parentBone != null) {
            return;
        }

        saveOldParameters();

        position.x += deltaX;
        position.y += deltaY;
        float positionXRotated = GameUtils.blendX(parent.position.x, parent.position.y, position.x, position.y, parentX, parentY);
        float positionYRotated = GameUtils.blendY(parent.position.x, parent.position.y, position.x, position.y, parentX, parentY);
        float deltaPosX = positionXRotated - position.x;
        float deltaPosY = positionYRotated - position.y;
        position.x += deltaPosX;
        position.y += deltaPosY;

        rotation += deltaRotation;

        if (GameMap.getInstance() != null && gameObject != null) {
            GameMap.getInstance().grid.updateEntity(this);
        }

        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        // Priority order: non-empty particle bounds, then collider bounds, then a 200 by 200 box
        // around the position.
        if (effectBounds == null || effectBounds.isEmpty()) {
            if (collision == null) {
                left = position.x - 100;
                right = position.x + 100;
                top = position.y - 100;
                bottom = position.y + 100;
                return;
            }
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        } else {
            left = effectBounds.getLeft();
            right = effectBounds.getRight();
            top = effectBounds.getTop();
            bottom = effectBounds.getBottom();

            // Oversized effect bounds are clamped around the object's position.
            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }

            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }
        }

    }

    @Override
    public void updateUnattached() {
        // Inactive effects neither move nor animate.
        if (!active) {
            return;
        }
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }

        if (particleEffect != null) {
            particleEffect.setPosition(position.x, position.y);

        }

        if (attachBone != null) {
            position.x = attachBone.getWorldX();
            position.y = attachBone.getWorldY();

        }

        if (pathWay != null) {
            moveAlongPath();
        }

        // This runs for every active effect, whether or not it is attached to a bone.
        removeIfOnGround();

        if (animation != null) {
            animation.refresh();
        }

        if (collision != null) {
            collision.update();
        }

        if (isTimelineFX && particleEffect != null) {
            particleEffect.update();

            frameCounter++;
            // The counter resets after passing 30, so sounds are synced once every 31 updates.
            if (frameCounter > 30) {
                updateSounds();
                frameCounter = 0;
            }

        }


    }

    @Override
    public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector32 offset) {
        // Besides the skeleton and particles, the collider, the effect bounds and the path are
        // painted too.
        if (!active) {
            return;
        }
        if (animation != null) {

            SpineAnimationPlayer.renderSkeleton(polygonSpriteBatch, animation.skeletonBridge.skeleton, offset, false);
        }

        if (collision != null) {
            collision.paint(polygonSpriteBatch, offset);
        }

        if (effectBounds != null) {
            effectBounds.paint(polygonSpriteBatch, offset);
        }

        if (pathWay != null) {
            pathWay.draw(polygonSpriteBatch, offset);
        }

        if (isTimelineFX && particleEffect != null) {
            particleEffect.paint(polygonSpriteBatch, offset);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String event, String value) {
        if (event.equals("animToSet")) {
            // Example: "burst*3" selects "burst" with loop count 3, while "burst" alone uses -1; a
            // non-numeric count throws NumberFormatException.
            String[] arr = value.split("\\*");
            String _animationName = arr[0];
            int _loopCount = -1;
            if (arr.length != 1) {
                _loopCount = Integer.parseInt(arr[1]);
            }
            this.animationName = _animationName;
            this.loopCount = _loopCount;
            playAnimation();
        }
    }

    /**
     * attachBone is set only after the full constructor has run, so initialize's placement ignores
     * it and it takes effect from the first updateUnattached.
     */
    public ParticleBoneObject(MapObjectData enemyInfo, Bone ib) {
        this(enemyInfo);
        attachBone = ib;
    }
}
