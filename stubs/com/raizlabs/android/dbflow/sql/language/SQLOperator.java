// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A WHERE condition: its text uses ? placeholders and its values are supplied separately. */
public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query);

    /** Adds one value per ? written by appendConditionToQuery, in the same order. */
    void appendArguments(List<Object> arguments);
}
