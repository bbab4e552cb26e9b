/*
 * Groups game entities and Spine skeletons so they are drawn together at one position in the draw
 * order. Each proxy registers itself in the static drawOrderList, which is kept sorted by
 * ascending drawOrder at construction time. addToGroup then queues an entity into the proxy at a
 * given list index. paint renders every queued skeleton and empties both queues, so callers have
 * to queue objects again every frame.
 */
package com.taltavik.newgameproject;

import cinematic.Cinematic;
import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;

public class DrawOrderProxy extends AnimatedGameObject {

    public ObjectArrayList gameObjects;
    public ObjectArrayList platformObjects;
    public static ObjectArrayList drawOrderList = new ObjectArrayList();

    public DrawOrderProxy(MapObjectData mapObjectData) {
        super(426, mapObjectData);

        initialize();

        // Inserts before the first proxy with a larger drawOrder, so proxies with equal drawOrder
        // keep their creation order; e.g. with orders 1, 3, 3 a new 3 is appended after them.
        for (int i = 0; i < drawOrderList.size(); ++i) {
            if (this.drawOrder < ((DrawOrderProxy) drawOrderList.get(i)).drawOrder) {
                drawOrderList.insert(i, this);
                break;
            }
        }

        if (!drawOrderList.contains(this))
            drawOrderList.add(this);

        updateObjectBounds();
    }

    public static void addToGroup(int groupId, GameEntity gameObject) {
        // groupId is used as a position in drawOrderList, not as a drawOrder value, so it must be
        // a valid index into the sorted list.
        DrawOrderProxy drawOrderProxy = (DrawOrderProxy) drawOrderList.get(groupId);
        drawOrderProxy.gameObjects.add(gameObject);
    }

    public static void _initStatic() {
        // Replaces the list with an empty one, so proxies created before this call can no longer
        // be reached through addToGroup.
        drawOrderList = new ObjectArrayList();
    }

    public void initialize() {
        gameObjects = new ObjectArrayList();
        platformObjects = new ObjectArrayList();
    }

    @Override
    public void update() {
    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cinematicElement) {
        super.onCinematicEvent(eventName, params, cinematicElement);

        if (eventName.equalsIgnoreCase("drawOrder")) {
            // Only the field changes; the proxy keeps its place in drawOrderList, which is ordered
            // only when proxies are constructed.
            this.drawOrder = Float.parseFloat(params[0]);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw_v2, String event, float eventTime) {
        if (event.equalsIgnoreCase("drawOrder")) {
            this.drawOrder = eventTime;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {


        int prevSrcBlend = polygonSpriteBatch.getBlendSrcFunc();
        int prevDestBlend = polygonSpriteBatch.getBlendDstFunc();

        for (int i = 0; i < gameObjects.size(); ++i) {
            GameEntity gameObject = (GameEntity) gameObjects.get(i);
            SpineAnimationPlayer entity = gameObject.gameObject.animation.skeletonBridge;
            SpineAnimationPlayer.renderSkeleton(polygonSpriteBatch, entity.skeleton, point, true);
        }

        for (int i = 0; i < platformObjects.size(); ++i) {
            SpineAnimationPlayer entity = (SpineAnimationPlayer) platformObjects.get(i);
            SpineAnimationPlayer.renderSkeleton(polygonSpriteBatch, entity.skeleton, point, true);
        }

        // Restores the blend functions read before drawing, in case a rendered skeleton changed
        // them.
        polygonSpriteBatch.setBlendFunction(prevSrcBlend, prevDestBlend);

        gameObjects.clear();
        platformObjects.clear();
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box centred on position.
        this.left = position.x - 10;
        this.right = position.x + 10;

        this.top = position.y - 10;
        this.bottom = position.y + 10;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackId, float processTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackId) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        // Always reported as inside, so the proxy is never culled; it is also kept out of grid
        // cells below.
        return true;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Bounds r) {
        return true;
    }
}
