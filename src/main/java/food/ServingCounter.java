package food;

/**
 * The level's serving counter; GameplayView.resetStatics clears it at the start of a level.
 */
public class ServingCounter {
    public static ServingCounter instance;
}
