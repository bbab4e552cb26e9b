/*
 * Invisible rectangular collider that carries a damage value, lives about three seconds and can
 * own an attached visual effect. spawn configures the area and then registers it with the GameMap
 * instance through Cutscene.addEntityAndGameObject. configure sizes the collider box either from
 * the given width and height or from the effect's size scaled by radius. update counts frames
 * against lifeTime and flags removal. _deallocateClass also tears down the effect.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import collision.BaseCollider;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;

public class DamageArea extends AnimatedGameObject {

    /**
     * Effect created in configure with this area as its caller; null when no VFXData is given.
     */
    public GameEntity effectCaller;

    public float lifeTime;
    /**
     * Reset to 0 on expiry; elapsed time is taken as frameCounter times deltaTime.
     */
    public int frameCounter;
    public boolean deallocating = false;

    public DamageArea() {
        super(309);
    }


    public DamageArea spawnAtPosition(Vector32 position, float width, float height, String name, float damage, VFXData effectObj, float effectScale) {
        return spawn(position, width, height, 0f, name, damage, effectObj, effectScale);
    }

    public final DamageArea spawn(Vector32 position, float width, float height, float radius, String name, float damage, VFXData effectObj, float effectScale) {
        configure(position, width, height, radius, name, damage, effectObj, effectScale);
        Cutscene.addEntityAndGameObject(GameMap.getInstance(), this, null);
        return this;
    }

    public DamageArea spawnScaled(Vector32 position, float scale, String name, float damage, VFXData effectObj, float effectScale) {
        // The scale is passed as radius with width and height 0, so the box is sized from the
        // effect when one exists, and is otherwise 100 by 100.
        return spawn(position, 0f, 0f, scale, name, damage, effectObj, effectScale);
    }

    public final void configure(Vector32 position, float width, float height, float radius, String name, float damage, VFXData effectObj, float effectScale) {
        // Stores the caller's vector itself rather than a copy, so later changes to it move this
        // area.
        this.position = position;
        this.damage = damage;
        if (width == 0f)
            width = 100f;
        if (height == 0f)
            height = 100f;
        // Draw order comes from the position's z component.
        drawOrder = position.z;
        if (effectObj != null)
            effectCaller = VFXData.createVFXAt(effectObj, position, false, 1, 0f, effectScale, false,
                    this, false, null);

        collision = new BaseCollider(this);
        collision.setName(name);
        // Radius sizing needs an effect: particle effects get a square of side 100 × effectScale ×
        // radius (for example 0.5 and 2 give 100), others use the animation's columns and rows.
        if (radius != 0f && effectCaller != null) {
            if (effectObj.particleName != null) {
                height = width = 100f * effectScale * radius;
            } else {
                width = effectCaller.animation.getColumns() * effectScale * radius;
                height = effectCaller.animation.getRows() * effectScale * radius;
            }
        }
        ((BaseCollider) collision).minX = (int) (position.x - width / 2f);
        ((BaseCollider) collision).maxX = (int) (position.x + width / 2f);
        ((BaseCollider) collision).minY = (int) (position.y - height / 2f);
        ((BaseCollider) collision).maxY = (int) (position.y + height / 2f);
        setRemove(false);
        // Every configure resets lifetime to 3, so setLifeTime must be called after spawn to
        // change it.
        setLifeTime(3f);
    }

    public void setLifeTime(float lifeTime) {
        this.lifeTime = lifeTime;
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call return early, for example when the effect in turn
        // deallocates its caller.
        if(deallocating)return;
        deallocating = true;
        if(effectCaller!=null)effectCaller._deallocateClass();
        effectCaller = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {

        // Only the collider outline is drawn, and only while a collider exists.
        if (collision != null) collision.draw(polyBatch, cameraPos);
    }

    @Override
    public void animationEvent(int eventIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int id) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
        frameCounter++;
        // With deltaTime 1/60 and lifeTime 3, removal comes after roughly 180 frames; a missing
        // collider triggers removal at once.
        if (frameCounter * deltaTime > lifeTime || collision == null) {
            frameCounter = 0;
            setRemove(true);
        }
    }

    @Override
    public void resetGameObject() {

    }

}
