// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/** SELECT ... FROM table [WHERE ...]; condition values are bound as parameters, never inlined. */
public class From<T> {
    private final Select select;
    private final Class<T> table;
    private final OperatorGroup conditions = OperatorGroup.clause();

    From(Select select, Class<T> table) {
        this.select = select;
        this.table = table;
    }

    /** Adds conditions, joined with AND. */
    public From<T> where(SQLOperator... operators) {
        for (SQLOperator operator : operators) conditions.and(operator);
        return this;
    }

    /** All matching rows, ordered by rowid. */
    public List<T> queryList() { return query(" ORDER BY rowid"); }

    /** The first matching row by rowid, or null. */
    public T querySingle() {
        // Ordering by rowid, which queryList also gets, is added only by this stub; DBFlow appends
        // no ORDER BY, so its row order is whatever SQLite returns.
        List<T> rows = query(" ORDER BY rowid LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count(DatabaseWrapper db) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = db.compileStatement(sql(select.count ? select.columns : "COUNT(*)", "", args));
        try {
            for (int i = 0; i < args.size(); i++) {
                Object value = args.get(i);
                if (value instanceof Number) statement.bindLong(i + 1, ((Number) value).longValue());
                else statement.bindString(i + 1, value.toString());
            }
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    public boolean hasData(DatabaseWrapper db) { return count(db) > 0; }

    private List<T> query(String suffix) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<Object> args = new ArrayList<>();
        String sql = sql(select.columns, suffix, args);
        // rawQuery only takes strings; SQLite converts "1" to 1 when comparing with an INTEGER column.
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) selectionArgs[i] = String.valueOf(args.get(i));
        List<T> rows = new ArrayList<>();
        FlowCursor cursor = adapter.getDatabaseDefinition().getWritableDatabase().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                rows.add(model);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private String sql(String columns, String suffix, List<Object> args) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ")
                .append(FlowManager.getModelAdapter(table).getTableName());
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ");
            conditions.appendConditionToQuery(sql);
            // Values are passed to SQLite as bound parameters here, whereas DBFlow's own operators
            // write the escaped values into the SQL text.
            conditions.appendArguments(args);
        }
        return sql.append(suffix).toString();
    }
}
