package com.taltavik.gamemanager.permanence;

import app.collections.ObjectArrayList;

/**
 * Blood splats left where a human enemy falls: permanent marks of the kind "blood".
 */
public class BloodSplatter {

    public static void generate(float x, float y, float drawOrder) {
        PermanenceManager.addMark("blood", x, y, drawOrder);
    }

    /** Drops the splats (and so the images they would be drawn with) when assets are unloaded. */
    public static void unloadImages() {
        ObjectArrayList<PermanenceManager.Mark> marks = PermanenceManager.marks;
        for (int i = marks.size() - 1; i >= 0; i--) {
            if ("blood".equals(marks.get(i).kind)) {
                marks.removeAt(i);
            }
        }
    }
}
