package com.taltavik.gamemanager.particleEngine;

import collision.BaseCollider;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.Vector32;
import effects.EffectLoader;
import particles.ParticleEffectListener;

/**
 * One playing particle effect (a libGDX particle effect loaded by EffectLoader). Each update
 * advances it by one frame at the current frame rate and time scale; the listener hears when
 * the effect has finished (emission over and no particle left). boundsCollider, when set, is grown to the
 * particles' bounds.
 */
public class ParticleEffect {
    private static float frameTime = 1f / 60f;
    public final com.badlogic.gdx.graphics.g2d.ParticleEffect effect;
    public ParticleEffectListener listener;
    public BaseCollider boundsCollider;
    /** Sound ids the effect may play, as sets of alternatives. */
    public Integer[][] soundIds;
    public int loops;
    private float timeScale = 1f;
    private float speed = 1f;
    private Array<ParticleEmitter.ScaledNumericValue> baseVelocities;
    private boolean paused;
    private final Matrix4 transform = new Matrix4();
    private final Matrix4 savedTransform = new Matrix4();

    public ParticleEffect(com.badlogic.gdx.graphics.g2d.ParticleEffect effect, int loops, ParticleEffectListener listener) {
        this.effect = effect;
        this.loops = loops;
        this.listener = listener;
    }

    /** Frames per second the effects are advanced at. */
    public static void setFrameRate(float framesPerSecond) {
        frameTime = 1f / framesPerSecond;
    }

    /** Loads the images of every effect queued with EffectLoader.preload. */
    public static void loadBackgroundBitmaps() {
        EffectLoader.loadAll();
    }

    /** Drops every effect still playing (teardown). */
    public static void releaseAll() {
        EffectLoader.release();
    }

    public void start() {
        paused = false;
        Array<ParticleEmitter> emitters = effect.getEmitters();
        for (int i = 0; i < emitters.size; i++) {
            emitters.get(i).setContinuous(loops < 0);
        }
        effect.start();
    }

    public void pause() {
        paused = true;
    }

    /** Stops emitting; particles already out live on. */
    public void stop() {
        loops = Math.min(loops, 1);
        effect.allowCompletion();
    }

    public void reset() {
        effect.reset();
        paused = false;
    }

    public void setPosition(float x, float y) {
        effect.setPosition(x, y);
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /** Turns every emitter to the angle (degrees). */
    public void setAngle(float angle) {
        Array<ParticleEmitter> emitters = effect.getEmitters();
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter.ScaledNumericValue value = emitters.get(i).getAngle();
            float spread = (value.getHighMax() - value.getHighMin()) / 2f;
            value.setHigh(angle - spread, angle + spread);
            value.setLow(angle);
        }
    }

    /** Scales the particles' velocity. */
    public void setSpeed(float speed) {
        Array<ParticleEmitter> emitters = effect.getEmitters();
        if (baseVelocities == null) {
            baseVelocities = new Array<ParticleEmitter.ScaledNumericValue>();
            for (int i = 0; i < emitters.size; i++) {
                ParticleEmitter.ScaledNumericValue base = new ParticleEmitter.ScaledNumericValue();
                base.load(emitters.get(i).getVelocity());
                baseVelocities.add(base);
            }
        }
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter.ScaledNumericValue velocity = emitters.get(i).getVelocity();
            velocity.load(baseVelocities.get(i));
            velocity.scale(speed);
        }
        this.speed = speed;
    }

    public void update() {
        if (paused) {
            return;
        }
        effect.update(frameTime * timeScale);
        if (effect.isComplete()) {
            if (loops > 1) {
                loops--;
                start();
            } else if (listener != null) {
                // Emission and the last particle end together for these effects.
                ParticleEffectListener l = listener;
                listener = null;
                l.particleEffectEmissionComplete(this);
                l.particleEffectComplete(this);
            }
        }
        if (boundsCollider != null) {
            BoundingBox box = effect.getBoundingBox();
            boundsCollider.reset();
            if (box.isValid()) {
                boundsCollider.include(box.min.x, box.min.y);
                boundsCollider.include(box.max.x, box.max.y);
            }
        }
    }

    /** Draws the particles shifted by minus the offset (the camera position). */
    public void paint(PolygonSpriteBatch batch, Vector32 offset) {
        savedTransform.set(batch.getTransformMatrix());
        transform.set(savedTransform).translate(-offset.x, -offset.y, 0);
        batch.setTransformMatrix(transform);
        effect.draw(batch);
        batch.setTransformMatrix(savedTransform);
    }

    public void dispose() {
        listener = null;
        boundsCollider = null;
    }
}
