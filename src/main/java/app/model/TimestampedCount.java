/*
 * Pairs a count with a long timestamp, both set by the constructor.
 */
package app.model;

public class TimestampedCount {
    public int count;
    public long timestamp;

    public TimestampedCount(long timestamp, int count) {
        this.count = count;
        this.timestamp = timestamp;
    }
}
