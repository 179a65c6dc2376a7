package app.model.ads;

public class LapRecord {
    public int count;
    public int index;
    public String label;
    public boolean selected;

    /**
     * Leaves label null, count 0 and selected false.
     */
    public LapRecord(int index) {
        this.index = index;
    }

    public LapRecord(String label, int index, int count, boolean selected) {
        this.label = label;
        this.index = index;
        this.count = count;
        this.selected = selected;
    }
}
