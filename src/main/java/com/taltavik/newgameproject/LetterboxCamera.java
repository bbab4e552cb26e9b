/*
 * Camera object placed from map data. While the camera controller is locked and manual control is
 * on, it eases the controller viewport toward its own bounds each frame and fades in black
 * letterbox bars; otherwise the bars ease back out. The bounds are either the map's bound offsets
 * around the object's position or, when following a parent bone, a screen-sized rectangle centred
 * on that bone. Switch and cinematic events turn manual control on or off and change the blend
 * factor. Entering saves the current view and pauses gameplay; leaving restores that view, unlocks
 * the camera and resumes gameplay.
 */
package com.taltavik.newgameproject;

import app.camera.CameraController;
import app.screens.GameplayView;
import cinematic.Cinematic;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class LetterboxCamera extends AnimatedGameObject {
    public float defaultLerpFactor;
    public float lerpFactor;
    /**
     * Current bar sizes as fractions of screen width or height, eased toward the letterBox targets
     * or toward zero.
     */
    public float leftAmount, rightAmount, topAmount, bottomAmount;
    /**
     * cameraView receives the controller's view each frame, savedView holds the view from before
     * manual control, and blendedView keeps the last viewport that was set.
     */
    public Bounds cameraView = new Bounds(), savedView = new Bounds(), blendedView = new Bounds();
    /**
     * Bar opacity on a 0 to 255 scale, cast to int when drawing.
     */
    public float overlayAlpha = 0;
    public Bounds objectBounds;

    /**
     * Target bar sizes as fractions of the screen, read from map attributes.
     */
    public float letterBoxLeft;
    public float letterBoxRight;
    public float letterBoxTop;
    public float letterBoxBottom;
    public float lerpSpeed;
    public boolean manualControl;
    public boolean disposing = false;

    public LetterboxCamera(MapObjectData entityMapInfo) {
        super(9000, entityMapInfo);

        // The working and default factors both start at 0.1; a "default" lerp event restores the
        // working one.
        lerpFactor = defaultLerpFactor = 0.1f;
        setScale(1, 1);
        updateBounds(this.entityMapInfo);
        objectBounds = new Bounds(left, top, right - left, bottom - top);
        // Attributes are strings, and a value that is not a number makes Float.parseFloat throw.
        // The defaults give no side bars, 0.07-high bars at top and bottom, and an easing speed of
        // 0.05.
        letterBoxLeft = Float.parseFloat((String) this.entityMapInfo.attributes.get("letterBoxLeft", "0.00"));
        letterBoxRight = Float.parseFloat((String) this.entityMapInfo.attributes.get("letterBoxRight", "0.00"));
        letterBoxTop = Float.parseFloat((String) this.entityMapInfo.attributes.get("letterBoxTop", "0.07"));
        letterBoxBottom = Float.parseFloat((String) this.entityMapInfo.attributes.get("letterBoxBottom", "0.07"));
        lerpSpeed = Float.parseFloat((String) this.entityMapInfo.attributes.get("letterBoxLerpSpeed", "0.05"));
    }

    @Override
    public void _deallocateClass() {
        // The flag stops a nested call from disposing twice while disposal is in progress; it is
        // cleared afterwards so a later call runs normally.
        if (disposing)
            return;
        disposing = true;
        if (objectBounds != null)
            objectBounds.dispose();
        objectBounds = null;
        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void breakFromParent() {
        super.breakFromParent();
        // Without a parent bone, updateBounds goes back to the map-defined offsets.
        parentBone = null;
    }

    @Override
    public boolean shouldUpdateObject(Bounds b) {
        return super.shouldUpdateObject(b);
    }

    @Override
    public void update() {
        // Skipped while a cinematic plays; updateAfterCinematicTimeLineUpdate then does the same
        // work.
        if (isCinematicPlaying)
            return;
        if (parentBone != null) {
            // Following a bone copies its world position, scale and rotation onto this object
            // before the bounds are rebuilt.
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
            rotation = parentBone.getRotation();
        }
        updateBounds(this.entityMapInfo);

        if (CameraController.isLocked() && manualControl) {
            // Counter-rotates the screen by the object's rotation.
            GameManager.screenManager.setRotation(-rotation);
            CameraController.copyViewTo(cameraView);
            // Each edge of the controller's current view is blended toward the matching edge of
            // this object by lerpFactor. The result is stored as x, y, width and height and sent
            // back as the new viewport, so repeating this each frame moves the camera gradually.
            float left=GameUtils.lerp(cameraView.left, this.left, lerpFactor);
            float right=GameUtils.lerp(cameraView.right, this.right, lerpFactor);
            float top = GameUtils.lerp(cameraView.top, this.top, lerpFactor);
            float bottom = GameUtils.lerp(cameraView.bottom, this.bottom, lerpFactor);
            objectBounds.setX(left);
            objectBounds.setY(top);
            objectBounds.setWidth(right - left);
            objectBounds.setHeight(bottom - top);
            CameraController.setViewport(objectBounds);
            blendedView.copyFrom(objectBounds);

            applyLetterbox();
        } else {
            // Any frame without both a locked camera and manual control shrinks the bars and fades
            // them out.
            relaxLetterbox();
        }
    }

    private void updateBounds(MapObjectData entityMapInfo) {
        float sx = getScaleX();
        float sy = getScaleY();
        if (parentBone != null) {
            float px = this.position.x;
            float py = this.position.y;
            // With a parent bone, the bounds are one screen in size, scaled and centred on the
            // bone; for example, a 1280-wide screen at scale 1 and x 500 gives left -140 and right
            // 1140.
            left = px - GameManager.screenWidth / 2 * sx;
            right = px + GameManager.screenWidth / 2 * sx;
            top = py - GameManager.screenHeight / 2 * sy;
            bottom = py + GameManager.screenHeight / 2 * sy;
        } else {
            float px = this.position.x;
            float py = this.position.y;
            // Otherwise bounds[0] to bounds[3] are left, top, right and bottom offsets from the
            // position, each scaled on its axis.
            left = px + entityMapInfo.bounds[0] * sx;
            right = px + entityMapInfo.bounds[2] * sx;
            top = py + entityMapInfo.bounds[1] * sy;
            bottom = py + entityMapInfo.bounds[3] * sy;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
        updateBounds(this.entityMapInfo);
    }

    public final void relaxLetterbox() {
        leftAmount = GameUtils.lerp(leftAmount, 0, lerpSpeed);
        rightAmount = GameUtils.lerp(rightAmount, 0, lerpSpeed);
        topAmount = GameUtils.lerp(topAmount, 0, lerpSpeed);
        bottomAmount = GameUtils.lerp(bottomAmount, 0, lerpSpeed);
        // Opacity fades 1.5 times as fast as the bars move.
        overlayAlpha = GameUtils.lerp(overlayAlpha, 0, lerpSpeed * 1.5f);
    }

    public final void applyLetterbox() {
        leftAmount = GameUtils.lerp(leftAmount, letterBoxLeft, lerpSpeed);
        rightAmount = GameUtils.lerp(rightAmount, letterBoxRight, lerpSpeed);
        bottomAmount = GameUtils.lerp(bottomAmount, letterBoxBottom, lerpSpeed);
        topAmount = GameUtils.lerp(topAmount, letterBoxTop, lerpSpeed);
        overlayAlpha = GameUtils.lerp(overlayAlpha, 255.0f, lerpSpeed * 1.5f);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ps, Vector32 vect) {
        Bitmap.drawLine(ps, left - vect.x, top - vect.y, left - vect.x, bottom - vect.y, 3, 255, 255, 0,
                255);
        Bitmap.drawLine(ps, left - vect.x, top - vect.y, right - vect.x, top - vect.y, 3, 255, 255, 0,
                255);
        Bitmap.drawLine(ps, left - vect.x, bottom - vect.y, right - vect.x, bottom - vect.y, 3, 255, 255,
                0, 255);
        Bitmap.drawLine(ps, right - vect.x, bottom - vect.y, right - vect.x, top - vect.y, 3, 255, 255,
                0, 255);
        this.objectBounds.draw(ps, "CameraObject ", vect, 255, 0, 0, 255, 6);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch ps) {
        // Each bar extends 100 pixels past the screen edge; for example, with a 720-high screen
        // and a topAmount of 0.07, the top bar runs from -100 to 50.4 in y. The skip text is drawn
        // whether or not the bars are visible.
        Bitmap.drawPixel(ps, -100, -100, GameManager.screenWidth * leftAmount + 100, GameManager.screenHeight + 100, 0,
                0, 0, (int) overlayAlpha);
        Bitmap.drawPixel(ps, GameManager.screenWidth - GameManager.screenWidth * rightAmount, -100, GameManager.screenWidth * rightAmount + 100,
                GameManager.screenHeight + 200, 0, 0, 0, (int) overlayAlpha);
        Bitmap.drawPixel(ps, -100, -100, GameManager.screenWidth + 200, GameManager.screenHeight * topAmount + 100, 0, 0, 0, (int) overlayAlpha);
        Bitmap.drawPixel(ps, -100, GameManager.screenHeight - GameManager.screenHeight * bottomAmount, GameManager.screenWidth + 200,
                GameManager.screenHeight * bottomAmount + 100, 0, 0, 0, (int) overlayAlpha);

        Bitmap.drawTextRed(ps, "SKIP (6)", GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.9f);
    }

    @Override
    public boolean removeWithParent() {
        // The camera stays when its parent is removed.
        return false;
    }

    @Override
    public void updateFromParent(float x, float y, float fh, float fv, float rotation) {
        if (parentBone != null) {
            // When following a bone, the parent's position is passed as zero, because update takes
            // the position from the bone itself.
            x = 0;
            y = 0;
        }
        super.updateFromParent(x, y, fh, fv, rotation);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updateBounds(this.entityMapInfo);

        if (CameraController.isLocked() && manualControl) {
            GameManager.screenManager.setRotation(-rotation);
            CameraController.copyViewTo(cameraView);
            float left=GameUtils.lerp(cameraView.left, this.left, lerpFactor);
            float right=GameUtils.lerp(cameraView.right, this.right, lerpFactor);
            float top = GameUtils.lerp(cameraView.top, this.top, lerpFactor);
            float bottom = GameUtils.lerp(cameraView.bottom, this.bottom, lerpFactor);
            objectBounds.setX(left);
            objectBounds.setY(top);
            objectBounds.setWidth(right - left);
            objectBounds.setHeight(bottom - top);
            CameraController.setViewport(objectBounds);
            blendedView.copyFrom(objectBounds);

            applyLetterbox();
        } else {
            relaxLetterbox();
        }
    }

    public final void pauseRuntime() {
        GameplayView.getInstance().pauseGameplay();
    }

    public final void exitManualControl() {
        this.manualControl = false;
        // Restores the view captured by enterManualControl, then unlocks the controller, clears
        // any pending restart request and resumes gameplay.
        CameraController.setViewport(savedView);
        CameraController.setLocked(false);
        GameManager.clearRestartRequest();
        GameplayView.getInstance().resumeGameplay();
    }

    public final void enterManualControl() {
        pauseRuntime();
        // The current view is saved before locking so that exitManualControl can restore it.
        CameraController.copyViewTo(savedView);
        CameraController.setLocked(true);
        this.manualControl = true;
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {

    }

    @Override
    public void onCreatedAllObjects() {
        // Once all map objects exist, the scale is reset to 1 and the bounds are rebuilt.
        setScale(1, 1);
        updateBounds(this.entityMapInfo);
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchA, String sender, String receiver) {
        // The sender name selects the action by substring, and the receiver carries "default", a
        // number for the blend factor, or a bone name. "setParentBone" must match exactly and
        // looks the bone up in the parent's skeleton; a name that is not found leaves parentBone
        // null, so map bounds apply.
        if (sender.contains("manualControlOn")) {
            enterManualControl();
        } else if (sender.contains("manualControlOff")) {
            exitManualControl();
        } else if (sender.contains("lerp")) {
            if (receiver.equalsIgnoreCase("default"))
                lerpFactor = defaultLerpFactor;
            else
                this.lerpFactor = Float.parseFloat(receiver);
        } else if (sender.equals("setParentBone")) {
            parentBone = parent.animation.skeletonBridge.skeleton.findBone(receiver);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchA, String sender, float msgWave) {
        if (sender.contains("manualControlOn")) {
            enterManualControl();
        } else if (sender.contains("manualControlOff")) {
            exitManualControl();
        } else if (sender.contains("lerp")) {
            // This numeric overload uses the value directly as the blend factor and has no
            // "default" option.
            this.lerpFactor = msgWave;
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String s) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onCinematicStartEvent(Cinematic myListener2) {
    }

    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic myListener2) {
        // Same actions as the switch events, with the lerp value in params[1], so a lerp event
        // needs at least two parameters.
        if (event.contains("manualControlOn")) {
            enterManualControl();
        } else if (event.contains("manualControlOff")) {
            exitManualControl();
        } else if (event.contains("lerp")) {
            if (params[1].equalsIgnoreCase("default"))
                this.lerpFactor = defaultLerpFactor;
            else
                lerpFactor = Float.parseFloat(params[1]);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ps, Vector32 vect) {
    }

}
