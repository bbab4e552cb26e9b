/*
 * Moves an invisible carrier object along an optional path, spins it and removes it once it has no
 * children. The map-data constructor reads a speed, defaulting to 2, and an angular velocity,
 * defaulting to 0, and both can be changed at runtime by switch events. Each update first steps
 * along pathWay if there is one, then advances rotation and checks the child list. When
 * moveWithPlayer is set, it also pulls the position toward the camera. Children update normally,
 * or through updateFromParentEmpty when useEmptyChildUpdate is set.
 */
package com.taltavik.newgameproject;

import app.camera.CameraController;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class PathMovingHazard extends AnimatedGameObject {

    public boolean lockY;
    public boolean lockX;
    /**
     * Owned by this object: _deallocateClass releases it and clears the reference.
     */
    public FrameTimer smoother = new FrameTimer(3.0f);
    /**
     * This is the fraction of the remaining camera gap closed per update: 0 leaves the object in
     * place and 1 snaps it onto the camera.
     */
    public float followSpeed;
    /**
     * This constructor sets only the position. Bounds, speed and the animation controller stay
     * unset.
     */
    public PathMovingHazard(float x, float y) {
        super(8999);
        this.position = new Vector32(x, y);

    }

    private void updateBounds(MapObjectData mapObject) {
        this.left = position.x + mapObject.bounds[0];
        this.right = position.x + mapObject.bounds[2];
        this.top = position.y + mapObject.bounds[1];
        this.bottom = position.y + mapObject.bounds[3];
    }

    public void moveAlongPath() {
        // movementSpeed is given to computeStep and also scales the result. For example, a
        // velocity of (1, 0) with speed 2 and deltaTime 0.5 moves x by 1.
        velocity = pathWay.computeStep(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;

        deallocating = true;

        // The null check keeps a second teardown from touching a timer that has already been
        // released.
        if (smoother != null) {
            smoother.release();
        }
        smoother = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSwitchEvent(Switch_v2 caller, String name, float param) {
        if (name.equalsIgnoreCase("speed")) {
            movementSpeed = param;
        }
        if (name.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = param;
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        if (pathWay != null)
            pathWay.draw(polygonSpriteBatch, point);
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, top - point.y, left - point.x, bottom - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, top - point.y, right - point.x, top - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, bottom - point.y, right - point.x, bottom - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - point.x, bottom - point.y, right - point.x, top - point.y, 3, 255, 0, 255, 255);

    }

    @Override
    public void removeFromCinematicTimeLines() {
        // Keep-alive hazards stay registered with cinematic timelines.
        if (!this.keepAlive) {
            super.removeFromCinematicTimeLines();
        }
    }

    @Override
    public void setKeepAlive() {
        // A missing attribute defaults to true, and parseBoolean treats any text other than a
        // case-insensitive "true" as false. Only keep-alive objects are registered by name with
        // the map.
        this.keepAlive = Boolean.parseBoolean((String) this.entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (this.keepAlive) GameMap.getInstance().addEntityName(this);
    }

    @Override
    public boolean shouldUpdateObject(Bounds bounds) {
        return super.shouldUpdateObject(bounds);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {

        if (pathWay != null)
            moveAlongPath();
        rotation += angularVelocity * deltaTime;
        // A null or empty child list marks the hazard for removal on every update, so a hazard
        // without children removes itself.
        if (childrenList == null || (childrenList != null && childrenList.size() == 0))
            setRemove(true);
        if(moveWithPlayer) {
            // Example: camera x 100, position x 60 and followSpeed 0.25 move x by 10 to 70. A
            // locked axis multiplies the gap by 0.
            position.x += (CameraController.getX() - position.x) * (lockX ? 0 : followSpeed);
            position.y += (CameraController.getY() - position.y) * (lockY ? 0 : followSpeed);
        }
    }

    @Override
    public void updateChildren() {
        if (!useEmptyChildUpdate) {
            super.updateChildren();
        } else {
            // In this mode each child gets updateFromParentEmpty instead of the base child update.
            for (int i = 0; i < childrenList.size(); i++) {
                GameEntity entity = (GameEntity) childrenList.get(i);
                entity.updateFromParentEmpty();
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        updateBounds(this.entityMapInfo);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    public boolean deallocating = false;
    public boolean useEmptyChildUpdate = false;
    public float angularVelocity;

    public void animationStateComplete(int trackIndex) {

    }

    public void resetGameObject() {

    }

    public PathMovingHazard(MapObjectData mapObjectData) {
        super(8999, mapObjectData);
        // Attribute values are strings and are parsed here; a missing speed gives 2.
        movementSpeed = Float.parseFloat((String) mapObjectData.attributes.getOrDefault("speed", "2"));
        // A missing angularVelocity gives 0, so the hazard does not spin.
        angularVelocity = mapObjectData.attributes.containsKey("angularVelocity") ? Float.parseFloat((String) mapObjectData.attributes.get("angularVelocity")) : 0f;
        updateBounds(mapObjectData);
        animation = new AnimationController(){

            @Override
            public void reset() {

            }

            @Override
            public int getRows() {
                // The controller's dimensions follow the bounds just computed above.
                return (int) (bottom - top);
            }

            @Override
            public int getColumns() {
                return (int) (right - left);
            }

            @Override
            public void select(int state, boolean loop, int startFrame) {

            }

            @Override
            public void refresh() {

            }
        };
    }
}
