package app.objects;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PolygonMesh;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

/**
 * A textured polygon decoration of the map ("Deco_Polygon"): the mesh parts, triangles, uvs and
 * textures of its map object data are drawn around the entity's position, rotated and scaled with
 * it, and shifted by the parallax offset (the distance to the camera times parallaxFactor, per axis
 * unless that axis ignores parallax). The map attributes "parallax", "ignoreParallaxX" and
 * "ignoreParallaxY" set the parallax; the map's bounds give the entity's bounds relative to its
 * position. RotatingPlatform builds on it for moving polygons.
 */
public class BaseEntity extends GameEntity {
    /** Polygons built since the map last finished creating its objects. */
    public static ObjectArrayList created = new ObjectArrayList();

    public boolean lockX;
    public boolean lockY;
    public boolean lockXFlag;
    public boolean lockYFlag;
    public boolean lockRotation;
    public float parallaxFactor;
    public boolean ignoreParallaxX;
    public boolean ignoreParallaxY;
    /** left, top, right, bottom of the bounds relative to the position. */
    public float[] boundsOffsets;
    public PolygonMesh[] polygons;
    /** Vertex positions relative to the entity position, two floats per vertex, one array per part. */
    public float[][] localVertices;
    /** Bounds on screen as last drawn. */
    public float drawLeft;
    public float drawTop;
    public float drawRight;
    public float drawBottom;
    public float cosRotation = 1;
    public float sinRotation;
    public boolean visible = true;
    /** The map's "hideCondition" for this entity (GameStateCache.checkCondition names). */
    public String condition;

    public BaseEntity(MapObjectData mapObjectData) {
        super(mapObjectData);
        PropertyMap attributes = mapObjectData.attributes;
        parallaxFactor = Float.parseFloat((String) attributes.getOrDefault("parallax", "0"));
        ignoreParallaxX = ((String) attributes.getOrDefault("ignoreParallaxX", "false")).equals("true");
        ignoreParallaxY = ((String) attributes.getOrDefault("ignoreParallaxY", "false")).equals("true");
        float[] bounds = mapObjectData.bounds;
        if (bounds != null && bounds.length >= 4) {
            boundsOffsets = new float[]{bounds[0] - position.x, bounds[1] - position.y, bounds[2] - position.x, bounds[3] - position.y};
        } else {
            boundsOffsets = new float[4];
        }
        condition = (String) attributes.get("hideCondition");
        buildPolygons(mapObjectData);
        updateObjectBounds();
        created.add(this);
    }

    /**
     * Called once a map has created all its objects: positions are final then (parents attached),
     * so the bounds of the polygons built meanwhile are worked out again.
     */
    public static void resetCreated() {
        for (int i = 0; i < created.size(); i++) {
            ((BaseEntity) created.get(i)).updateObjectBounds();
        }
        created.clear();
    }

    /** One mesh per part: five floats a vertex (x, y, packed colour, u, v) as PolygonSpriteBatch takes them. */
    public final void buildPolygons(MapObjectData data) {
        if (data.vertices == null) {
            polygons = new PolygonMesh[0];
            localVertices = new float[0][];
            return;
        }
        float[] tint = data.tintColor != null ? data.tintColor : new float[]{1, 1, 1, 1};
        float color = new Color(tint[0], tint[1], tint[2], tint.length > 3 ? tint[3] : 1).toFloatBits();
        int parts = data.vertices.length;
        polygons = new PolygonMesh[parts];
        localVertices = new float[parts][];
        for (int p = 0; p < parts; p++) {
            float[][] vertices = data.vertices[p];
            float[][] uvs = data.uvs[p];
            Bitmap texture = data.textures != null && p < data.textures.length ? data.textures[p] : null;
            TextureRegion region = texture != null ? texture.region : null;
            float[] mesh = new float[vertices.length * 5];
            localVertices[p] = new float[vertices.length * 2];
            for (int v = 0; v < vertices.length; v++) {
                localVertices[p][v * 2] = vertices[v][0] - position.x;
                localVertices[p][v * 2 + 1] = vertices[v][1] - position.y;
                mesh[v * 5 + 2] = color;
                float u = uvs[v][0];
                float w = uvs[v][1];
                // uvs are relative to the bitmap, which may sit anywhere in a packed texture
                if (region != null) {
                    u = region.getU() + u * (region.getU2() - region.getU());
                    w = region.getV() + w * (region.getV2() - region.getV());
                }
                mesh[v * 5 + 3] = u;
                mesh[v * 5 + 4] = w;
            }
            int[] triangles = data.triangles[p];
            short[] indices = new short[triangles.length];
            for (int i = 0; i < triangles.length; i++) {
                indices[i] = (short) triangles[i];
            }
            polygons[p] = new PolygonMesh(mesh, indices, texture);
        }
    }

    @Override
    public PolygonMesh[] getFaces() {
        return polygons;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getParallaxX() {
        return ignoreParallaxX ? 0 : (GameMap.cameraOffset.x - position.x) * parallaxFactor;
    }

    public float getParallaxY() {
        return ignoreParallaxY ? 0 : (GameMap.cameraOffset.y - position.y) * parallaxFactor;
    }

    @Override
    public float getLeftWithParallax() {
        return left + getParallaxX();
    }

    @Override
    public float getRightWithParallax() {
        return right + getParallaxX();
    }

    @Override
    public float getTopWithParallax() {
        return top + getParallaxY();
    }

    @Override
    public float getBottomWithParallax() {
        return bottom + getParallaxY();
    }

    @Override
    public void updateObjectBounds() {
        left = position.x + boundsOffsets[0];
        top = position.y + boundsOffsets[1];
        right = position.x + boundsOffsets[2];
        bottom = position.y + boundsOffsets[3];
    }

    /** Places every mesh vertex on screen (rotation, scale, parallax, camera) and draws the parts. */
    @Override
    public void paint(PolygonSpriteBatch batch, Vector32 cameraPos) {
        if (!visible || hide || polygons == null) return;
        cosRotation = GameUtils.cosDegrees(rotation);
        sinRotation = GameUtils.sinDegrees(rotation);
        float originX = position.x + getParallaxX() - cameraPos.x;
        float originY = position.y + getParallaxY() - cameraPos.y;
        drawLeft = left + getParallaxX() - cameraPos.x;
        drawTop = top + getParallaxY() - cameraPos.y;
        drawRight = right + getParallaxX() - cameraPos.x;
        drawBottom = bottom + getParallaxY() - cameraPos.y;
        for (int p = 0; p < polygons.length; p++) {
            PolygonMesh mesh = polygons[p];
            if (mesh.texture == null || mesh.texture.region == null) continue;
            float[] local = localVertices[p];
            for (int v = 0; v < local.length / 2; v++) {
                float lx = local[v * 2] * getScaleX();
                float ly = local[v * 2 + 1] * getScaleY();
                mesh.setVertexXY(v * 5, originX + lx * cosRotation - ly * sinRotation, originY + lx * sinRotation + ly * cosRotation);
            }
            batch.draw(mesh.texture.region.getTexture(), mesh.vertices, 0, mesh.vertices.length, mesh.indices, 0, mesh.indices.length);
        }
    }

    @Override
    public void update() {
        updateObjectBounds();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
        updateObjectBounds();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
