/*
 * Holds a textured mesh as a flat vertex float array, a short index array and a Bitmap, with
 * helpers that write one vertex's position or texture coordinates.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

public class PolygonMesh {
    public float[] vertices;
    public short[] indices;
    public Bitmap texture;
    public boolean dirty = false;

    public PolygonMesh() {}
    public PolygonMesh(float[] vertices, short[] indices, Bitmap t) {
        this.vertices = vertices;
        this.indices = indices;
        this.texture = t;
    }

    /**
     * i is the offset of a vertex's first float: x and y sit at i and i+1, u and v at i+3 and i+4;
     * neither setter touches dirty.
     */
    public void setVertexUV(int i, float u, float v) {
        vertices[i + 3] = u;
        vertices[i + 4] = v;
    }
    public void setVertexXY(int index, float x, float y) {
        vertices[index] = x;
        vertices[index + 1] = y;
    }
}
