/*
 * Builds a fixed, invulnerable, untargetable hazard from map data and lets it pass damage to
 * entities that touch it. The constructor takes rotation and facing from the map entry and works
 * out world-space bounds. It loads the shared CSV config once into a static field, then builds a
 * bounds collision in the "environmentalDamage" category. Each unattached update refreshes that
 * collision and each body paint draws it. applyDamage ignores the amount and only sends event 12
 * to entities whose type is 2.
 */
package com.taltavik.newgameproject;

import cinematic.Cinematic;
import collision.BoundsCollision;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimationController;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import enemies.EnemyBase;
import app.collections.PlatformService2;
import app.collections.PropertyMap;

public class DamagingObject extends EnemyBase {
    public int animationId;
    /**
     * Shared by every instance and created by the first loadConfig. _deallocateStatic releases it
     * and sets it back to null, so the next load reads the CSV again.
     */
    public static EnemyConfig config;
    public boolean deallocating = false;

    /**
     * The offsets are ordered left, top, right, bottom relative to position. For example, position
     * (100, 50) with bounds {-8, -4, 8, 4} gives left 92, top 46, right 108, bottom 54.
     */
    private void updateBounds(MapObjectData mapObject) {
        this.left = position.x + mapObject.bounds[0];
        this.right = position.x + mapObject.bounds[2];
        this.top = position.y + mapObject.bounds[1];
        this.bottom = position.y + mapObject.bounds[3];
    }

    private void applyProperties(PropertyMap properties) {

    }

    private void createCollision() {
        // The collision shape comes from the same entityMapInfo bounds offsets that
        // updateObjectBounds uses.
        collision = new BoundsCollision(this, this.entityMapInfo.bounds);
        collision.setCategory("environmentalDamage");
    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
    }

    public void loadConfig() {
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/enemies/DamagingObject.csv");
        }
        // Per-object "HP" and "damage" attributes override the config. The fallback is the config
        // number turned into a string, so both paths go through parseFloat, and non-numeric text
        // throws. Max and current HP start equal.
        this.maxHP = this.currentHP = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("HP", config.hp + ""));
        this.damage = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("damage", config.damage + ""));

        animationId = PlatformService2.hashString(getStringProperty("animationName"));
    }
    public String getStringProperty(String id) {
        // The map attribute wins; otherwise the config property is used, and the result is null if
        // neither one defines the id.
        return (String) this.entityMapInfo.attributes.getOrDefault(id, (String) config.properties.get(id));
    }

    @Override
    public void _deallocateClass() {
        // The flag stops re-entry if the superclass teardown calls back into this method, and it
        // is cleared afterwards.
        if (deallocating)
            return;

        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onStateComplete(int stateId) {

    }

    @Override
    public void onFirstUpdate() {

    }

    public void initialize() {
        this.animation = new AnimationController() {

            @Override
            public void reset() {

            }

            @Override
            public int getRows() {
                // Rows and columns are the bounds height and width truncated to int, so they only
                // make sense after updateBounds has run.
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
        createCollision();
    }

    public DamagingObject(MapObjectData mapObjectData) {
        super(351, mapObjectData);
        this.rotation = mapObjectData.rotation[0];
        this.facingDirection = GameUtils.signWithZero(mapObjectData.scale[0]);
        this.isInvulnerable = true;
        // Bounds are set before initialize so the animation controller reports real sizes.
        // updateObjectBounds later recomputes them from entityMapInfo.
        updateBounds(mapObjectData);
        loadConfig();
        applyProperties(mapObjectData.attributes);
        initialize();
        updateObjectBounds();
        this.doesShockDamage = false;
        this.targetable = false;
    }

    @Override
    public void onCinematicEvent(String name, String[] args, Cinematic caller) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 caller, String name, float param) {
        if (name.equalsIgnoreCase("remove")) {
            // A param of exactly 1 marks the object for removal, and any other value clears the
            // mark.
            setRemove(param == 1);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {

        // The camera point is subtracted from each edge so the bounds rectangle is outlined in
        // screen space.
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, top - point.y, left - point.x, bottom - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, top - point.y, right - point.x, top - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, bottom - point.y, right - point.x, bottom - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - point.x, bottom - point.y, right - point.x, top - point.y, 3, 255, 0, 255, 255);
    }

    @Override
    public void applyDamage(GameEntity entity, float damage) {
        // The damage argument is not used; the receiving entity handles event 12 itself.
        if (entity.type == 2) {
            entity.onExternalEvent(12, this);
        }
    }

    @Override
    public void updateObjectBounds() {
        updateBounds(this.entityMapInfo);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

    }

    @Override
    public void updateUnattached() {
        // The collision is refreshed on every unattached update so it tracks the current object
        // state.
        collision.update();
    }

    @Override
    public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        collision.render(polygonSpriteBatch, point);
    }

}
