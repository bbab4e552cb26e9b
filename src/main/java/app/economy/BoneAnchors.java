/*
 * Keeps the food orders a player carries and places them at the world positions of three bones in
 * the player's skeleton. The constructor looks the bones up by name. attach and detach add or
 * remove an order and show or hide its tray. updatePositions puts a single order on the center
 * bone, or two orders on the start and end bones. render draws every order at the given point. The
 * slot limit is a static field that every instance shares.
 */
package app.economy;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector32;
import food.CustomerOrderBubble;
import food.FoodOrder;

public class BoneAnchors {
    public Bone startBone;
    public Bone endBone;
    public Bone centerBone;

    /**
     * Shared by every instance, and each constructor call sets it to 1, so hasCapacity compares
     * against 1 once any BoneAnchors has been built.
     */
    public static int maxSlots = 2;

    public ObjectArrayList<FoodOrder> children;


    public BoneAnchors(PlayerEntity player, String start, String center, String end) {
        startBone = player.animation.skeletonBridge.skeleton.findBone(start);
        endBone = player.animation.skeletonBridge.skeleton.findBone(end);
        centerBone = player.animation.skeletonBridge.skeleton.findBone(center);
        children = new ObjectArrayList<>();
        maxSlots = 1;
    }

    public void attach(FoodOrder f) {
        children.add(f);
        f.showTray();
    }


    public int count() {
        return children.size();
    }

    public ObjectArrayList<FoodOrder> getChildren() {
        return children;
    }

    /**
     * True as soon as one child reports isReady; false for an empty list.
     */
    public boolean isAnyActive() {
        for (int i = 0; i < children.size(); i++) {
            FoodOrder c = children.get(i);
            if (c.isReady()) return true;
        }
        return false;
    }

    /**
     * Matches by sameStagesAs rather than identity, so a different order with the same stages
     * counts as already contained.
     */
    public boolean containsChild(FoodOrder f) {
        for (int i = 0; i < children.size(); i++) {
            FoodOrder c = children.get(i);
            if (c.sameStagesAs(f)) return true;
        }
        return false;
    }

    public boolean hasCapacity() {
        return count() < maxSlots;
    }

    /**
     * Returns the first non-null result of findServableFood, tried in list order, and null when no
     * child yields one or the list is empty.
     */
    public FoodOrder firstAvailable() {
        for (int i = 0; i < children.size(); i++) {
            FoodOrder c = CustomerOrderBubble.findServableFood(children.get(i));
            if (c != null) return c;
        }
        return null;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        for (int i = 0; i < children.size(); i++) {
            FoodOrder food = children.get(i);
            food.drawFood(polygonSpriteBatch, point);
        }
    }

    public void detach(FoodOrder f) {
        children.removeObject(f);
        f.hideTray();
    }

    /**
     * Only sizes one and two are handled: with one child it sits on the center bone, with two the
     * first goes to the start bone and the second to the end bone. Zero, or three and more, leaves
     * every position unchanged. moveByOffset runs after each bone position is set.
     */
    public void updatePositions() {
        if (children.size() == 1) {
            FoodOrder child = children.get(0);
            FoodOrder c = child;

            c.position.setXY(centerBone.getWorldX(), centerBone.getWorldY());
            c.moveByOffset();
        }
        if (children.size() == 2) {

            FoodOrder child = children.get(0);
            FoodOrder c = child;

            c.position.setXY(startBone.getWorldX(), startBone.getWorldY());
            c.moveByOffset();

            child = children.get(1);
            c = child;

            c.position.setXY(endBone.getWorldX(), endBone.getWorldY());
            c.moveByOffset();
        }
    }
}
