// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) { this.database = database; }
    public void execSQL(String sql) { database.execSQL(sql); }
    public DatabaseStatement compileStatement(String sql) { return new DatabaseStatement(database.compileStatement(sql)); }
    public FlowCursor rawQuery(String sql, String[] selectionArgs) { return new FlowCursor(database.rawQuery(sql, selectionArgs)); }
}
