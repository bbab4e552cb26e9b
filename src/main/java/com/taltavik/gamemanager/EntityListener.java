/*
 * Callback contract for entity events, additions and removals, each receiving the GameEntity
 * involved.
 */
package com.taltavik.gamemanager;

public interface EntityListener {
    public void onEntityEvent(int messageId, GameEntity theEntity, Object[] objects);

    public void onEntityAdded(GameEntity theEntity);

    public void onEntityRemoved(GameEntity theEntity);
}
