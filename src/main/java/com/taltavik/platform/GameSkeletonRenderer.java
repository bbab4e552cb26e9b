/*
 * Draws Spine skeletons slot by slot in draw order, turning region and mesh attachments into
 * textured triangles shifted by the negated offset and recursing into attached skeletons. Two
 * static weak maps, shared by every renderer, tie slots to entities and to paint listeners. After
 * each slot its entities paint and then its listener, so they appear above that slot and under
 * later ones. The last blend mode set is tracked so the batch's blend function changes only when a
 * slot's mode differs, and it is forgotten whenever other drawing may have changed the function.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.SlotPaintListener;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkeletonAttachment;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector32;

import java.util.WeakHashMap;

/**
 * The skeleton renderer all skeletons are drawn through (SpineAnimationPlayer.renderSkeleton).
 * It draws a skeleton shifted by minus the given offset (the camera position), and after each
 * slot in draw order it paints the entities attached to that slot (GameEntity.addSlotChild) and
 * calls the slot's SlotPaintListener. With applyBlendModes set, each slot is drawn with its own
 * blend mode (skeletons with additive slots); otherwise the batch's blend function is kept.
 */
public class GameSkeletonRenderer extends SkeletonMeshRenderer {

    /**
     * Two triangles over the four corners of a region attachment's quad, reused for every region
     * draw.
     */
    private static final short[] quadTriangles = {0, 1, 2, 2, 3, 0};
    /**
     * Weak keys let a slot's entry go once the slot is no longer reachable elsewhere; being
     * static, the entries are seen by every renderer instance.
     */
    private static final WeakHashMap<Slot, Array<GameEntity>> slotChildren = new WeakHashMap<>();
    private static final WeakHashMap<Slot, SlotPaintListener> slotPaintListeners = new WeakHashMap<>();

    /**
     * A copy of the flag for draw, which passes it to updateWorldVertices and to the blend source
     * factor.
     */
    private boolean premultiplied;

    /**
     * Entities are appended, so several on one slot paint in the order they were added, and one
     * added twice paints twice.
     */
    public static void addSlotChild(Slot slot, GameEntity child) {
        Array<GameEntity> children = slotChildren.get(slot);
        if (children == null) {
            children = new Array<>();
            slotChildren.put(slot, children);
        }
        children.add(child);
    }

    /**
     * Removes by identity; a slot with no list is ignored.
     */
    public static void removeSlotChild(Slot slot, GameEntity child) {
        Array<GameEntity> children = slotChildren.get(slot);
        if (children != null) {
            children.removeValue(child, true);
        }
    }

    /** Detaches every entity attached to the slot. */
    public static void clearSlot(Slot slot) {
        Array<GameEntity> children = slotChildren.get(slot);
        if (children != null) {
            for (int i = 0; i < children.size; i++) {
                // Only entities whose slotParent still points at this slot lose it; the list is
                // emptied either way.
                if (children.get(i).slotParent == slot) {
                    children.get(i).slotParent = null;
                }
            }
            children.clear();
        }
    }

    /** Sets (or with null removes) the listener called after the slot is drawn. */
    public static void setSlotPaintListener(Slot slot, SlotPaintListener listener) {
        if (listener == null) {
            slotPaintListeners.remove(slot);
        } else {
            slotPaintListeners.put(slot, listener);
        }
    }

    @Override
    public void setPremultipliedAlpha(boolean premultipliedAlpha) {
        super.setPremultipliedAlpha(premultipliedAlpha);
        this.premultiplied = premultipliedAlpha;
    }

