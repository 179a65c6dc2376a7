package app.model;

import app.model.ads.TimeRange;

import java.util.ArrayList;

/**
 * lapCount is its own field; nothing here keeps it equal to laps.size().
 */
public class SessionData {
    public int lapCount;
    public ArrayList<TimeRange> laps = new ArrayList<>();
    public long totalTime;
}
