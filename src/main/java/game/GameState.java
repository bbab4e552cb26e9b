package game;

import enemies.EnemyBase;

public abstract class GameState extends EnemyBase {
    public static long startTime = 0L;
    public static boolean isPaused = false;
    public static float timeScale = 0.0f;
    public static void init() {}
    public static void resetFlags() {
        isPaused = false;
        timeScale = 0.0f;
    }

    // releases the static state
    public static void _deallocateStatic() {
        isPaused = false;
    }

    // resets the static state to its defaults
    public static void _initStatic() {
        startTime = 0L;
        isPaused = false;
        timeScale = 0.0f;
    }

    protected GameState() {
        super(0, null);
    }

    /** How long the last gameplay update took (ms), from beginUpdate to endUpdate. */
    public static long updateTime;

    /** Marks the start of a gameplay update. */
    public static void beginUpdate() {
        startTime = System.currentTimeMillis();
    }

    /** Marks the end of a gameplay update. */
    public static void endUpdate() {
        updateTime = System.currentTimeMillis() - startTime;
    }
}
