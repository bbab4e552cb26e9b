package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;

/**
 * The world camera's shake: while shaking, each camera update moves the camera by a random
 * amount of up to intensity in each direction.
 */
public class CameraShake {
    public static boolean shaking;
    public static float intensity;

    public static void apply(OrthographicCamera camera) {
        if (!shaking || intensity == 0) {
            return;
        }
        camera.position.add(MathUtils.random(-intensity, intensity), MathUtils.random(-intensity, intensity), 0);
        camera.update(false);
    }

    /** Stops any shake; called when the game's resources are released. */
    public static void dispose() {
        shaking = false;
        intensity = 0;
    }
}
