package booster;

/**
 * Whether the warehouse may still show its crate hints. The first-visit common crate hint turns
 * the later hints off for the session.
 */
public class BoosterGrid {
    public static boolean hintsEnabled = true;
}
