// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

/** column = value; the value is always a bound parameter (booleans as 1/0), null becomes IS NULL. */
public class Operator<T> implements SQLOperator {
    private final IProperty property;
    private final Object argument;

    public Operator(IProperty property, T value) {
        this.property = property;
        this.argument = value instanceof Boolean ? Long.valueOf((Boolean) value ? 1 : 0) : value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query) {
        query.append(property.getQuery()).append(argument == null ? " IS NULL" : "=?");
    }

    @Override
    public void appendArguments(List<Object> arguments) {
        if (argument != null) arguments.add(argument);
    }
}
