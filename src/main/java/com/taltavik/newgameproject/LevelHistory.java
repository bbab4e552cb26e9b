package com.taltavik.newgameproject;

/**
 * What the player has already seen of a level, read from the saved stars.
 */
public abstract class LevelHistory {

    /**
     * A level counts as viewed at a star target once that many stars were saved for it. Stars are
     * keyed one past the level index (see LevelManager.loadLevelStars), so this needs them loaded.
     */
    public static boolean isLevelViewed(int levelIndex, int stars) {
        return LevelManager.getLevelStars(levelIndex + 1) >= stars;
    }
}
