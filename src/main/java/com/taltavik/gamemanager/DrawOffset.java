package com.taltavik.gamemanager;

/**
 * A drawing offset (the camera position subtracted when drawing): Vector32 under the name its
 * callers use.
 */
public class DrawOffset extends Vector32 {

    public DrawOffset(float x, float y) {
        super(x, y);
    }
}
