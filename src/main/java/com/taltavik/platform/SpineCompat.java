package com.taltavik.platform;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.AttachmentInfo;

import java.util.WeakHashMap;

/**
 * Static helpers for the skeleton members the game uses that the Spine runtime does not have:
 * animations looked up by their hashed id, the attachment-level list each skeleton carries,
 * attachment checks and changes that do not throw, and placing a bone at a world position.
 */
public class SpineCompat {

    private static final WeakHashMap<Skeleton, ObjectArrayList<AttachmentInfo>> attachmentLevelLists = new WeakHashMap<>();
    private static final Vector2 tmp = new Vector2();

    /** The animation whose id (PlatformService2.hashString of its name) is {@code id}, or null. */
    public static Animation findAnimation(SkeletonData data, int id) {
        Array<Animation> animations = data.getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            if (PlatformService2.hashString(animation.getName()) == id) {
                return animation;
            }
        }
        return null;
    }

    /** The animation's id: the hash of its name, as setAnimation and the listeners use it. */
    public static int animationId(Animation animation) {
        return PlatformService2.hashString(animation.getName());
    }

    /** Every attachment of the default skin, over all slots. */
    public static Array<Attachment> skinAttachments(SkeletonData data) {
        Array<Attachment> attachments = new Array<>();
        Skin skin = data.getDefaultSkin();
        if (skin == null) {
            return attachments;
        }
        for (int i = 0; i < data.getSlots().size; i++) {
            skin.findAttachmentsForSlot(i, attachments);
        }
        return attachments;
    }

    /** Adds an attachment level (attachment name part and level) to the skeleton's list. */
    public static void addAttachmentLevel(Skeleton skeleton, AttachmentInfo info) {
        attachmentLevels(skeleton).add(info);
    }

    public static void clearAttachmentLevels(Skeleton skeleton) {
        attachmentLevels(skeleton).clear();
    }

    /** The skeleton's attachment-level list; an empty list is made on first use. */
    public static ObjectArrayList<AttachmentInfo> attachmentLevels(Skeleton skeleton) {
        ObjectArrayList<AttachmentInfo> list = attachmentLevelLists.get(skeleton);
        if (list == null) {
            list = new ObjectArrayList<>();
            attachmentLevelLists.put(skeleton, list);
        }
        return list;
    }

    /** True when the slot exists and has an attachment of that name in the skeleton's skins. */
    public static boolean hasAttachment(Skeleton skeleton, String slot, String attachment) {
        SlotData slotData = skeleton.getData().findSlot(slot);
        return slotData != null && skeleton.getAttachment(slotData.getIndex(), attachment) != null;
    }

    /**
     * Like Skeleton.setAttachment, but a missing slot or attachment leaves the skeleton as it is
     * instead of throwing. A null attachment name clears the slot.
     */
    public static void setAttachmentSafe(Skeleton skeleton, String slot, String attachment) {
        Slot s = skeleton.findSlot(slot);
        if (s == null) {
            return;
        }
        if (attachment == null) {
            s.setAttachment(null);
            return;
        }
        Attachment a = skeleton.getAttachment(s.getData().getIndex(), attachment);
        if (a != null) {
            s.setAttachment(a);
        }
    }

    /** Moves the bone so that its world position becomes (worldX, worldY). */
    public static void setWorldPosition(Bone bone, float worldX, float worldY) {
        Bone parent = bone.getParent();
        if (parent == null) {
            Skeleton skeleton = bone.getSkeleton();
            bone.setPosition(worldX - skeleton.getX(), worldY - skeleton.getY());
        } else {
            parent.worldToLocal(tmp.set(worldX, worldY));
            bone.setPosition(tmp.x, tmp.y);
        }
        bone.getSkeleton().updateWorldTransform();
    }
}
