// Stand-in for anr-watchdog's EventLogger (not served by a registry in the form the code calls):
// writes each event marker to the log.
package com.github.anrwatchdog;

public class EventLogger {

    /** Records an event marker. */
    public static void e(String event) {
        System.out.println("EventLogger: " + event);
    }
}
