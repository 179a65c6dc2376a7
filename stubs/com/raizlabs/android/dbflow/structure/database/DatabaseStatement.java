// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

/** A compiled statement; parameter indexes start at 1. */
public class DatabaseStatement {
    private final SQLiteStatement statement;

    public DatabaseStatement(SQLiteStatement statement) { this.statement = statement; }
    public void bindLong(int index, long value) { statement.bindLong(index, value); }
    public void bindString(int index, String value) { statement.bindString(index, value); }

    public void bindStringOrNull(int index, String value) {
        if (value == null) statement.bindNull(index);
        else statement.bindString(index, value);
    }

    public void bindNull(int index) { statement.bindNull(index); }

    /** The new row id, or -1 on failure. */
    public long executeInsert() { return statement.executeInsert(); }
    public long executeUpdateDelete() { return statement.executeUpdateDelete(); }
    public long simpleQueryForLong() { return statement.simpleQueryForLong(); }
    public void close() { statement.close(); }
}
