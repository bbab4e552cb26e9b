package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A map marker that exists once in a map (e.g. the slow-motion draw order): it keeps its map
 * data and position and is neither drawn nor animated.
 */
public class SingletonEntity extends GameEntity {

    public SingletonEntity(MapObjectData mapObjectData) {
        super(mapObjectData);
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
