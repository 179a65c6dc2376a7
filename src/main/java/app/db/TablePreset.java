/*
 * A DBFlow model row holding a timer preset's title, interval and gap durations, interval count,
 * default and selected flags, creation time and key.
 */
package app.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class TablePreset extends BaseModel implements Serializable {
    public long createdMillis;
    public long gapDuration;
    public long intervalDuration;
    public boolean isDefault;
    public boolean isSelected;
    public String presetTitle = "";
    public int tableKey;
    public int totalIntervals;
}
