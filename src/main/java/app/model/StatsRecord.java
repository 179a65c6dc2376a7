package app.model;

/**
 * Plain mutable record; every field starts at zero or null.
 */
public class StatsRecord {
    public long endMillis;
    public int hour;
    public long lapMillis;
    public int minute;
    public String note;
    public int second;
    public long startMillis;
}
