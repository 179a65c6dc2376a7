package app.util;

import android.content.Context;
import android.widget.Toast;

import app.db.TablePreset;
import app.db.TablePresetAdapter;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class AppHelper {

    /**
     * Shows the string as a short toast.
     */
    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every saved preset, in the order they were saved.
     */
    public static List<TablePreset> getAllPresets() {
        return SQLite.select().from(TablePreset.class).queryList();
    }

    /**
     * The preset marked selected, or null when none is.
     */
    public static TablePreset getActivePreset() {
        return SQLite.select().from(TablePreset.class).where(TablePresetAdapter.isSelectedColumn.eq(true)).querySingle();
    }
}
