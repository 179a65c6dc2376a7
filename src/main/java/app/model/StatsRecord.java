/*
 * Plain record of interval settings, progress position, state, action text and remaining
 * milliseconds.
 */
package app.model;

public class StatsRecord {
    public long intervalDuration;
    public int state;
    public long gapDuration;
    public int currentInterval;
    public String action;
    public int totalIntervals;
    public long remainingMillis;
}
