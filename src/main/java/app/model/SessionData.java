/*
 * Plain record of a state code, a TimeRange lap list starting empty, and elapsed milliseconds.
 */
package app.model;

import app.model.ads.TimeRange;

import java.util.ArrayList;

public class SessionData {
    public int state;
    public ArrayList<TimeRange> laps = new ArrayList<>();
    public long elapsedMillis;
}
