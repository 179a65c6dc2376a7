// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined with AND. */
public class OperatorGroup implements SQLOperator {
    private final List<SQLOperator> conditions = new ArrayList<>();

    public static OperatorGroup clause() { return new OperatorGroup(); }

    /**
     * Only AND is offered here, unlike DBFlow's OperatorGroup, which also has or().
     */
    public OperatorGroup and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    public boolean isEmpty() { return conditions.isEmpty(); }

    @Override
    public void appendConditionToQuery(StringBuilder query) {
        if (conditions.isEmpty()) query.append("1"); // always true
        if (conditions.size() > 1) query.append('(');
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) query.append(" AND ");
            conditions.get(i).appendConditionToQuery(query);
        }
        if (conditions.size() > 1) query.append(')');
    }

    @Override
    public void appendArguments(List<Object> arguments) {
        for (SQLOperator condition : conditions) condition.appendArguments(arguments);
    }
}
