package app.collections;

public abstract class Constants {

    /**
     * Public and not final, so any code can reassign it at runtime.
     */
    public static int ERROR_ID = 10021;

    /**
     * Build switch: true in the game, so gameplay input never reaches the tutorial layout editor
     * (app.tutorial.TutorialOverlay), which gets keys and touches only when it is false.
     */
    public static boolean IS_TUTORIAL_ENABLED = true;
}
