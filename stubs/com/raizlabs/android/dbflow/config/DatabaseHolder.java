// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Base class of the generated holder: which database each table class lives in. */
public abstract class DatabaseHolder {
    private final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();
    private final List<DatabaseDefinition> databaseDefinitions = new ArrayList<>();

    void addDatabaseDefinition(DatabaseDefinition definition) { databaseDefinitions.add(definition); }
    public void putDatabaseForTable(Class<?> table, DatabaseDefinition definition) { databaseForTable.put(table, definition); }
    public DatabaseDefinition getDatabaseForTable(Class<?> table) { return databaseForTable.get(table); }
    public List<DatabaseDefinition> getDatabaseDefinitions() { return databaseDefinitions; }
}
