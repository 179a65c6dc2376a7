/*
 * Plain record of an index with an optional label, int drawableId and premium flag; two
 * constructors set either the index alone or every field.
 */
package app.model.ads;

public class LapRecord {
    public int drawableId;
    public int index;
    public String label;
    public boolean premium;

    /**
     * Leaves label null, drawableId 0 and premium false.
     */
    public LapRecord(int index) {
        this.index = index;
    }

    public LapRecord(String label, int index, int drawableId, boolean premium) {
        this.label = label;
        this.index = index;
        this.drawableId = drawableId;
        this.premium = premium;
    }
}
