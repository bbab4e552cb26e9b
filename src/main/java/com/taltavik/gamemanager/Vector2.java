package com.taltavik.gamemanager;

/**
 * A 2D point: Vector32 under the name its callers use.
 */
public class Vector2 extends Vector32 {

    public Vector2(float x, float y) {
        super(x, y);
    }
}
