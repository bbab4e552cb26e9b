package app.shop;

import app.collections.PlatformService2;

/**
 * Display values of the level result screen: the scale of the player character standing beside
 * the panel, and the animation the victory-star skeleton plays once when the screen opens.
 */
public abstract class Glyph {
    public static float characterScale = 1f;
    public static final int victoryAnim = PlatformService2.hashString("victory");
}
