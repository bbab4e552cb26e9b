package app.settings;

/**
 * The social-page reward (app.shop2.Config.SocialReward) the player earns when coming back from
 * the page the UI opened; null when none is pending.
 */
public class RewardTracker {
    public static String pendingReward;
}
