package app.rewards;

import app.economy.PlayerSettings;

/**
 * Grants a rank-up reward written as "name-count" (e.g. "gems-10").
 */
public class RewardHandler {
    public static void grant(Object reward) {
        if (reward == null) return;
        String[] parts = reward.toString().split("-");
        PlayerSettings.giveReward(parts[0], "", parts.length > 1 ? parts[1] : "1", "rankUp");
    }
}
