// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {
    private QueryBuilder() { }

    /** Wraps a name in backticks unless it already is. */
    public static String quoteIfNeeded(String name) {
        boolean quoted = name == null || (name.length() > 1 && name.startsWith("`") && name.endsWith("`"));
        return quoted ? name : "`" + name + "`";
    }
}
