/*
 * Marks a map position that WaveManager collects through the spawn point's belongsTo names, and it
 * can optionally keep a fixed offset from the camera centre. The static fields cache the camera
 * centre and the ratio of the current screen size to a reference size; update and tick read them
 * to move camera-following points. When attached to a parent bone, the point copies the bone's
 * world position, its scale and, unless disabled, its rotation. Cinematic and switch events toggle
 * activation, camera following and the axis locks, and paintDebug outlines a 100 by 100 box that
 * is drawn darker when inactive.
 */
package com.taltavik.newgameproject;

import app.camera.CameraController;
import app.camera.Tickable;
import cinematic.Cinematic;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class SpawnPoint extends AnimatedGameObject implements Tickable {
    /**
     * Reference screen size, taken from the camera by the first updateScreenScale call that finds
     * it zero.
     */
    public static float refScreenWidth;
    public static float scaleX;
    public static float refScreenHeight;
    public static float scaleY;
    public static float cameraY;
    public static float cameraX;

    public float offsetX;
    public float offsetY;
    public boolean offsetXSet;
    public boolean offsetYSet;
    public boolean activated;

    public boolean lockX;
    public boolean lockY;
    public boolean followCamera;
    public boolean rotateWithParentBone;

    public SpawnPoint(MapObjectData data) {
        super(-1, data);
        // The bounds are a 100 by 100 box centred on the position. tick and paintDebug recompute
        // them after moves.
        this.top = this.position.y - 50;
        this.bottom = this.position.y + 50;
        this.right = this.position.x + 50;
        this.left = this.position.x - 50;

        lockY = Boolean.parseBoolean((String) data.attributes.getOrDefault("lockY", "false"));
        lockX = Boolean.parseBoolean((String) data.attributes.getOrDefault("lockX", "false"));
        followCamera = Boolean.parseBoolean((String) data.attributes.getOrDefault("followCamera", "false"));
        
        // Rotation follows the bone unless dontRotateWithParentBone parses as true, so a missing
        // attribute means it follows.
        rotateWithParentBone = !Boolean.parseBoolean((String) data.attributes.getOrDefault("dontRotateWithParentBone", "false"));

        this.activated = true;

        // Registers with CameraController as a Tickable listener, so tick can reposition the
        // point.
        if (followCamera) CameraController.addListener(this);
    }

    @Override
    public void _deallocateClass() {
        // Zeroing both sizes makes the next updateScreenScale take the screen size at that moment
        // as the new reference.
        refScreenWidth = refScreenHeight = 0;
    }

    private void captureOffset() {

        // Each offset is captured only once, on the first frame the point follows an unlocked
        // camera, so later frames keep the same distance from the camera centre.
        if (!offsetXSet) {
            this.offsetX = cameraX - this.position.x;
            offsetXSet = true;
        }
        if (!offsetYSet) {
            this.offsetY = cameraY - this.position.y;
            offsetYSet = true;
        }
    }

    @Override
    public void update() {
        if (followCamera && !CameraController.isLocked()) {
            captureOffset();
            // The offset is scaled by the screen-size ratio. For example, offsetX 100 with scaleX
            // 1.5 and cameraX 400 gives x = 400 - 150 = 250.
            this.position.x = cameraX - (offsetX * scaleX);
            this.position.y = cameraY - (offsetY * scaleY);
        }

        // A parent bone overrides any camera-following position set just above.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if(rotateWithParentBone)
                rotation = parentBone.getRotation();
            
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Reads the bone again after the cinematic timeline has run, so the point matches the
        // bone's updated pose.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if(rotateWithParentBone)
                rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void updateFromParent(float parentX, float parentY, float parentRotation, float parentScaleX, float parentScaleY) {
        // A locked axis drops the parent's translation on that axis before the base class applies
        // it.
        if(lockY)
            parentY = 0;
        if(lockX)
            parentX = 0;
        // With a parent bone, the position comes from the bone in update, so the parent's X and Y
        // are zeroed. The parent's rotation is also zeroed when rotation comes from the bone.
        if (parentBone != null) {
            if(!rotateWithParentBone){
            	parentY = parentX = 0.0f;
            }else{
              parentY = parentX = parentRotation = 0.0f;
            }
        }
        super.updateFromParent(parentX,parentY,parentRotation,parentScaleX,parentScaleY);
    }

    public static void updateScreenScale() {
        // The first call after a reset records the current size as the reference, which gives a
        // scale of 1. A later resize from 1280 to 1920 wide then gives scaleX 1.5.
        if (refScreenHeight == 0) refScreenHeight = CameraController.getHeight();
        if (refScreenWidth == 0) refScreenWidth = CameraController.getWidth();

        scaleX = CameraController.getWidth() / refScreenWidth;
        scaleY = CameraController.getHeight() / refScreenHeight;

        cameraX = CameraController.getCenterX();
        cameraY = CameraController.getCenterY();
    }

    @Override
    public void animationEvent(int index, float time, String key) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPosition) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        // Flags the point as global and returns true for any rect, so it is never culled by
        // bounds.
        isGlobalEntity = true;
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void tick() {
        if (followCamera) {
            // Recomputes the ratio from the live camera size instead of the cached scaleX and
            // scaleY, using the same centre-minus-scaled-offset formula as update.
            float targetXCamera = offsetX * (CameraController.getWidth() / refScreenWidth);
            if (this.position == null) this.position = new Vector32();
            this.position.x = CameraController.getCenterX() - targetXCamera;
            float targetYCamera = offsetY * (CameraController.getHeight() / refScreenHeight);
            this.position.y = CameraController.getCenterY() - targetYCamera;
            this.top = this.position.y - 50;
            this.bottom = this.position.y + 50;
            this.right = this.position.x + 50;
            this.left = this.position.x - 50;
        }
    }

    @Override
    public void onCinematicEvent(String label, String[] params, Cinematic context) {
        // activate and followCamera read params[0], while lockX and lockY read params[1].
        switch (label) {
            case "activate":
                this.activated = params[0].equals("true");
                break;
            case "followCamera":
                this.followCamera = params[0].equals("true");
                break;
            case "lockX":
                this.lockX = Boolean.parseBoolean(params[1]);
                break;
            case "lockY":
                this.lockY = Boolean.parseBoolean(params[1]);
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 object, String name, String value) {
        switch (name) {
            case "activate":
                // Does the same toggles as the cinematic handler, using the value string. activate
                // and followCamera need exactly "true", while the lock flags go through
                // Boolean.parseBoolean, which ignores case.
                this.activated = value.equals("true");
                break;
            case "followCamera":
                this.followCamera = value.equals("true");
                break;
            case "lockX":
                this.lockX = Boolean.parseBoolean(value);
                break;
            case "lockY":
                this.lockY = Boolean.parseBoolean(value);
                break;
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vector32 cameraPosition) {
        // The bounds are refreshed here so the debug box matches the current position even if tick
        // has not moved them.
        this.top = this.position.y - 50;
        this.bottom = this.position.y + 50;
        this.right = this.position.x + 50;
        this.left = this.position.x - 50;

        super.paintDebug(batch, cameraPosition);

        int alpha = 255;
        // Inactive points use RGB 96 grey instead of white. The alpha passed to drawPolyline stays
        // 255.
        if (!this.activated) alpha = 96;
        // The corners are stored as x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        float[] p = new float[8];
        p[0] = this.left;
        p[1] = this.top;
        p[2] = this.right;
        p[3] = this.top;
        p[4] = this.right;
        p[5] = this.bottom;
        p[6] = this.left;
        p[7] = this.bottom;
        // Offsets by the negated camera position so the box is drawn in screen space.
        Bitmap.drawPolyline(batch, p, (int) CameraController.pixelScale, 0x04, alpha, alpha, alpha, 255, -cameraPosition.x, -cameraPosition.y);
    }
}
