package com.taltavik.gamemanager;

/**
 * A point: Vector32 under the name its callers use.
 */
public class Vector3 extends Vector32 {

    public Vector3(float x, float y, float z) {
        super(x, y, z);
    }
}
