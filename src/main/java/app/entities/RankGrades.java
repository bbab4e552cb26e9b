/*
 * Static rank-grade helpers. tierForLevel maps a level to a tier from 3 to 10, and gradeLabel
 * turns a tier into a letter label. initGrades builds gradeTable, which must be called before the
 * table is read.
 */
package app.entities;

import app.collections.PropertyMap;

public abstract class RankGrades {
    public static PropertyMap gradeTable;

    /**
     * Bands are 1–10 → 3, 11–20 → 4, 21–30 → 5, 31–40 → 6, 41–55 → 7, 56–79 → 8, 80–100 → 9, and
     * above → 10. Zero or negative levels give 3. For example, level 25 gives 5, which gradeLabel
     * shows as "B".
     */
    public static int tierForLevel(int level) {
        if (level <= 10) {
            return 3;
        }
        if (level <= 20) {
            return 4;
        }
        if (level <= 30) {
            return 5;
        }
        if (level <= 40) {
            return 6;
        }
        if (level <= 55) {
            return 7;
        }
        if (level <= 79) {
            return 8;
        }
        return level <= 100 ? 9 : 10;
    }

    public static void initGrades() {
        gradeTable = new PropertyMap();
        // Keys 0, 5, …, 100 each map to the key minus 5 (20 → 15). The two puts after the loop
        // then overwrite 5 with 2 and 0 with 0.
        for (Integer stage = 0; stage <= 100; stage += 5) {
            gradeTable.put(stage, stage - 5);
        }
        gradeTable.put(5, 2);
        gradeTable.put(0, 0);
    }

    public static String gradeLabel(int stage) {
        switch (stage) {
            case 0:
                return "?";
            case 3:
                return "C";
            case 4:
                return "C+";
            case 5:
                return "B";
            case 6:
                return "B+";
            case 7:
                return "A";
            case 8:
                return "A+";
            case 9:
                return "S";
            case 10:
                return "SS";
            default:
                // Tiers 1 and 2, and any value outside 0 and 3–10, get an empty label.
                return "";
        }
    }
}
