/*
 * Mutable three-component float vector used for positions and velocities, built from floats, an
 * array, another vector or a Spine bone's world position. dispose and deallocate only set a flag;
 * the values stay readable and writable.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;

public class Vector32 {
    /**
     * One shared instance with public fields, so a write to it changes it for every user.
     */
    public static final Vector32 ZERO = new Vector32(0.0F, 0.0F, 0.0F);
    public float x;
    public float y;
    public float z;
    public boolean disposed = false;

    public Vector32() {
        x = 0.0F;
        y = 0.0F;
        z = 0.0F;
    }
    public void dispose() {
        if (disposed) return;
        disposed = true;
    }
    /**
     * Only x and y come from the bone; z keeps its default 0.
     */
    public Vector32(Bone b) {
        setFromBone(b);
    }
    public Vector32(Vector32 v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }
    public Vector32(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public Vector32(float x, float y) {
        this.x = x;
        this.y = y;
        this.z = 0.0F;
    }
    /**
     * Needs at least two entries; z is read only when the length is exactly 3, otherwise it is 0.
     */
    public Vector32(float[] farr) {
        this.x = farr[0];
        this.y = farr[1];
        this.z = (farr.length == 3) ? farr[2] : 0.0F;
    }
    public Vector32 set(Vector32 other) {
        x = other.x;
        y = other.y;
        z = other.z;
        return this;
    }
    public boolean isZero() {
        return (x == 0 && y == 0 && z == 0);
    }
    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }
    public void setXYZ(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    /**
     * Takes the bone's world position and leaves z unchanged.
     */
    public void setFromBone(Bone bone) {
        this.x = bone.getWorldX();
        this.y = bone.getWorldY();
    }
    public void copyFrom(Vector32 v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }
    public void zero() {
        x = 0;
        y = 0;
        z = 0;
    }
    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }

    public void deallocate() {
        dispose();
    }

    /**
     * Keeps z as it is.
     */
    public void set(float x, float y) {
        setXY(x, y);
    }
}
