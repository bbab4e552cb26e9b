/*
 * Tracks a parent entity's hit points and positions itself either on a parent skeleton bone or
 * relative to its parent. Each update first eases displayedHP toward the parent's current HP. When
 * fading is enabled, it then drives an alpha that jumps to full when HP changes and eases toward
 * zero once the one-second fade timer fires. Finally it snaps to the parent bone. Behaviour flags
 * come from the map object's attributes, falling back to a CSV config shared by every instance and
 * loaded once. Culling and update checks delegate to the parent, so a parent must be set before
 * the map asks for them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import autocomplete.DebugManager;

public class HealthBarObject extends AnimatedGameObject {

    /**
     * Shared by all bars and loaded lazily by loadConfig; readConfig dereferences it, so it must
     * be loaded before any flag is read.
     */
    public static EnemyConfig healthBarConfig;

    /**
     * Eased copy of the parent's HP; paint skips drawing once this is at or below 0.1 and the
     * parent's HP is at or below zero.
     */
    public float displayedHP;
    /**
     * Used as the alpha target rather than an HP value: 255 while HP has recently changed, 0 after
     * the fade timer fires.
     */
    public int lagHP;
    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    public boolean followParent;

    /**
     * Parent HP seen by the previous updateFade call, compared each call to detect a change.
     */
    public float lastHP;

    public boolean fadeOutBar;
    public int alpha = 255;
    public FrameTimer fadeTimer;

    public boolean isBossBar;
    public boolean isVisible = false;

    public HealthBarObject(MapObjectData enemyInfo) {
        super(357, enemyInfo);
        // Config loading must come before loadFlags, because readConfig takes its defaults from
        // healthBarConfig's properties.
        loadConfig();
        GameAssets.loadHealthBars();
        loadFlags();
        fadeTimer = new FrameTimer(1.0f);
        alpha = 255;
    }

    /**
     * Idempotent: a second call keeps the already loaded config.
     */
    public static void loadConfig() {
        if (healthBarConfig != null) {
            return;
        }

        healthBarConfig = new EnemyConfig("Configs/GameObjects/SmallHealthBar.csv");
    }

    /**
     * Copies the bone's world position every call, and copies its rotation and scale only when the
     * flags allow.
     */
    public final void followBone() {
        this.position.x = parentBone.getWorldX();
        this.position.y = parentBone.getWorldY();

        if (rotateWithParentBone) {
            this.rotation = parentBone.getRotation();
        }

        if (!ignoreParentBoneScale) {
            this.setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    /**
     * Each HP change restarts the timer and sets alpha and its target to 255; alpha is then
     * interpolated toward lagHP with factor 0.1 per call and truncated to int, so it decays
     * gradually instead of vanishing once the target drops.
     */
    public final void updateFade() {
        //if HP changed since the last frame.
        if (lastHP != parent.currentHP) {
            //start timer..
            fadeTimer.start();
            alpha = 255;
            //reset fade target.
            lagHP = 255;
        }

        //fade to lag value.
        alpha = (int) GameUtils.lerp(alpha, lagHP, 0.1f);

        //fade out once the timer elapses.
        if (fadeTimer.tick(deltaTime)) {
            // From here the bar fades toward 0 and stays faded until the parent's HP changes
            // again.
            lagHP = 0;
        }

        //track last HP.
        lastHP = parent.currentHP;
    }

    public final void updateDisplayedHP() {

        // The target is the parent's current HP despite the local name; a parent at or below zero
        // HP uses the larger factor 0.1 instead of 0.05, both scaled by deltaTime, so the bar
        // drains faster on death.
        float maxHP = parent.currentHP;
        float lerpFactor = maxHP <= 0 ? 0.1f : 0.05f;
        displayedHP = GameUtils.lerp(displayedHP, maxHP, lerpFactor * deltaTime);
    }

    /**
     * Keys starting with "dont" and "visible" are negated; when a key is missing from both the
     * attributes and the config, parseBoolean(null) yields false, so the bar rotates with its
     * bone, follows its parent and starts hidden. followParent is read from the
     * "dontRotateWithParent" key.
     */
    public final void loadFlags() {
        rotateWithParentBone = !Boolean.parseBoolean(readConfig("dontRotateWithParentBone"));
        ignoreParentBoneScale = Boolean.parseBoolean(readConfig("ignoreParentBoneScale"));
        followParent = !Boolean.parseBoolean(readConfig("dontRotateWithParent"));
        hide = !Boolean.parseBoolean(readConfig("visible"));
        isBossBar = Boolean.parseBoolean(readConfig("bossBar"));
        fadeOutBar = Boolean.parseBoolean(readConfig("fadeOutBar"));
    }

    public final String readConfig(String key) {
        // A map attribute overrides the CSV default; if neither has the key the result is null.
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) healthBarConfig.properties.get(key));
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventKey) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        return parent.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void animationStateComplete(int index) {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void onExternalEvent(int eventType, GameEntity entity) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String event, String value) {
        if (event.equalsIgnoreCase("visible")) {
            // Any value other than "true" (case-insensitive) hides the bar.
            hide = !value.equalsIgnoreCase("true");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector2) {
        // Because && binds tighter than ||, the HP test hides the bar only when both the eased and
        // the actual HP are depleted.
        if (parent == null || parent.hide || hide || displayedHP <= 0.1f && parent.currentHP <= 0) {
            return;
        }

        float xPos = position.x - vector2.x;
        float yPos = position.y - vector2.y;

        float scaleX = getScaleX();
        float scaleY = getScaleY();

        float maxHP = parent.maxHP;

        // Debug marker drawn at the world position, with the camera offset passed separately.
        if (DebugManager.topLevelDebug) {
            Bitmap.drawPointAtColor(polygonSpriteBatch, position.x, position.y, vector2, RgbaColor.yellow);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector32 offset) {
        super.paintDebug(polygonSpriteBatch, offset);
        Bitmap.drawPointColor(polygonSpriteBatch, position.x - offset.x, position.y - offset.y, RgbaColor.yellow);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void _deallocateClass() {

    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean shouldUpdateObject(Bounds rect) {
        return parent.shouldUpdateObject(rect);
    }

    @Override
    public void update() {

        // Bone following runs last so the position reflects the bone after this frame's HP and
        // fade updates.
        updateDisplayedHP();

        if (fadeOutBar) {
            updateFade();
        }

        if (parentBone != null) {
            followBone();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float parentX, float parentY) {
        // A parent that neither moved nor rotated leaves the bar untouched.
        if (deltaRotation == 0 && deltaY == 0 && deltaX == 0) {
            return;
        }
        // Bone-attached bars are placed by followBone in update instead.
        if (parentBone != null) {
            return;
        }

        saveOldParameters();

        position.x += deltaX;
        position.y += deltaY;
        // Without followParent the bar only translates with its parent: no rotation around it and
        // no rotation change.
        if (!followParent) {
            if (GameMap.getInstance() != null && gameObject != null) {
                GameMap.getInstance().grid.updateEntity(this);
            }
            updateChildren();
            return;
        }

        // The blended point is derived from the parent's position, this translated position and
        // parentX/parentY; only the difference is added, on top of the plain translation.
        float positionXRotated = GameUtils.blendX(parent.position.x, parent.position.y, position.x, position.y, parentX, parentY);
        float positionYRotated = GameUtils.blendY(parent.position.x, parent.position.y, position.x, position.y, parentX, parentY);
        float deltaPosX = positionXRotated - position.x;
        float deltaPosY = positionYRotated - position.y;
        position.x += deltaPosX;
        position.y += deltaPosY;

        rotation += deltaRotation;

        // Spatial-grid registration is refreshed only when a map exists and gameObject is set.
        if (GameMap.getInstance() != null && gameObject != null) {
            GameMap.getInstance().grid.updateEntity(this);
        }

        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 200 by 200 box centred on the position, independent of the parent's size.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }


}
