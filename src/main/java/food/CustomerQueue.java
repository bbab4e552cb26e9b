package food;

/**
 * The customer queue spot in use and its index; GameplayView.resetStatics clears them at the start
 * of a level.
 */
public class CustomerQueue {
    public static Customer current;
    public static int currentIndex = -1;
}