    public void draw(PolygonSpriteBatch batch, Skeleton skeleton, Vector32 offset, boolean applyBlendModes) {
        // The offset is subtracted: an offset of (100, 50) moves a vertex at (300, 200) to (200,
        // 150), and a null offset draws in place.
        float offsetX = offset == null ? 0 : -offset.x;
        float offsetY = offset == null ? 0 : -offset.y;
        // Null means the batch's current blend function is unknown, so the next textured slot sets
        // it.
        BlendMode blendMode = null;
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0, n = drawOrder.size; i < n; i++) {
            Slot slot = drawOrder.get(i);
            Attachment attachment = slot.getAttachment();
            Texture texture = null;
            float[] vertices = null;
            short[] triangles = null;
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) attachment;
                vertices = region.updateWorldVertices(slot, premultiplied);
                triangles = quadTriangles;
                texture = region.getRegion().getTexture();
            } else if (attachment instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) attachment;
                vertices = mesh.updateWorldVertices(slot, premultiplied);
                triangles = mesh.getTriangles();
                texture = mesh.getRegion().getTexture();
            } else if (attachment instanceof SkeletonAttachment) {
                Skeleton attached = ((SkeletonAttachment) attachment).getSkeleton();
                if (attached != null) {
                    drawAttachedSkeleton(batch, slot.getBone(), attached, offset, applyBlendModes);
                    // The attached skeleton sets its own blend function.
                    blendMode = null;
                }
            }
            if (texture != null) {
                if (applyBlendModes) {
                    BlendMode slotBlendMode = slot.getData().getBlendMode();
                    // Consecutive slots with the same mode set the function once.
                    if (slotBlendMode != blendMode) {
                        blendMode = slotBlendMode;
                        batch.setBlendFunction(blendMode.getSource(premultiplied), blendMode.getDest());
                    }
                }
                if (offsetX != 0 || offsetY != 0) {
                    // Each vertex takes five floats with x and y first, so every fifth pair is
                    // moved, shifting the array updateWorldVertices returned.
                    for (int v = 0; v < vertices.length; v += 5) {
                        vertices[v] += offsetX;
                        vertices[v + 1] += offsetY;
                    }
                }
                batch.draw(texture, vertices, 0, vertices.length, triangles, 0, triangles.length);
            }
            // Children paint after the slot's own attachment, even when the slot draws nothing.
            Array<GameEntity> children = slotChildren.get(slot);
            if (children != null && children.size > 0) {
                for (int c = 0; c < children.size; c++) {
                    // A null offset reaches children and listeners as Vector32.ZERO, so they are
                    // never handed null.
                    children.get(c).paintFromSlot(batch, offset == null ? Vector32.ZERO : offset);
                }
                // The children set their own blend function.
                blendMode = null;
            }
            SlotPaintListener listener = slotPaintListeners.get(slot);
            if (listener != null) {
                listener.paintSlot(slot, batch, offset == null ? Vector32.ZERO : offset);
                blendMode = null;
            }
        }
    }

    /**
     * The attached skeleton's root takes the bone's world position, its scale times the bone's
     * world scale and its rotation plus the bone's world rotation, and is then drawn with the same
     * offset and blend setting.
     */
    private void drawAttachedSkeleton(PolygonSpriteBatch batch, Bone bone, Skeleton attached, Vector32 offset, boolean applyBlendModes) {
        Bone rootBone = attached.getRootBone();
        float oldScaleX = rootBone.getScaleX();
        float oldScaleY = rootBone.getScaleY();
        float oldRotation = rootBone.getRotation();
        attached.setPosition(bone.getWorldX(), bone.getWorldY());
        rootBone.setScaleX(oldScaleX * bone.getWorldScaleX());
        rootBone.setScaleY(oldScaleY * bone.getWorldScaleY());
        rootBone.setRotation(oldRotation + bone.getWorldRotationX());
        attached.updateWorldTransform();
        draw(batch, attached, offset, applyBlendModes);
        // Restores the root bone's own scale and rotation and returns the skeleton to the origin,
        // so the next frame starts from the unchanged values instead of compounding the bone's
        // transform.
        attached.setPosition(0, 0);
        rootBone.setScaleX(oldScaleX);
        rootBone.setScaleY(oldScaleY);
        rootBone.setRotation(oldRotation);
    }
}
