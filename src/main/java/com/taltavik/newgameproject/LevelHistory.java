package com.taltavik.newgameproject;

/**
 * What the player has already seen of a level, read from the saved stars.
 */
public abstract class LevelHistory {

    /**
     * A level counts as viewed at a star target once that many stars were saved for it. Stars are
     * keyed by level number, one past the level index (see LevelManager.loadLevelStars), so this
     * needs them loaded.
     */
    public static boolean isLevelViewed(int levelNumber, int stars) {
        return LevelManager.getLevelStars(levelNumber) >= stars;
    }
}
