package collision;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * Hit tester for a skeleton: one box per slot whose attachment of the slot's own name is a
 * bounding box. update() follows the skeleton's current pose; the lookups return the name of the
 * box under a point ("" for none). Its callers know the lookup and refresh under many names,
 * all of them the same.
 */
public class AnimatorImpl extends SkeletonColliderGroup {

    public AnimatorImpl(Skeleton skeleton) {
        super(skeleton, null);
    }

    public AnimatorImpl(SpineAnimationPlayer player) {
        this(player.skeleton);
    }

    /** The first box containing the point, or null. */
    public CollisionShape getShapeAt(float x, float y) {
        if (children == null) {
            return null;
        }
        for (int i = 0; i < children.size(); i++) {
            CollisionShape child = children.get(i);
            if (child.containsPoint(x, y)) {
                return child;
            }
        }
        return null;
    }

    /** The name of the first box containing the point, or "" when none does. */
    public String getBoxAt(float x, float y) {
        CollisionShape shape = getShapeAt(x, y);
        return shape == null ? "" : shape.name;
    }

    /** The names of every box containing the point. */
    public ObjectArrayList<String> hitTestAll(float x, float y) {
        ObjectArrayList<String> names = new ObjectArrayList<>();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).containsPoint(x, y)) {
                    names.add(children.get(i).name);
                }
            }
        }
        return names;
    }

    public ObjectArrayList<String> getCollidedBoxNames(float x, float y) {
        return hitTestAll(x, y);
    }

    public String boxNameAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String buttonAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String collisionAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String findBoxAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String findCollision(float x, float y) {
        return getBoxAt(x, y);
    }

    public String findCollisionName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getBoxNameAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getButtonAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getButtonNameAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollidedBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollidedSlot(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollidingBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollisionTag(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getHitBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getHitName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getHotspotName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getNameAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getRegionAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getSlotAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getTouchedBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getTouchedButton(float x, float y) {
        return getBoxAt(x, y);
    }

    public String hitAnimationName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String hitTest(float x, float y) {
        return getBoxAt(x, y);
    }

    public String hitTestAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String hitTestName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String pickAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public void updateHotspots() {
        update();
    }

    public void updateRegions() {
        update();
    }

    public void updateCollisionBoxes() {
        update();
    }

    public void tick() {
        update();
    }

    public void drawDebug(PolygonSpriteBatch batch, Vector32 offset) {
        draw(batch, offset);
    }

    public void drawBounds(PolygonSpriteBatch batch, Vector32 offset) {
        draw(batch, offset);
    }

    public void drawHotspots(PolygonSpriteBatch batch, Vector32 offset) {
        draw(batch, offset);
    }

    public void drawWithOffset(PolygonSpriteBatch batch, Vector32 offset) {
        draw(batch, offset);
    }

    public void paintBounds(PolygonSpriteBatch batch, Vector32 offset) {
        draw(batch, offset);
    }

    /** Frees the boxes. */
    public void clear() {
        dispose();
    }

    /** Refreshes the boxes from the current pose. */
    public void reset() {
        update();
    }

    /** A hit tester made of the named boxes of the skeleton only (its bounds are theirs). */
    public AnimatorImpl(Skeleton skeleton, String... boxNames) {
        super(skeleton, null);
        for (int i = children.size() - 1; i >= 0; i--) {
            CollisionShape child = children.get(i);
            if (!containsName(child.name, boxNames)) {
                children.removeAt(i);
                child.dispose();
            }
        }
        updateBounds();
    }
}
