/*
 * Callbacks a wave receives: wave start, entity attachment, rendering of a collider, and the start
 * and end of named events.
 */
package com.taltavik.gamemanager;

import app.collections.PropertyMap;
import collision.ColliderObject;

public interface WaveListener {
    void onWaveStart(GameMap map, PropertyMap def);
    void onEntityAttach(GameMap map, GameEntity entity);
    void onRender(ColliderObject c, PropertyMap event);
    void onEvent(GameMap map, PropertyMap def, String event);
    void onEventEnd(GameMap map, PropertyMap def, String event);
}
