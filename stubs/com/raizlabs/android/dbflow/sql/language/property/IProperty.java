// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

/** A column of a table. */
public interface IProperty {
    Class<?> getTable();

    /** The quoted column name as written in SQL. */
    String getQuery();
}
