package com.taltavik.gamemanager;

/**
 * GameMap under the name its callers use (getInstance, the entity map, the camera offset).
 */
public class GameEngine extends GameMap {
}
