package com.taltavik.gamemanager.permanence;

import app.collections.ObjectArrayList;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * Marks that stay in the level once made (splats, stains): each keeps its kind, place and draw
 * order. Skeleton events of the marker time name the mark an entity leaves where it stands.
 */
public class PermanenceManager {
    public static final ObjectArrayList<Mark> marks = new ObjectArrayList<>();

    public static class Mark {
        public final String kind;
        public final float x, y, drawOrder;

        public Mark(String kind, float x, float y, float drawOrder) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.drawOrder = drawOrder;
        }
    }

    public static void addMark(String kind, float x, float y, float drawOrder) {
        marks.add(new Mark(kind, x, y, drawOrder));
    }

    /** The event names the mark the entity leaves at its position, just below it. */
    public static void onSpineEvent(GameEntity entity, SpineAnimationPlayer player, String event) {
        if (player == null || player.skeleton == null) {
            return;
        }
        addMark(event, entity.position.x, entity.position.y, entity.drawOrder - 1);
    }
}
