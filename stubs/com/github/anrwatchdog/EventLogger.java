// Stand-in for anr-watchdog's EventLogger (not served by a registry in the form the code calls):
// keeps the recent event markers that an ANR report would carry and writes each to the log.
package com.github.anrwatchdog;

import java.util.ArrayDeque;

public class EventLogger {

    public static final int KEPT = 50;
    public static final ArrayDeque recent = new ArrayDeque();

    /** Records an event marker. */
    public static synchronized void e(String event) {
        if (recent.size() == KEPT) recent.removeFirst();
        recent.addLast(System.currentTimeMillis() + " " + event);
        System.out.println("EventLogger: " + event);
    }
}
