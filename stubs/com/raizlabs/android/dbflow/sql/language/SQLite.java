// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public final class SQLite {
    private SQLite() { }

    /** SELECT of the given columns, or of * when none are given. */
    public static Select select(IProperty... properties) { return new Select(false, properties); }

    /** SELECT COUNT(column), or COUNT(*) when no column is given. */
    public static Select selectCountOf(IProperty... properties) { return new Select(true, properties); }
}
