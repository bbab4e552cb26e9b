package collision;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.entity.LockableEntity;
import app.objects.RotatingPlatform;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

import java.util.Arrays;

/**
 * A polygon collider of the map. Its vertices are relative to position (x, y and depth z, the
 * same array as offset); left..bottom is the world extent, with y growing downward. The map's
 * properties of the collider say what it does (blocking, damaging, hazard, kill zone,
 * attachable, destructive, with a damage value), and collisionFlags say which picks skip it.
 */
public class ColliderObject extends CollisionShape {
    public static final int FLAG_GUI = 1;
    public static final int FLAG_CLICKABLE = 1 << 1;
    public static final int FLAG_NO_PHYSICS = 1 << 2;
    public static final int FLAG_ATTACHED = 1 << 3;
    public static final int PLATFORM_FLAG = 1 << 4;
    /** Pick mask for ground: skips colliders that are no ground (GUI, clickable, without physics). */
    public static final int GROUND_LAYER = FLAG_GUI | FLAG_CLICKABLE | FLAG_NO_PHYSICS;
    public static final int groundLayer = GROUND_LAYER;

    public float[] position;
    public float[] offset;
    public Vector32[] vertices;
    /** Vertices relative to offset, as drawn. */
    public Vector32[] drawPoints;
    /** Vertices before any rotation, relative to position. */
    private Vector32[] baseVertices;
    /** World coordinates of the vertices as x, y pairs. */
    public float[] points;
    public float left, right, top, bottom;
    public PropertyMap properties;
    public float hitX, hitY;
    public int collisionFlags;
    public boolean isComplexShape;
    public float damage;
    public boolean isBlocking, isDamaging, isHazard, isKillZone, isDestructive;
    public boolean isAttachable, attachOnLand;
    public GameEntity attachTarget;
    public String parentName;
    public GameEntity parentEntity;
    public boolean isEntityCollider, followsParent, rotatesWithParent, scalesWithParent;
    public boolean isAttached, moveEnemy, ignoreEnemy;
    public ObjectArrayList<GameEntity> attachedEntities = new ObjectArrayList<>();
    private float rotation;

    /**
     * vertices are relative to offset (x, y, z); minX..maxY is the world extent; data are the
     * collider's map properties (null for none).
     */
    public ColliderObject(String name, float[] offset, float[][] vertices, float minX, float maxX, float minY, float maxY, PropertyMap data) {
        super();
        this.name = name;
        this.offset = offset;
        this.position = offset;
        this.vertices = new Vector32[vertices.length];
        this.baseVertices = new Vector32[vertices.length];
        this.drawPoints = new Vector32[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            this.vertices[i] = new Vector32(vertices[i][0], vertices[i][1]);
            this.baseVertices[i] = new Vector32(vertices[i][0], vertices[i][1]);
            this.drawPoints[i] = new Vector32(vertices[i][0], vertices[i][1]);
        }
        this.points = new float[vertices.length * 2];
        this.left = minX;
        this.right = maxX;
        this.top = minY;
        this.bottom = maxY;
        this.properties = data != null ? data : new PropertyMap();
        readProperties();
        updatePoints();
    }

    /** A copy of source under another name, with copies of its shape and properties. */
    public ColliderObject(ColliderObject source, String name) {
        this(name, Arrays.copyOf(source.position, source.position.length), toArray(source.baseVertices), source.left, source.right, source.top, source.bottom, source.properties.copy());
        this.collisionFlags = source.collisionFlags;
        this.isComplexShape = source.isComplexShape;
        this.parentName = source.parentName;
    }

    private static float[][] toArray(Vector32[] points) {
        float[][] out = new float[points.length][2];
        for (int i = 0; i < points.length; i++) {
            out[i][0] = points[i].x;
            out[i][1] = points[i].y;
        }
        return out;
    }

    private void readProperties() {
        isBlocking = "true".equalsIgnoreCase((String) properties.get("isBlocking"));
        isDamaging = "true".equalsIgnoreCase((String) properties.get("isDamaging"));
        isHazard = "true".equalsIgnoreCase((String) properties.get("isHazard"));
        isKillZone = "true".equalsIgnoreCase((String) properties.get("isKillZone"));
        isDestructive = "true".equalsIgnoreCase((String) properties.get("isDestructive"));
        isAttachable = "true".equalsIgnoreCase((String) properties.get("isAttachable"));
        attachOnLand = "true".equalsIgnoreCase((String) properties.get("attachOnLand"));
        String value = (String) properties.get("damage");
        if (value != null) {
            damage = Float.parseFloat(value);
        }
        parentName = (String) properties.get("belongsTo");
    }

