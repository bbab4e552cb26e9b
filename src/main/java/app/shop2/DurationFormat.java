/*
 * Turns millisecond durations into display strings in several styles and parses one style back.
 * Most formatters share one split: whole seconds, then hours with the minutes and seconds left
 * within the hour, then days taken from the hours. Each style then drops leading zero units, and
 * the coarser styles also drop trailing ones. formatMinutesSeconds takes seconds instead, and
 * formatTimeUntilMidnight measures from the platform clock to the next local midnight.
 */
package app.shop2;

import app.collections.PlatformService2;
import java.util.Calendar;

/**
 * Formats durations given in milliseconds.
 */
public abstract class DurationFormat {

    public static String formatLong (long time) {
        // Cuts to whole seconds, then splits into hours and the rest; days come from the hours,
        // which leaves hours below 24. For example, 90061000 ms gives 90061 s, which is 25 h 1 m 1
        // s, then 1 day 1 hour, printed as "1D 1H 1M 1S".
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);


        // Leading zero units are dropped, but smaller zeros after a nonzero unit still print, so
        // 3600000 ms gives "1H 0M 0S".
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    return (seconds + "S");
                }
                return (minutes + "M" + " " + seconds + "S");
            }
            return (hours + "H" + " " + minutes + "M" + " " + seconds + "S");

        }
        return (days + "D" + " " + hours + "H" + " " + minutes + "M" + " " + seconds + "S");
    }

    /**
     * Parses text like formatLong's output. Spaces are removed and each unit's number runs from
     * just after the previous marker found, so only D, H, M and S may separate the values. "1D 2H
     * 30S" gives 86400 + 7200 + 30 = 93630 s, returned as 93630000. Values may be fractional, so
     * "1.5H" gives 5400000. Text that is not a float throws NumberFormatException.
     */
    public static long parseDuration(String str) {
        str = str.replace(" ", "");

        int dIndex = str.indexOf("D");
        int hIndex = str.indexOf("H");
        int mIndex = str.indexOf("M");
        int sIndex = str.indexOf("S");

        float days   = 0, hours   = 0, minutes   = 0, seconds   = 0;

        // each value starts right after the last unit marker found
        int start = 0;

        if (dIndex != -1) {
            days = Float.parseFloat(str.substring(start, dIndex));
            start = dIndex + 1;
        }

        if (hIndex != -1) {
            hours = Float.parseFloat(str.substring(start, hIndex));
            start = hIndex + 1;
        }

        if (mIndex != -1) {
            minutes = Float.parseFloat(str.substring(start, mIndex));
            start = mIndex + 1;
        }

        if (sIndex != -1) seconds = Float.parseFloat(str.substring(start, sIndex));

        // Summed in double, then truncated by the cast.
        double secs = (double) days * 24 * 3600 + (double) hours * 3600 + (double) minutes * 60 + seconds;

        return (long) (secs * 1000);
    }

    /**
     * Keeps the fraction: 1500 gives 1.5.
     */
    public static float toSeconds(long time) {
        return time / 1000f;
    }

    /**
     * Shows only the two largest units, starting from the largest nonzero one: 93784000 ms (1 d 2
     * h 3 m 4 s) gives "1D: 2H".
     */
    public static String formatCompact (long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);


        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    return (seconds + "S");
                }
                return (minutes + "M: " + seconds + "S");
            }
            return (hours + "H: " + minutes + "M");

        }
        return (days + "D: " + hours + "H");
    }

    /**
     * Same two-unit rule as formatCompact, in lower case with no space after the colon; zero gives
     * "0s".
     */
    public static String formatCompactLower (long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);


        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if(seconds == 0) {
                        return ( "0s");

                    }
                    return (seconds + "s");
                }
                return (minutes + "m:" + seconds + "s");
            }
            return (hours + "h:" + minutes + "m");

        }
        return (days + "d:" + hours + "h");
    }

    /**
     * Keeps every unit below the largest nonzero one. Anything under one second truncates to zero
     * seconds and reads "Instant".
     */
    public static String formatInstant(long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);


        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if(seconds == 0) {
                        return ("Instant");
                    }

                    return (seconds + "S");
                }
                return (minutes + "M:" + seconds + "S");
            }
            return (hours + "H:" + minutes + "M:" + seconds + "S");

        }
        return (days + "D:" + hours + "H:" + minutes + "M:" + seconds + "S");
    }

    /**
     * Bare numbers with no padding: 61000 ms gives "1:1", and 3661000 gives "1:1:1".
     */
    public static String formatColonSeconds (long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);


        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {

                    if(seconds == 0) {
                        return ("0");
                    }

                    return ( "" + seconds);
                }
                return (minutes + ":" + seconds);
            }
            return (hours + ":" + minutes + ":" + seconds);

        }
        return (days + ":" + hours + ":" + minutes + ":" + seconds);
    }

    /**
     * Pads the shown fields to two digits and keeps at most two of them. 3661000 ms gives "01:01"
     * as hours and minutes, 61000 gives "01:01" as minutes and seconds, and days print unpadded
     * before the hours.
     */
    public static String formatClock (long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);

        String strSecs = (seconds < 10) ? "0" + seconds : seconds + "";
        String strMins = (minutes < 10) ? "0" + minutes : minutes + "";
        String strHrs = (hours< 10) ? "0" + hours : hours + "";

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds == 0) {
                        return ("00");
                    }
                    return (strSecs);
                }
                return (strMins + ":" + strSecs);
            }
            return (strHrs + ":" + strMins);

        }
        return (days + ":" + strHrs);
    }

    public static String formatWithTenths(long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);

        String strHours = hours + "";
        String strMinutes = minutes + "";
        String strSecs = seconds + "";

        // Used only below one second, where time/100 is the tenths digit: 450 ms gives "0.4s".
        int tenths = (int) (time/100);
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds <= 0) {
                        return ("0." + tenths + "s");
                    }
                    return (strSecs + "s");
                }
                return (strMinutes + "m:" + strSecs + "s");
            }
            return (strHours + "h:" + strMinutes + "m");
        }
        return (days + "d:" + strHours + "h");
    }

    /**
     * Keeps the two largest units and drops the smaller one when it is zero: 7200000 ms gives
     * "2h", and 7260000 gives "2h:1m".
     */
    public static String formatShort(long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);

        String strHours = hours + "";
        String strMinutes = minutes + "";
        String strSecs =  seconds + "";

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    return (strSecs + "s");
                }

                if (seconds > 0) return (strMinutes + "m:" + strSecs + "s");
                else return (strMinutes + "m");
            }

            if (minutes > 0) return (strHours + "h:" + strMinutes + "m");
            else return (strHours + "h");
        }

        if (hours > 0) return (days + "d:" + strHours + "h");
        else return (days + "d");
    }

    /**
     * Same as formatShort except for the day-only cases below.
     */
    public static String formatShortWithUnits(long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);

        String strHours = hours + "";
        String strMinutes = minutes + "";
        String strSecs =  seconds + "";

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    return (strSecs + "s");
                }
                if (seconds > 0) return (strMinutes + "m:" + strSecs + "s");
                else return (strMinutes + "m");
            }
            if (minutes > 0) return (strHours + "h:" + strMinutes + "m");
            else return (strHours + "h");
        }

        if (hours > 0) return (days + "d:" + strHours + "h");
        else {
            // Only exact day counts with zero hours reach this branch, so 8 days stays "8d" and 7
            // days 1 hour reads "7d:1h".
            if (days == 7) return "1 Week";
            else if (days == 30) return "1 Month";
            else if (days == 365) return "1 Year";
            else return (days + "d");
        }
    }

    /**
     * Spelled-out units, with the two largest joined by a colon and the smaller dropped when zero:
     * 5400000 ms gives "1 hrs:30 mins".
     */
    public static String formatWords(long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);

        String strHours = hours + " hrs";
        String strMinutes = minutes + " mins";
        String strSecs = seconds + " sec";

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds == 0) {
                        return ("0 sec");
                    }
                    return (strSecs);
                }
                if (seconds > 0) {
                    return (strMinutes + ":" + strSecs);
                }
                return (strMinutes);
            }
            if (minutes > 0) {
                return (strHours + ":" + strMinutes);
            }
            return (strHours);

        }

        if (hours > 0) {
            return (days + " days:" + strHours);
        }

        return  (days + " days");
    }

    /**
     * Two largest units joined by a space, with the suffixes attached: 90000 ms gives "1min
     * 30sec".
     */
    public static String formatWordsLong(long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);

        String strHours = hours + "";
        String strMinutes = minutes + "";
        String strSecs =  seconds + "";

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    return (strSecs + "sec");
                }

                if (seconds > 0) return (strMinutes + "min " + strSecs + "sec");
                else return (strMinutes + "min");
            }

            if (minutes > 0) return (strHours + "hr " + strMinutes + "min");
            else return (strHours + "hr");
        }

        if (hours > 0) return (days + "days " + strHours + "hr");
        else return (days + "days");
    }

    /**
     * for example, "0:32"
     * @param time duration in seconds
     * @return the formatted time, or null for a negative duration
     */
    public static String formatMinutesSeconds (int time) {
        if (time < 0) return null;
        // Minutes are not capped at 59, so 3725 s gives "62:05".
        int toShow = time % 60;
        String secs =  "" + toShow;
        String mins = "" + (time / 60);

        secs = (toShow < 10) ? ("0"+  secs) : secs;

        return ("" + mins + ":" + secs);
    }

    /**
     * Always prints hours, minutes and seconds, zeros included, and adds days only from one full
     * day up: 61000 ms gives "0H 1M 1S".
     */
    public static String formatHms(long time) {
        int totalSecs =  (int) (time / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs - (hours * 3600)) / 60;
        int seconds = (totalSecs - ((hours * 3600) + minutes * 60));

        int days = hours / 24;
        hours = hours - (days * 24);

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    return (hours + "H" + " " + minutes + "M" + " " + seconds + "S");
                } else {
                    return (hours + "H" + " " + minutes + "M" + " " + seconds + "S");
                }
            } else {
                return (hours + "H" + " " + minutes + "M" + " " + seconds + "S");
            }

        } else {
            return (days + "D" + " " + hours + "H" + " " + minutes + "M" + " " + seconds + "S");
        }
    }

    public static String formatTimeUntilMidnight () {
        long now = PlatformService2.getTimeMillis();

        // Moves one calendar day ahead in the default time zone and zeroes the time fields, which
        // gives the next local midnight. At 23:59:30 the result is "30S".
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        long timeLeft = midnight.getTimeInMillis() - now;

        return DurationFormat.formatInstant(timeLeft);
    }
}
