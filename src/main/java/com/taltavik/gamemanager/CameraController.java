package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The camera effects of GameCameraManager: while shakeEnabled, the zoom set on the world camera
 * is held here and applied with each camera update. The screen/world conversions are those of
 * GameUtils.
 */
public class CameraController {
    public static boolean shakeEnabled;
    private float shakeScale = 1f;

    public void setShakeScale(float zoom) {
        this.shakeScale = zoom;
    }

    /** Applies the held zoom to the camera. */
    public void followBone(OrthographicCamera camera) {
        camera.zoom = 1f / shakeScale;
        camera.update(false);
    }

    /** The shake and zoom effects have no GUI layer of their own; nothing is drawn. */
    public void draw(PolygonSpriteBatch batch) {
    }

    public static float toScreenX(float x) {
        return GameUtils.toScreenX(x);
    }

    public static float toScreenY(float y) {
        return GameUtils.toScreenY(y);
    }

    public static float toWorldX(float x) {
        return GameUtils.toWorldX(x);
    }

    public static float toWorldY(float y) {
        return GameUtils.toWorldY(y);
    }
}