    /**
     * Joins the map's colliders to the entities named by their "belongsTo" property: a lockable
     * entity takes the collider as its own, a rotating platform as its collision body, and any
     * other entity becomes the collider's parent.
     */
    public static void registerColliders(ObjectArrayList colliders) {
        for (int i = 0; i < colliders.size(); i++) {
            ColliderObject collider = (ColliderObject) colliders.get(i);
            if (collider.parentName == null || GameMap.namedEntities == null) {
                continue;
            }
            GameEntity entity = (GameEntity) GameMap.namedEntities.get(collider.parentName);
            if (entity == null) {
                DebugManager.logInfo("Collider " + collider.name + " belongs to missing " + collider.parentName);
            } else if (entity instanceof LockableEntity) {
                // The collider stands where the map puts it: updateCollider's move delta starts here (as createCollider
                // saves it), not from 0, also when a view refreshes its buttons before their first update.
                entity.saveOldParameters();
                ((LockableEntity) entity).attachCollider(collider);
            } else if (entity instanceof RotatingPlatform) {
                ((RotatingPlatform) entity).setCollisionBody(collider);
            } else {
                collider.parentEntity = entity;
            }
        }
    }

    @Override
    public float getMinX() {
        return left;
    }

    @Override
    public float getMaxX() {
        return right;
    }

    @Override
    public float getMinY() {
        return top;
    }

    @Override
    public float getMaxY() {
        return bottom;
    }

    public float getDepth() {
        return position[2];
    }

    /** Inside the extent and inside the polygon (even-odd rule). */
    @Override
    public boolean containsPoint(float x, float y) {
        if (x < left || x > right || y < top || y > bottom) {
            return false;
        }
        boolean inside = false;
        int n = points.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = points[i * 2], yi = points[i * 2 + 1];
            float xj = points[j * 2], yj = points[j * 2 + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    public boolean contains(float x, float y) {
        return containsPoint(x, y);
    }

    /** The y of every edge crossing the vertical line at x, top first. */
    public float[] getSurfaceHeights(float x) {
        int n = points.length / 2;
        float[] ys = new float[n];
        int count = 0;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = points[i * 2], yi = points[i * 2 + 1];
            float xj = points[j * 2], yj = points[j * 2 + 1];
            if ((xi > x) != (xj > x)) {
                ys[count++] = yi + (yj - yi) * (x - xi) / (xj - xi);
            }
        }
        float[] heights = Arrays.copyOf(ys, count);
        Arrays.sort(heights);
        return heights.length == 0 ? new float[]{top} : heights;
    }

    /** The top surface of the polygon at x. */
    public float getYAt(float x) {
        return getSurfaceHeights(x)[0];
    }

    public void setPosition(float x, float y) {
        moveBy(x - position[0], y - position[1]);
    }

    public void moveBy(float dx, float dy) {
        position[0] += dx;
        position[1] += dy;
        updateBounds();
    }

    /** Moves the collider and files it again in the map's grid. */
    public void moveBy(float dx, float dy, GameMap map) {
        moveBy(dx, dy);
        if (map != null && map.grid != null) {
            map.grid.updateCollider(this);
        }
    }

    /** Turns the polygon to rotation degrees about the pivot. */
    public void setRotation(Vector32 pivot, float rotation) {
        this.rotation = rotation;
        float cos = (float) Math.cos(Math.toRadians(rotation));
        float sin = (float) Math.sin(Math.toRadians(rotation));
        float px = pivot.x - position[0];
        float py = pivot.y - position[1];
        for (int i = 0; i < vertices.length; i++) {
            float dx = baseVertices[i].x - px;
            float dy = baseVertices[i].y - py;
            vertices[i].x = px + dx * cos - dy * sin;
            vertices[i].y = py + dx * sin + dy * cos;
        }
        updateBounds();
    }

    public void updateTransform(Vector32 pivot, float rotation) {
        setRotation(pivot, rotation);
    }

    @Override
    public void updateBounds() {
        updatePoints();
        left = Float.MAX_VALUE;
        right = -Float.MAX_VALUE;
        top = Float.MAX_VALUE;
        bottom = -Float.MAX_VALUE;
        for (int i = 0; i < vertices.length; i++) {
            left = Math.min(left, points[i * 2]);
            right = Math.max(right, points[i * 2]);
            top = Math.min(top, points[i * 2 + 1]);
            bottom = Math.max(bottom, points[i * 2 + 1]);
        }
    }

    private void updatePoints() {
        for (int i = 0; i < vertices.length; i++) {
            points[i * 2] = position[0] + vertices[i].x;
            points[i * 2 + 1] = position[1] + vertices[i].y;
            drawPoints[i].setXY(vertices[i].x, vertices[i].y);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g, Vector32 loc) {
        if (DebugManager.showCollisionsAndPaths) {
            Bitmap.drawPathOutline(g, drawPoints, 2, drawPoints.length, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), -loc.x + offset[0], -loc.y + offset[1], true);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        attachedEntities.clear();
        parentEntity = null;
        attachTarget = null;
    }

    public static final int GROUND = GROUND_LAYER;
    /** A passable collider (e.g. a platform one can jump through) never grounds what lands on it. */
    public boolean isPassable;

    public float[] getYValuesAt(float x) {
        return getSurfaceHeights(x);
    }

    public float[] getSurfacePoints(float x) {
        return getSurfaceHeights(x);
    }
}
