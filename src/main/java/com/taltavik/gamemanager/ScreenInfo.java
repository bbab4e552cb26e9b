package com.taltavik.gamemanager;

/**
 * GameManager under the name its callers use (screenWidth, screenHeight, offsetX).
 */
public class ScreenInfo extends GameManager {
}
