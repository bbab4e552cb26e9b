/*
 * Adapts a particle effect to the animation-controller interface for one game entity. The effect
 * is created at the entity's position and scale only when particles are enabled, and each effect
 * call checks for it and does nothing without it. refresh advances the effect on every call and,
 * every 31st call, rechecks the tracked sounds against the entity's volume. Sounds are tracked in
 * a map from sound id to the Long instance id handed to SoundManager; stopping the effect or a
 * zero volume removes entries while iterating.
 */
package com.taltavik.gamemanager;

import app.collections.CursorIterator;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SoundEffect;
import collision.BaseCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SoundManager;
import effects.EffectLoader;

public class ParticleEffectObject extends AnimationController {

    public ParticleEffect particleEffect;
    public PropertyMap soundIds;
    public int frameCounter;
    public boolean paused;

    public ParticleEffectObject(String particleEffectName, String effectPath, GameEntity entity) {
        this.entity = entity;

        float scaleX = entity.getScaleX();
        float scaleY = entity.getScaleY();
        input = this;
        if (GameSettings.particlesEnabled) {
            EffectLoader.getInstance().preload(particleEffectName);
            // particleEffect stays null when particles are disabled, which is why every forwarding
            // method below checks it.
            particleEffect = EffectLoader.createEffect(particleEffectName, effectPath, entity.position.x, entity.position.y, 0, -1, scaleX, scaleY, null, false, entity);
        }
        soundIds = new PropertyMap();
    }

    @Override
    public void reset() {

    }

    @Override
    public int getRows() {
        return 300;
    }

    @Override
    public int getColumns() {
        return 300;
    }

    @Override
    public void select(int rowIndex, boolean flipX, int lastState) {

    }

    @Override
    public void refresh() {
        if (particleEffect != null) {
            particleEffect.update();
            frameCounter++;
            // The counter reaches 31 before the volume pass runs and is then zeroed, so volumes
            // are rechecked once every 31 refresh calls.
            if (frameCounter > 30) {
                updateSoundVolumes();
                frameCounter = 0;
            }
        }
    }

    public void paintEffect(PolygonSpriteBatch spriteBatch, Vector32 cameraPosition) {
        if (particleEffect != null)
            particleEffect.paint(spriteBatch, cameraPosition);
    }

    public void setEffectCallback(BaseCollider cs) {
        if (particleEffect != null)
            particleEffect.boundsCollider = cs;
    }

    public void setEffectTimeScale(float scale) {
        if (particleEffect != null)
            particleEffect.setTimeScale(scale);
    }

    public void setEffectPosition(float x, float y) {
        if (particleEffect != null)
            particleEffect.setPosition(x, y);
    }

    public void setEffectAngle(float angle) {
        if (particleEffect != null)
            particleEffect.setAngle(angle);
    }

    public void setEffectSpeed(float speed) {
        if (particleEffect != null)
            particleEffect.setSpeed(speed);
    }

    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    public void pauseEffect() {
        if (particleEffect != null) {
            particleEffect.pause();
            // Runs only inside the null check, since pickRandomSound reads particleEffect.soundIds
            // directly.
            pickRandomSound();
        }
    }

    /**
     * Precondition: particleEffect must be non-null. When the effect has no sound table nothing
     * happens; otherwise one inner array is chosen at random.
     */
    public final void pickRandomSound() {
        Integer[][] sounds = particleEffect.soundIds;

        if (sounds != null) {
            int randomSet = PlatformService2.randomIntBelow(sounds.length);
            Integer[] currentSetOfSounds = sounds[randomSet];
            for (int i = 0; i < currentSetOfSounds.length; i++) {
            }
        }
    }

    public void stopEffect() {
        if (particleEffect != null) {
            particleEffect.stop();
            stopSounds();
        }
    }

    public final void stopSounds() {
        // Each sound is first handed to SoundManager.setSoundTime with its instance id. It is then
        // dropped through the iterator's remove, so the map is emptied during the walk.
        CursorIterator i = soundIds.iterator2();
        while (i.advance()) {
            Integer soundId = ((Integer) i.current());
            Long id = (Long) soundIds.get(soundId);
            removeSound(soundId, id);
            i.remove();
        }
    }


    public final void removeSound(Integer soundId, Long id) {
        SoundManager.setSoundTime(soundId, id);
    }

    /**
     * All entries share the entity's current volume. At zero or below, each tracked sound is
     * removed; otherwise each sound SoundManager still knows is set to that volume. A sound
     * SoundManager no longer returns is skipped but stays in the map.
     */
    public final void updateSoundVolumes() {
        CursorIterator i = soundIds.iterator2();
        while (i.advance()) {
            Integer soundId = (Integer) i.current();
            Long id = (Long) soundIds.get(soundId);
            SoundEffect sound = SoundManager.getSound(soundId);
            float volume = entity.volume;
            if (volume <= 0f) {
                removeSound(soundId, id);
                i.remove();
            } else {
                if (sound != null)
                    sound.setVolume(id, volume);
            }
        }
    }
}
