package com.taltavik.gamemanager;

/**
 * GameManager under the name its callers use (screenWidth, screenHeight, currentCanvas).
 */
public class AppHost extends GameManager {
}
