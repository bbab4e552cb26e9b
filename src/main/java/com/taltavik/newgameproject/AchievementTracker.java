/*
 * Keeps kill counters and a consecutive-days play streak in PreferencesStore as strings, and
 * reports progress through GameSettings logging calls. onEnemyKilled raises the melee counter,
 * saves it and logs three achievement events. loadStats must run first so the counters start from
 * the saved values rather than zero. loadStats also rebuilds achievementRules and updates the
 * streak, logging only the highest streak tier reached.
 */
package com.taltavik.newgameproject;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import com.taltavik.gamemanager.GameManager;

public abstract class AchievementTracker {
    public static int meleeKills;
    public static int totalKills;

    public static PropertyMap achievementRules;

    public static void onEnemyKilled() {
        // Kills count only when viewId is exactly 500.
        if (GameManager.currentCanvas.viewId != 500) return;
        meleeKills++;
        PreferencesStore.putString("ENEMIES_KILLED_WITH_MELEE", "" + meleeKills);

        GameSettings.logEventWithParam("YOUR_ACHIEVEMENT_ID_1", 1);
        GameSettings.logEventWithParam("YOUR_ACHIEVEMENT_ID_2", 1);
        GameSettings.logEventWithParam("YOUR_ACHIEVEMENT_ID_3", 1);
    }

    public static void loadStats() {
        // Missing keys default to "0"; a stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        meleeKills = Integer.parseInt(PreferencesStore.getString("ENEMIES_KILLED_WITH_MELEE", "0"));
        totalKills = Integer.parseInt(PreferencesStore.getString("NO_OF_ENEMY_TAK_KILLED", "0"));
        achievementRules = new PropertyMap();

        achievementRules.put(4, 5);
        achievementRules.put(3, 5);
        achievementRules.put(12, 5);
        achievementRules.put(5, 5);
        achievementRules.put(1, 5);
        achievementRules.put(7, 5);
        achievementRules.put(10, 5);
        achievementRules.put(4, 5);
        achievementRules.put(312, 5);

        //	logic for completing 2, 3, 5, 10 and 15 days with game
        String lastDate = PreferencesStore.getString("LAST_GAME_PLAYED_DATE", PlatformService2.getTodayDate());
        // With no saved date the default is today, so the stored streak is kept unchanged.
        if (lastDate != null) {
            int nPlayedInDays = Integer.parseInt(PreferencesStore.getString("REGULAR_GAME_PLAYED_DAYS", "0"));
            // A stored 4 with a last date of yesterday gives 5, the same day keeps 4, and any
            // older date resets it to 0.
            int nPlayedInDaysActual = (PlatformService2.isYesterday(lastDate)) ? nPlayedInDays + 1
                    : (lastDate.equals(PlatformService2.getTodayDate()) ? nPlayedInDays : 0);  // played in days must be continuous
            PreferencesStore.putString("REGULAR_GAME_PLAYED_DAYS", "" + nPlayedInDaysActual);
            // The else-if chain logs one placement per call, e.g. a streak of 12 logs only the
            // 10-day one.
            if (nPlayedInDaysActual >= 15) {
                GameSettings.logAdPlacement("YOUR_ACHIEVEMENT_ID_4");//15 Days
            } else if (nPlayedInDaysActual >= 10) {
                GameSettings.logAdPlacement("YOUR_ACHIEVEMENT_ID_5");//10 Days
            } else if (nPlayedInDaysActual >= 5) {
                GameSettings.logAdPlacement("YOUR_ACHIEVEMENT_ID_6");//5 Days
            } else if (nPlayedInDaysActual >= 3) {
                GameSettings.logAdPlacement("YOUR_ACHIEVEMENT_ID_7");//3 Days
            } else if (nPlayedInDaysActual >= 2) {
                GameSettings.logAdPlacement("YOUR_ACHIEVEMENT_ID_8");//2 Days
            }
        }
    }
}
