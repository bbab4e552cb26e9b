/*
 * Spawns explosion effects at bones of an animated owner's skeleton. The constructors keep every
 * bone whose name contains "explosion", then choose spawnBones, which defaults to those bones
 * unless a skeleton event names other bones. Each update call lets the timer fire spawnExplosion
 * at one random explosion bone, up to spawnLimit times. spawnParticlesOnBones instead emits at
 * every spawn bone at once. The seven-argument constructor switches to named particle effects; the
 * five-argument one uses VFX ids.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameUtils;
import app.collections.PlatformService2;

/**
 * General explosion spawner handling bones and spawn timer.
 */
public class ExplosionSpawner {

    /**
     * Polled with tickOnce in update.
     */
    public FrameTimer timer;

    /**
     * Caps how many explosions update fires over the spawner's life; the default is 2.
     */
    public int spawnLimit = 2;
    public int spawnCount;

    // all available explosion spawn points
    public Array explosionBones;

    // animated target for which explosions are spawned
    public AnimatedGameObject owner;

    // available explosion VFX ids
    public int[] vfxIds;

    public int variantId;
    public boolean isDeallocated = false;
    public String[] particleNames;
    /**
     * Used only by spawnParticlesOnBones; it is either the same Array as explosionBones or bones
     * named by a skeleton event.
     */
    public Array spawnBones;
    public String particleName;
    public boolean useParticleFx = false;

    /**
     * collectExplosionBones must run before findExplosionBones, which starts from explosionBones.
     * Setting useParticleFx makes both spawn methods use particleNames or particleName instead of
     * vfxIds.
     */
    public ExplosionSpawner(AnimatedGameObject owner, int[] vfxIds, int variantId, float timerDuration, Array bones, String[] particleNames, String particleName) {
        this.owner = owner;
        this.vfxIds = vfxIds;
        this.variantId = variantId;
        this.timer = new FrameTimer(timerDuration);
        collectExplosionBones(bones);
        findExplosionBones();
        this.particleNames = particleNames;
        this.particleName = particleName;
        useParticleFx = true;
    }



    /**
     * useParticleFx stays false, so spawnExplosion picks from vfxIds.
     */
    public ExplosionSpawner(AnimatedGameObject owner, int[] vfxIds, int variantId, float timerDuration, Array bones) {
        this.owner = owner;
        this.vfxIds = vfxIds;
        this.variantId = variantId;
        this.timer = new FrameTimer(timerDuration);
        collectExplosionBones(bones);
        findExplosionBones();
    }

    /**
     * The flag only blocks re-entry while this call runs and is cleared at the end. The spawner
     * also tears down its owner.
     */
    public void deallocateSpawner() {

        if(isDeallocated) return;
        isDeallocated = true;
        explosionBones = null;
        spawnBones = null;

        if(timer != null)
            timer.release();
        timer = null;
        if(owner != null)
            owner._deallocateClass();
        owner = null;
        isDeallocated = false;
    }

    public void spawnParticlesOnBones() {
        for (int i = 0; i < spawnBones.size; i++) {

            Bone explosionBone = (Bone) spawnBones.get(i);
            // Without particle mode this method emits nothing.
            if(useParticleFx){


                // The return leaves the whole loop, so no bone gets a particle while particles are
                // disabled.
                if(!GameSettings.particlesEnabled) return;
                // The effect starts at the bone's world position and world X scale, and then its
                // scale is set from the bone's local scale.
                ParticleFX particleFX = ParticleFX.createVFX(particleName, (explosionBone.getWorldX()), (explosionBone.getWorldY()), false, 1, 0, explosionBone.getWorldScaleX(), false, 255, 255, 255, 255, explosionBone, owner,false,false,true);
                if(particleFX != null){
                    particleFX.setRemoveOnEmissionComplete();
                    particleFX.setScale(explosionBone.getScaleX(), explosionBone.getScaleY());
                }
            }
        }
    }

    public void onStart() {
    }

    public void onCompleted(){

    }

    public void update() {
        // Each firing of the timer spawns one explosion, up to spawnLimit.
        if (timer.tickOnce() && spawnCount < spawnLimit) {
            spawnCount++;
            spawnExplosion();
        }
    }

    // bone names listed in an event with int value 70 replace the default spawn bones
    public final void findExplosionBones() {
        // By default both fields point at the same Array.
        spawnBones = explosionBones;
        Array eventsArr  = owner.animation.skeletonBridge.skeleton.getData().getEvents();
        for (int i = 0; i < eventsArr.size; i++) {
            EventData eventData = (EventData) eventsArr.get(i);
            // Each matching event builds a fresh list, so the last event with a non-empty string
            // wins. Names are trimmed, and names with no matching bone are skipped.
            if(eventData.getInt() == 70){
                String boneNameString = eventData.getString();
                if(boneNameString == null || boneNameString.isEmpty()) continue;
                String[] boneNames = GameUtils.splitString(boneNameString, ",");
                spawnBones = new Array();
                for (int j = 0; j < boneNames.length; j++) {
                    Bone temp = owner.animation.skeletonBridge.skeleton.findBone(boneNames[j].trim());
                    if (temp != null) spawnBones.add(temp);
                }
            }
        }
    }
    public final void spawnExplosion() {
        // The bone is picked from explosionBones, never from event-chosen spawnBones.
        int index = PlatformService2.randomIntBelow(explosionBones.size);
        Bone explosionBone = (Bone) explosionBones.get(index);
        if(useParticleFx){

            if(!GameSettings.particlesEnabled) return;
            // The particle name is chosen at random for each explosion.
            ParticleFX particleFX = ParticleFX.createVFX(particleNames[PlatformService2.randomIntBelow(particleNames.length)], (explosionBone.getWorldX()), (explosionBone.getWorldY()), false, 1, 0, explosionBone.getWorldScaleX(), false, 255, 255, 255, 255, explosionBone, owner,false,false,true);
            if(particleFX != null){
                particleFX.setRemoveOnEmissionComplete();
                particleFX.setScale(explosionBone.getScaleX(), explosionBone.getScaleY());
            }
        } else {
            // The VFX id is chosen at random for each explosion.
            GameEntity entity = VFX.createVFX(vfxIds[PlatformService2.randomIntBelow(vfxIds.length)], explosionBone, false, 1, owner);
            if (entity != null) {
                // copy bone scale to VFX entity scale
                entity.setScale(explosionBone.getScaleX(), explosionBone.getScaleY());
            }
        }
    }

    public final void collectExplosionBones(Array sourceBones) {
        explosionBones = new Array();
        // find and collect each bone that has "explosion" in its name
        for (int i = 0; i < sourceBones.size; i++) {
            // Spine's Bone.toString returns the bone name. The match is a case-sensitive
            // substring, so "explosion_1" matches but "Explosion" does not.
            String name = ((Bone) sourceBones.get(i)).toString();
            if (name.contains("explosion")) {
                explosionBones.add((Bone) sourceBones.get(i));
            }
        }
    }

}
