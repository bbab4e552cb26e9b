package app.boosters;

import app.economy.PlayerSettings;

/**
 * Sets how many of a booster the player holds (PlayerSettings keeps and saves the counts).
 */
public class BoosterStore {
    public static void setAmount(String booster, float amount) {
        if (booster == null) return;
        PlayerSettings.addBooster(booster, (int) amount - PlayerSettings.getBoosterCount(booster));
    }
}
