/*
 * Every query here, from width and containment to overlap and the debug outline, is derived from
 * the four extent getters, so a subclass must run updateBounds after it moves before these answers
 * are current. update, updateCollision and refresh all lead to updateBounds. The drawing aliases
 * lead to draw, the tag setters all add to the one tag set, and dispose, deallocate and release
 * all clear tags and then references.
 */
package collision;

import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.ObjectSet;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

/**
 * Base of the collision shapes: an axis-aligned extent (min/max, y growing downward) that
 * subclasses refresh in updateBounds, a scale, a state and a set of tags. A shape tagged
 * "ignoreCollisions" collides with nothing. Debug drawing outlines the extent while
 * DebugManager.showCollisionsAndPaths is on.
 */
public abstract class CollisionShape {
    public static final String IGNORE_COLLISIONS = "ignoreCollisions";
    /** Every new shape takes the next id. */
    public static int idCounter;
    public int id;
    public CollisionShape owner;
    public String name = "";
    public String state = "";
    public SkeletonColliderGroup colliderGroup;
    public float offsetX, offsetY;
    public Color color = new Color(Color.GREEN);
    /**
     * Both scales start at 1 and have no setter here, so only subclasses change them.
     */
    protected float scaleX = 1, scaleY = 1;
    protected final ObjectSet<String> tags = new ObjectSet<>();

    public CollisionShape() {
        // Ids are unique only between calls to resetIds; after the counter returns to 0, new
        // shapes take numbers from 0 again.
        this.id = idCounter++;
        // A shape is its own owner until clearReferences sets this to null.
        this.owner = this;
    }

    /** Restarts the shape ids (ResourceReleaser). */
    public static void resetIds() {
        idCounter = 0;
    }

    public abstract float getMinX();

    public abstract float getMaxX();

    public abstract float getMinY();

    public abstract float getMaxY();

    public abstract void updateBounds();

    public float getWidth() {
        return getMaxX() - getMinX();
    }

    public float getHeight() {
        return getMaxY() - getMinY();
    }

    public float getLeft() {
        return getMinX();
    }

    public float getRight() {
        return getMaxX();
    }

    public float getTop() {
        return getMinY();
    }

    public float getBottom() {
        return getMaxY();
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean containsPoint(float x, float y) {
        // All four edges are inclusive, so for an extent of 0..10 by 0..10 the point (10, 5)
        // counts as inside.
        return x >= getMinX() && x <= getMaxX() && y >= getMinY() && y <= getMaxY();
    }

    public boolean isInside(float x, float y) {
        return containsPoint(x, y);
    }

    public boolean isPointInside(float x, float y) {
        return containsPoint(x, y);
    }

    /** Whether the extents overlap. */
    public boolean intersects(CollisionShape other) {
        // Touching counts as overlap: a box ending at maxX 10 and one starting at minX 10
        // intersect.
        return getMinX() <= other.getMaxX() && getMaxX() >= other.getMinX() && getMinY() <= other.getMaxY() && getMaxY() >= other.getMinY();
    }

    public boolean collidesWith(CollisionShape other) {
        // A null other, or the ignore tag on either shape, gives false before any extents are
        // compared.
        if (other == null || hasTag(IGNORE_COLLISIONS) || other.hasTag(IGNORE_COLLISIONS)) {
            return false;
        }
        return intersects(other);
    }

    public void update() {
        updateBounds();
    }

    public void updateCollision() {
        update();
    }

    public void refresh() {
        update();
    }

    public void draw(PolygonSpriteBatch g, Vector32 loc) {
        if (DebugManager.showCollisionsAndPaths) {
            // The outline is drawn in view space, at the extent minus loc, with colour channels
            // scaled from 0..1 to 0..255 and a line width of 1.
            Bitmap.drawRectOutlineFloat(g, getMinX() - loc.x, getMinY() - loc.y, getWidth(), getHeight(), (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), 1);
        }
    }

    public void paint(PolygonSpriteBatch g, Vector32 loc) {
        draw(g, loc);
    }

    public void render(PolygonSpriteBatch g, Vector32 loc) {
        draw(g, loc);
    }

    public void drawCollision(PolygonSpriteBatch g, Vector32 loc) {
        draw(g, loc);
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public void setCollisionTag(String tag) {
        addTag(tag);
    }

    public void setType(String type) {
        addTag(type);
    }

    public void setCollisionType(String type) {
        addTag(type);
    }

    public void setFilter(String filter) {
        addTag(filter);
    }

    public void setCategory(String category) {
        addTag(category);
    }

    /** Drops references to other objects without disposing them. */
    public void clearReferences() {
        owner = null;
        colliderGroup = null;
    }

    public void dispose() {
        // Tags are cleared first, and then the owner and group links are dropped.
        tags.clear();
        clearReferences();
    }

    public void deallocate() {
        dispose();
    }

    public void release() {
        dispose();
    }
}
