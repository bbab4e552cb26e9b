package com.taltavik.gamemanager;

/**
 * The state a map is in (GameMap.mapState); nothing is kept in it yet.
 */
public class MapState {
}
