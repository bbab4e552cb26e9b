package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The "no parent" entity: ID -1, never drawn or updated. Entities start with it as their parent
 * and fall back to it when a parent name is not found.
 */
public class InvalidEntity extends GameEntity {
    private static InvalidEntity instance;
    private static boolean creating;

    private InvalidEntity() {
        ID = -1;
        name = "invalid";
    }

    /** The one instance; while it is being made its own parent is null. */
    public static InvalidEntity getInstance() {
        if (instance == null && !creating) {
            creating = true;
            instance = new InvalidEntity();
            creating = false;
        }
        return instance;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector32 cameraPos) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void update() {
    }
}
