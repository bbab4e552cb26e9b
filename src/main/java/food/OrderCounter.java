package food;

/**
 * Counts the orders of the current level; GameplayView.resetStatics sets it back to 0.
 */
public class OrderCounter {
    public static int count;
}
