/*
 * Animates 20 falling confetti sprites over the screen through one lazily created shared instance.
 * Construction loads the confetti bitmaps and builds a do-nothing placeholder object that the
 * sprite animations belong to. It then seeds each slot's position, speed, sway phase, scale and
 * random image in parallel arrays indexed together. update moves each particle down by its speed
 * with a sine sway and sends it above the top once it passes the bottom; draw renders them. Both
 * do nothing until setActive(true).
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.collections.PlatformService2;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class SnowEffect {
    public static SnowEffect instance;
    public boolean active = false;
    public Vector32[] particles;
    public FrameAnimation[] sprites;
    public float[] speeds;
    /**
     * Owner passed to every FrameAnimation; its overrides are all empty, so it never updates or
     * paints on its own.
     */
    public AnimatedGameObject placeholder;
    public float[] phases;
    public float[] scales;

    /**
     * Releases before clearing the reference; the next getInstance then reloads the bitmaps and
     * reseeds everything.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    public SnowEffect() {
        GameAssets.loadConfettiBitmaps();
        createHiddenObject();
        initParticles();
    }

    public static SnowEffect getInstance() {
        if (instance == null) {
            instance = new SnowEffect();
        }
        return instance;
    }

    public void release() {

        if (particles != null) {

            for (int i = 0; i < particles.length; i++) {
                particles[i] = null;
            }
        }
        particles = null;

        if (speeds != null) {
            speeds = null;
        }

        if (scales != null) {
            scales = null;
        }

        if (phases != null) {
            phases = null;
        }

        if (sprites != null) {

            for (int i = 0; i < sprites.length; i++) {
                // Only the sprites get a release call; the other arrays and the placeholder are
                // just dropped.
                sprites[i].release();
                sprites[i] = null;
            }

        }
        sprites = null;

        if (placeholder != null) {
            placeholder = null;
        }

        active = false;
    }

    public final void createHiddenObject() {
        MapObjectData nullData = new MapObjectData();
        nullData.reset();

        placeholder = new AnimatedGameObject(-1, nullData) {
            @Override
            public void animationEvent(int id, float time, String name) {

            }

            @Override
            public void animationStateComplete(int id) {

            }

            @Override
            public void delayedUpdate() {

            }

            @Override
            public void resetGameObject() {

            }

            @Override
            public void update() {

            }

            @Override
            public void paint(PolygonSpriteBatch ex, Vector32 viewPort) {
            }
        };

    }

    public final int randomX(int i) {
        // The slot index is ignored; x is drawn anew between 0 and the screen width on every call.
        return PlatformService2.randomIntRange(0, GameManager.screenWidth);

    }

    public final float randomScale() {
        return PlatformService2.randomFloatRange(0.15f, 0.35f);
    }

    public final float randomSpeed() {
        // Speeds fall between 3 and 4, so the speeds[i] < 4 sway test in update applies to almost
        // every particle.
        return PlatformService2.randomFloatRange(3, 4);
    }

    public final float randomStartY() {
        // Multiples of -100: a draw of 3 gives -300, putting the particle 300 units above y 0, so
        // it falls in from the top.
        return (PlatformService2.randomIntBelow(5) * -100);
    }

    public final void initParticles() {
        int maxParticles = 20;
        particles = new Vector32[maxParticles];
        scales = new float[maxParticles];
        speeds = new float[maxParticles];
        phases = new float[maxParticles];
        sprites = new FrameAnimation[maxParticles];

        for (int i = 0; i < maxParticles; i++) {

            particles[i] = new Vector32();
            particles[i].x = randomX(i);
            particles[i].y = randomStartY();
            speeds[i] = randomSpeed();
            // Used as an angle in radians by Math.sin in update.
            phases[i] = PlatformService2.randomFloat(90);
            scales[i] = randomScale();
            // Each sprite is tied to the placeholder before assignImage, which needs sprites[i] to
            // exist before it can set the bitmap.
            sprites[i] = new FrameAnimation(placeholder);
            assignImage(i);

        }
    }

    public void draw(PolygonSpriteBatch ex) {
        if (active) {
            for (int i = 0; i < particles.length; i++) {
                // Position and origin both use half of getColumns() and getRows(); rotation is 0
                // and scales[i] applies to both axes.
                Bitmap.drawAttachmentAt(ex, sprites[i].cells[sprites[i].rows][sprites[i].columns],
                        (particles[i].x - sprites[i].getColumns() / 2), (particles[i].y - sprites[i].getRows() / 2),
                        sprites[i].getColumns() / 2, sprites[i].getRows() / 2, 0, scales[i], scales[i], Vector32.ZERO);

            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        // Turning on rerolls only y, so every particle restarts above the top with its old x,
        // speed and scale; turning off just stops update and draw.
        if (active) {
            for (int i = 0; i < particles.length; i++) {
                particles[i].y = randomStartY();
            }
        }
    }

    public final void assignImage(int i) {
        // Fifteen outcomes, one per bitmap; only case 7 passes 300 in place of 1200.
        int randVal = PlatformService2.randomIntBelow(15);
        switch (randVal) {


            case 0:
                sprites[i].setCellBitmap(GameAssets.confettiRedCircle, 1200);
                break;
            case 1:
                sprites[i].setCellBitmap(GameAssets.confettiYellowCircle, 1200);
                break;
            case 2:
                sprites[i].setCellBitmap(GameAssets.confettiGreenSquare, 1200);
                break;
            case 3:
                sprites[i].setCellBitmap(GameAssets.confettiPinkSquare, 1200);
                break;
            case 4:
                sprites[i].setCellBitmap(GameAssets.confettiOrangeSquare, 1200);
                break;
            case 5:
                sprites[i].setCellBitmap(GameAssets.confettiOrangeCircle, 1200);
                break;
            case 6:
                sprites[i].setCellBitmap(GameAssets.confettiRibbons1, 1200);
                break;
            case 7:
                sprites[i].setCellBitmap(GameAssets.confettiSparkle, 300);
                break;
            case 8:
                sprites[i].setCellBitmap(GameAssets.confettiRedSquare, 1200);
                break;
            case 9:
                sprites[i].setCellBitmap(GameAssets.confettiBlueSquare, 1200);
                break;

            case 10:
                sprites[i].setCellBitmap(GameAssets.confettiRibbons2, 1200);
                break;
            case 11:
                sprites[i].setCellBitmap(GameAssets.confettiRibbons3, 1200);
                break;
            case 12:
                sprites[i].setCellBitmap(GameAssets.confettiRibbons4, 1200);
                break;
            case 13:
                sprites[i].setCellBitmap(GameAssets.confettiRibbons5, 1200);
                break;
            case 14:
                sprites[i].setCellBitmap(GameAssets.confettiRibbons6, 1200);
                break;


        }
    }

    public void update() {
        if (active) {
            for (int i = 0; i < particles.length; i++) {

                // slower particles sway sideways while falling
                float horizontalVelocity = speeds[i] < 4 ? (float) (Math.sin(phases[i]) * speeds[i] / 2) : 0;

                particles[i].x += horizontalVelocity;
                particles[i].y += speeds[i];

                // respawn above the screen once it falls past the bottom
                if (particles[i].y > GameManager.screenHeight) {
                    particles[i].x = randomX(i);
                    particles[i].y = randomStartY();
                    scales[i] = randomScale();
                }

                // The phase grows with speed: at 3.5 it gains 0.035 per update, about 180 updates
                // per full sway cycle of 2π.
                phases[i] += speeds[i] * 0.01f;

                // Advances the sprite's own animation once per update, whether or not the particle
                // respawned.
                sprites[i].refresh();

            }


        }
    }
}
