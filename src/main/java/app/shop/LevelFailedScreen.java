package app.shop;

import com.taltavik.newgameproject.LevelObjective;

/**
 * Why the level in play was failed, set when the gameplay view fails it for a reason.
 */
public abstract class LevelFailedScreen {
    public static LevelObjective failCondition;
}
