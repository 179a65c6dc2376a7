package app.model.ads;

/**
 * Both bounds start at 0; nothing here requires startTime <= endTime.
 */
public class TimeRange {
    public long endTime;
    public long startTime;
}
