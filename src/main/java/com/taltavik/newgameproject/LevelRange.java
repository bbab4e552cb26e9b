/*
 * Loads level-scoped counts from JSON into a static list and looks them up by key and level
 * number. loadLevels rebuilds levelsList from scratch. Each top-level member whose name contains
 * "level" has the rest of its name parsed as an inclusive range, and each of its children becomes
 * one entry with that range, the child's name as key and its value parsed as a count. findLevel
 * then scans the entries in load order.
 */
package com.taltavik.newgameproject;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;

public class LevelRange {
    public static ObjectArrayList levelsList;
    /**
     * Inclusive bounds as [low, high]; every entry built from the same JSON group holds the same
     * array instance.
     */
    public final int[] levelRange;
    public String levelKey;
    public int levelCount;

    public LevelRange(int[] levels, JsonValue levelItem) {
        levelRange = levels;
        levelKey = levelItem.name;
        levelCount = GameUtils.parseDigits(levelItem.asString());
    }

    // STATIC HELPERS
    public static LevelRange findLevel(String type, int level) {
        // The null check makes lookups before any load return null. When ranges overlap, the
        // earliest loaded match wins.
        for (int i = 0; levelsList != null && i < levelsList.size(); i++) {
            LevelRange item = (LevelRange) levelsList.get(i);
            if (item.matchesLevel(type, level)) {
                return item;
            }
        }
        return null;
    }

    public static void loadLevels(String json) {
        // The list is replaced before parsing, so a parse failure leaves it empty rather than
        // holding the previous load.
        levelsList = new ObjectArrayList();

        JsonReader reader = new JsonReader();
        JsonValue root = null;
        try {
            root = reader.parse(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (root == null) {
            return;
        }
        JsonValue.JsonIterator iterator = root.iterator();
        while (iterator.hasNext()) {
            JsonValue levelItem = iterator.next();
            if (levelItem.name.contains("level")) {
                // Every "level" substring is removed from the name and the rest is trimmed before
                // being handed to the range parser.
                int[] levelRange = GameUtils.parseIntRange(levelItem.name.replace("level", "").trim());
                JsonValue.JsonIterator rangeIterator = levelItem.iterator();
                while (rangeIterator.hasNext()) {
                    JsonValue levelRangeItem = rangeIterator.next();
                    LevelRange levelRangeObj = new LevelRange(levelRange, levelRangeItem);
                    levelsList.add(levelRangeObj);
                }
            }
        }
    }

    public final boolean matchesLevel(String levelKey, int level) {
        return this.levelKey.equals(levelKey) && level >= levelRange[0] && level <= levelRange[1];
    }

    @Override
    public String toString() {
        return "level " + levelRange[0] + "-" + levelRange[1] + "_" + levelKey + "_" + levelCount;
    }
}
