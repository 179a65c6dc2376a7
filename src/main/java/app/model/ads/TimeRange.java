package app.model.ads;

/**
 * One stopwatch lap: the total time when it was taken and the lap's own time.
 */
public class TimeRange {
    public long lapMillis;
    public long totalMillis;
}
