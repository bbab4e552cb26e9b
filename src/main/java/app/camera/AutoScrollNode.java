/*
 * Acts as a camera target that, once active, moves each update either along an attached path or by
 * a fixed per-frame velocity, and keeps itself set as the camera target while it moves. It starts
 * in one of two ways: a countdown timer, started by resetGameObject and ticked in update, turns on
 * autoScroll when it fires and then stops, or an "activate" switch event turns it on at once.
 * Speed, zoom, delay, start flag and velocity come from the map attributes, and switch events can
 * later change start position and velocity. When the path ends, the camera goes back to the
 * player.
 */
package app.camera;

import app.collections.PropertyMap;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameCameraManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public class AutoScrollNode extends AnimatedGameObject {
    public FrameTimer timer;
    public float timeInterval;
    public boolean autoScroll, deallocating = false;
    public float startX, startY;

    public AutoScrollNode(MapObjectData mapInfo) {
        // 9996 id
        super(9996, mapInfo);
        initialize();
        // Runs after initialize, so the velocity read here replaces the (1, 1) set there. The
        // timer has already been built from the timeInterval that initialize read.
        loadSettings(mapInfo.attributes);
    }

   private void moveAlongPath() {
       // computeStep returns the new direction. The step then scales it by speed and frame time:
       // velocity (1, 0), speed 6 and deltaTime 0.5 move x by 3.
       velocity = pathWay.computeStep(position, velocity, movementSpeed, pathType);
       position.x += velocity.x * movementSpeed * deltaTime;
       position.y += velocity.y * movementSpeed * deltaTime;
   }

    public final void loadSettings(PropertyMap attr) {
        // Attribute values are strings. A value that is not a number makes parseFloat throw
        // NumberFormatException.
        movementSpeed = Float.parseFloat((String) attr.getOrDefault("speed", "6"));
        GameCameraManager mgr = GameManager.screenManager;
        // With no "scale" attribute the default is the current zoom, so the zoom is re-applied
        // unchanged.
        mgr.applyZoom(Float.parseFloat((String) attr.getOrDefault("scale", "" + mgr.getCameraZoom())));
        // Reads from entityMapInfo.attributes, not from the map passed in.
        timeInterval = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("timeInterval", "3"));

        // parseBoolean gives true only for "true" in any letter case, so any other value leaves
        // scrolling off until the timer or a switch starts it.
        autoScroll = Boolean.parseBoolean((String) attr.getOrDefault("isActive", "false"));
        velocity.x = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("velocityX", "1"));
        velocity.y = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("velocityY", "1"));
    }

    public final void resetToCamera() {
        // Moves to the camera centre only while no countdown is running; otherwise the current
        // position is kept.
        if (!timer.isRunning()) {
            position.x = CameraController.getCenterX();
            position.y = CameraController.getCenterY();
        }
        if (pathWay != null) pathWay.init(this, -1);
        CameraController.setTarget(this);
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry in case the superclass teardown calls back into this method.
        if (deallocating) return;
        deallocating = true;
        if (timer != null) timer.release();
        timer = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationEvent(int id, float f, String str) {
    }

    @Override
    public void animationStateComplete(int animationID) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds bounds) {
        // Reports itself inside any bounds.
        return true;
    }


    public void initialize() {
        // The start point is the position at construction time; "posX"/"posY" switch events can
        // replace it later.
        startX = position.x; startY = position.y;
        velocity = new Vector32(1, 1);
        pathType = 2;
        CameraController.setTarget(this);
        timeInterval = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("timeInterval", "3"));
        timer = new FrameTimer(timeInterval);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onPathEndReached() {
        CameraController.setTarget(GameplayView.getPlayer());
    }

    @Override
    public void onSwitchEvent(Switch_v2 sender, String eventName, float value) {
        // A non-zero value starts scrolling only if it is not already on. A zero value changes
        // nothing and does not turn scrolling off.
        if (eventName.equalsIgnoreCase("activate")) {
            if (value != 0 && !autoScroll) {
                resetToCamera();
                autoScroll = true;
            }
        }
        else if (eventName.equalsIgnoreCase("posX")) startX = value;
        else if(eventName.equalsIgnoreCase("posY"))  startY = -value;

        // These names are matched case-sensitively, unlike the names above, and are checked on
        // every event.
        if(eventName.equals("velocityX")) this.velocity.x = value;
        if(eventName.equals("velocityY"))  this.velocity.y = value;

    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 cam) {
        if (DebugManager.topLevelDebug) {
            Bitmap.drawPixel(spriteBatch, position.x - cam.x, position.y - cam.y, 5, 5, 0,0,255,255);
            Bitmap.drawText(spriteBatch, "autoScroll: " + autoScroll, position.x  - cam.x, position.y - cam.y, 255, 0, 0, 255);
            if (pathWay != null) pathWay.draw(spriteBatch, cam);
        }
    }

    @Override
    public void resetGameObject() {
        autoScroll = false;
        position.x = startX; position.y = startY;
        if (pathWay != null) pathWay.init(this, -1);
        // The timer is started before resetToCamera, which tests whether it is running.
        timer.start();
        resetToCamera();
    }

    @Override
    public void update() {
        // When tickOnce returns true, scrolling is switched on and the timer is stopped, so this
        // block is skipped from then on.
        if (timer.isRunning()) {
            boolean timeremaining = timer.tickOnce();
            if (timeremaining) {
                autoScroll = true; timer.stopTimer();
            }
        }
        if (autoScroll) {
            CameraController.setTarget(this);
            if (pathWay != null) moveAlongPath();
            else {
                // Without a path, the velocity is added raw each update, with no speed or frame
                // time: velocity (1, 1) adds 1 to x and to y every frame.
                position.x += velocity.x;
                position.y += velocity.y;
            }
        }
    }
}
