/*
 * Base for timed measurements: markStart and markEnd record wall-clock milliseconds, and
 * getElapsedSeconds converts their difference into seconds. reading and label hold display
 * strings, while subclasses supply matching, reset, readiness and status handling.
 */
package app.timing;

public abstract class Stopwatch {

    public long startTime = 0;
    public long endTime = 0;

    public String status = "not_set";
    public String reading = "NA";
    public String label = "NA";
    public String unit = "NA";

    public String source = null;
    public int count = 0;
    public String note = "NA";


    /**
     * Example: a start of 1000 ms and an end of 3500 ms give 2.5 seconds.
     */
    public float getElapsedSeconds() {
        return ((endTime - startTime) / 1000.0f);
    }

    public String getReading() {
        return reading;
    }

    public String getLabel() {
        return label;
    }

    public void markEnd() {
        endTime = System.currentTimeMillis();
    }

    public abstract boolean matches(String name, String note);

    public abstract void reset();

    public void markStart() {
        startTime = System.currentTimeMillis();
    }
    public abstract boolean isReady();

    public abstract void setStatus(String on_area_complete);

    public void setReading(float displayPercentage) {
        reading = ""+displayPercentage;
    }

    public void setLabel(String overall) {
        label = overall;
    }
}
