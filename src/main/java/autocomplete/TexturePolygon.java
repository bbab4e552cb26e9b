/*
 * Pairs a texture with its own copy of a vertex array, so later changes to the caller's array do
 * not affect it.
 */
package autocomplete;

import com.badlogic.gdx.graphics.Texture;

public class TexturePolygon
{
    public float []vertices;
    public Texture texture;
    public boolean loaded = false;
    public TexturePolygon(Texture tx, float[] verts)
    {
        this.texture= tx;
        this.vertices = new float[verts.length];
        System.arraycopy(verts, 0, vertices, 0, verts.length);
    }
}
