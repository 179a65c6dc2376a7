// What DBFlow's annotation processor would generate for this project's database (written by hand here).
package app.db;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/** The app's only database, file AppDatabase.db, holding the TablePreset table. */
public class AppDatabase extends DatabaseDefinition {
    public static final String NAME = "AppDatabase";
    public static final int VERSION = 1;

    public AppDatabase(DatabaseHolder holder) {
        super(holder);
        addModelAdapter(new TablePresetAdapter(this), holder);
    }

    @Override
    public final String getDatabaseName() {
        return NAME;
    }

    @Override
    public final int getDatabaseVersion() {
        return VERSION;
    }
}
