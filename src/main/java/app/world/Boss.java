package app.world;

import com.taltavik.gamemanager.GameEntity;

/**
 * The boss of the level being played, if any. Cleared between levels unless the game keeps it
 * (Game.DO_NOT_SET_BOSS_TO_NULL), and by WorldState.reset.
 */
public class Boss {
    public static GameEntity current;
}
