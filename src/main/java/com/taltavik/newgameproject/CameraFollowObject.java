/*
 * Keeps an object either at a fixed spot relative to the camera or moving at a velocity set by
 * switch events. When the map attribute followCamera is true, the object registers with
 * CameraController, and both tick and update place it at the camera centre minus an offset.
 * computeCameraOffsets captures that offset once, and it is then scaled by how much the camera
 * size has changed. Otherwise update moves the position by velocity times deltaTime, and "speedY"
 * and "removeSpeed" events set and clear that velocity.
 */
package com.taltavik.newgameproject;

import app.camera.CameraController;
import app.camera.Tickable;
import collision.BoundsCollision;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;

public class CameraFollowObject extends AnimatedGameObject implements Tickable {

    /**
     * Each constructor call overwrites this, so it holds the most recently built object, or null
     * after _deallocateStatic or _initStatic.
     */
    public static CameraFollowObject instance;

    public static CameraFollowObject getInstance() {
        return instance;
    }

    public float initialCameraWidth;
    public float cameraOffsetX;
    public float initialCameraHeight;
    public float cameraOffsetY;
    public boolean deallocating = false;
    public Vector32 speedVector;
    public boolean followCamera;

    public CameraFollowObject(MapObjectData data) {
        super(9999, data);
        velocity = new Vector32(0, 0);
        speedVector = new Vector32(0, 0);
        movementSpeed = 0;
        instance = this;
        // The cast needs a String attribute. Boolean.parseBoolean is true only for "true" in any
        // letter case, so a missing attribute or any other text leaves the object free-moving.
        followCamera = Boolean.parseBoolean((String) data.attributes.get("followCamera", "false"));
        collision = new BoundsCollision(this, data.bounds);
        if (followCamera) {
            CameraController.addListener(this);
        }
    }

    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    public static void _initStatic() {
        instance = null;
    }

    // Captures the camera size and the object's offset from the camera centre on first use
    public final void computeCameraOffsets() {
        // A size of 0 means "not yet captured". For example, camera centre y 300 and position y
        // 260 give cameraOffsetY 40. If the camera itself reports 0, the capture repeats on the
        // next call.
        if (initialCameraHeight == 0) {
            initialCameraHeight = CameraController.getHeight();
            cameraOffsetY = CameraController.getCenterY() - this.position.y;
        }
        if (initialCameraWidth == 0) {
            initialCameraWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - this.position.x;
        }
    }

    @Override
    public void _deallocateClass() {
        // Returns at once on re-entry, for example when super._deallocateClass leads back here, so
        // speedVector is disposed only once per call chain. The flag is cleared at the end so a
        // later deallocation runs in full.
        if (deallocating)
            return;
        deallocating = true;

        if (speedVector != null)
            speedVector.dispose();
        speedVector = null;

        super._deallocateClass();
        deallocating = false;
    }


    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String attribute, float value) {

        // velocity.y always takes the new value, but speedVector.y keeps the first non-zero value
        // until removeSpeed zeroes it. For example, speedY 5 and then speedY 8 leave velocity.y at
        // 8 and speedVector.y at 5.
        if (attribute.equals("speedY")) {
            velocity.y = value;
            if (speedVector.y == 0)
                speedVector.y = value;
        }

        if (attribute.equals("removeSpeed")) {
            velocity.zero();
            speedVector.zero();
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        collision.drawCollision(polygonSpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        drawPosition(polygonSpriteBatch, point);
        drawString(polygonSpriteBatch, "simpleObj:" + (velocity.isZero() ? "stopped" : "moving"), 0, point);
    }

    @Override
    public void update() {

        // While the camera is locked, the position stays where it was. For example, offset x 50
        // captured at width 800 becomes 100 at width 1600, so with centre x 400 the object sits at
        // 300.
        if (followCamera) {
            if (!CameraController.isLocked()) {
                computeCameraOffsets();

                float zoomOffsetX = cameraOffsetX * (CameraController.getWidth() / initialCameraWidth);
                this.position.x = CameraController.getCenterX() - zoomOffsetX;

                float zoomOffsetY = cameraOffsetY * (CameraController.getHeight() / initialCameraHeight);
                this.position.y = CameraController.getCenterY() - zoomOffsetY;
            }
        } else {

            this.position.x += velocity.x * deltaTime;
            this.position.y += velocity.y * deltaTime;
        }
        // Runs in both modes after the position changes, so the collision shape matches this
        // frame's position.
        collision.updateCollision();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        return true;
    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public void animationEvent(int nameID, float frameTime, String frameData) {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void tick() {
        // Repeats update's placement without the isLocked check, then sets a 100 by 100 box. For
        // example, position (300, 200) gives left 250, right 350, top 150 and bottom 250.
        if (followCamera) {
            computeCameraOffsets();
            float zoomOffsetX = cameraOffsetX * (CameraController.getWidth() / initialCameraWidth);
            if (this.position == null) {
                this.position = new Vector32();
            }
            this.position.x = CameraController.getCenterX() - zoomOffsetX;
            float zoomOffsetY = cameraOffsetY * (CameraController.getHeight() / initialCameraHeight);
            this.position.y = CameraController.getCenterY() - zoomOffsetY;
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }

    @Override
    public boolean shouldUpdateObject(Bounds otherBounds) {
        return true;
    }
}
