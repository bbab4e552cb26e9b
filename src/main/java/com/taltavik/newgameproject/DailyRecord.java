package com.taltavik.newgameproject;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;

// Keeps a one-week record of the days on which the app was accessed:
// '1' marks a recorded day, '0' a day not yet recorded.
public abstract class DailyRecord {

    public static String weekRecord = "";
    public static String lastAccessDate = "";
    public static boolean weekChecked = false;

    public static void reset() {

    }

    /**
     * Zero-based index of the first unrecorded day. Returns -1 when all seven are recorded or the
     * record is empty.
     */
    public static int getFirstUnrecordedDay() {
        return weekRecord.indexOf('0');
    }

    public static void resetWeek() {
        weekRecord = "";
        for (int i = 0; i < 7; i++) {
            weekRecord += '0';
        }
    }

    public static void saveWeek() {
        resetWeek();
        lastAccessDate = PlatformService2.getTodayDate();
        PreferencesStore.putString("RECORD_OF_DAYS", weekRecord);
        PreferencesStore.putString("LAST_DATE_APP_ACCESSED", lastAccessDate);
    }

    /**
     * day counts from 1 to 7. Other values mark nothing, but the record is still stored. Marking
     * day 7 replaces the record with a fresh week of zeros.
     */
    public static void recordDay(int day) {
        PreferencesStore.getString("LAST_DATE_APP_ACCESSED", PlatformService2.getTodayDate());
        char[] days = weekRecord.toCharArray();
        for (int i = 0; i < 7; i++) {
            if (day - 1 == i) {
                days[i] = '1';
            }
        }
        weekRecord = new String(days);
        if (day == 7) {
            //week complete, start a new one
            saveWeek();
        } else {
            //store the record with today's day marked
            PreferencesStore.putString("RECORD_OF_DAYS", weekRecord);
            // Saving the date with every recorded day keeps it in step with the stored record.
            PreferencesStore.putString("LAST_DATE_APP_ACCESSED", PlatformService2.getTodayDate());
        }
    }


}
