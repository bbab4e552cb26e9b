/*
 * Owns a world camera and a GUI camera, both y-down orthographic cameras sized to the screen. Each
 * is wrapped in an ExtendViewport that may grow to 1.35 times the screen on each axis. Zoom
 * requests go through applyZoom, which passes the value to the CameraController when shaking is
 * enabled and otherwise sets the world camera's zoom to its reciprocal. updateCameras refreshes
 * the world camera, then lets the CameraShake and the CameraController act on it. Rotation is
 * tracked as an absolute angle: the camera is rotated only by the difference from the last stored
 * value.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class GameCameraManager {
    public OrthographicCamera worldCamera;
    public OrthographicCamera guiCamera;
    public Viewport worldViewport;
    public Viewport guiViewport;
    public CameraShake sceneState;
    public final float zoom100 = 1f;
    public final float zoom135 = 1.35f;
    public final float zoom233 = 2.33f;
    public final float zoom217 = 2.17f;
    public final float zoom211 = 2.11f;
    public final float zoom200 = 2f;
    public final float zoom178 = 1.78f;
    public final float zoom167 = 1.67f;
    public final float zoom150 = 1.5f;
    public final float zoom133 = 1.33f;
    public final float zoom125 = 1.25f;


    public CameraController effectManager;
    public boolean dirty = false;
    public float cameraZoom = 1f;
    public float lastTime = 0f;

    public GameCameraManager() {
        worldCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        // setToOrtho(true) flips the y axis, so y grows downward from the top of the view.
        worldCamera.setToOrtho(true);
        worldCamera.update(false);

        // Near and far planes span -1000 to 1000, so anything drawn at a depth inside that range
        // is kept.
        worldCamera.near = -1000;
        worldCamera.far = 1000;

        guiCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        guiCamera.setToOrtho(true);
        guiCamera.update(false);

        // The screen size is the minimum world size, and each axis may extend up to 1.35 times
        // that to fit other aspect ratios.
        worldViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, (GameManager.screenWidth * zoom135), (GameManager.screenHeight * zoom135), worldCamera);
        guiViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, (GameManager.screenWidth * zoom135), (GameManager.screenHeight * zoom135), guiCamera);

        // Both cameras are centred on the middle of the screen, so world point (0,0) sits at the
        // view's top-left corner.
        worldCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        guiCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);

        sceneState = new CameraShake();
        effectManager = new CameraController();

    }

    public float getCameraZoom() {
        return cameraZoom;
    }


    public void paint(PolygonSpriteBatch spriteBatch) {
        effectManager.draw(spriteBatch);

    }

    public void applyZoom(float value) {
        // Exact float comparison: a repeat call with the same value changes nothing and skips the
        // camera update.
        if (getCameraZoom() == value) return;

        setCameraZoom(value);
        if (CameraController.shakeEnabled) {
            effectManager.setShakeScale(value);
        } else {
            // A value of 2 sets camera zoom 0.5, showing half the area, so objects appear twice as
            // large.
            worldCamera.zoom = 1f / value;
            worldCamera.update(false);
        }
    }

    /**
     * Rotates by lastTime minus time: going from 0 to 5 rotates by -5 degrees. The first call
     * compares against the initial 0.
     */
    public void advanceTime(float time) {
        float delta = lastTime - time;
        lastTime = time;
        worldCamera.rotate(delta);
        worldCamera.update(false);

    }

    public final void setCameraZoom(float val) {
        this.cameraZoom = val;
    }


    public void updateCameras() {
        worldCamera.update(false);

        // Matrices are refreshed before the shake and the controller are applied to the camera.
        sceneState.apply(worldCamera);
        effectManager.followBone(worldCamera);
    }

    public static void deallocateStatic() {

    }

    public void setWorldScale(float value) {
        worldCamera.zoom = 1f / value;
        worldCamera.update(false);
    }


    public void onEvent(int EVENT, float value, int value2) {

    }

    public void onMessage(int messageId, int param1, String param2) {

    }

    public float getScale() {
        return getCameraZoom();
    }

    /**
     * Last angle passed to setRotation, starting at 0. advanceTime rotates the camera without
     * updating this value.
     */
    private float rotation;

    /** Turns the world camera to the angle (degrees). */
    public void setRotation(float angle) {
        // Example: a stored 30 and a new 45 rotate the camera by 15.
        worldCamera.rotate(angle - rotation);
        rotation = angle;
        worldCamera.update(false);
    }
}
