package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The parent of effects drawn above the GUI: a GUI entity that is itself neither drawn nor
 * updated.
 */
public class AboveGuiEntity extends GameEntity {
    private static AboveGuiEntity instance;

    private AboveGuiEntity() {
        isGUIEntity = true;
        name = "aboveGui";
    }

    public static AboveGuiEntity getInstance() {
        if (instance == null) {
            instance = new AboveGuiEntity();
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
