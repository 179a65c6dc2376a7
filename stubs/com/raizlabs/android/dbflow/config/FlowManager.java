// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {
    /** The holder DBFlow's annotation processor generates next to this class. */
    static final String GENERATED_HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";
    private static volatile Context context;
    private static volatile DatabaseHolder holder;

    private FlowManager() { }

    /** Loads the generated holder; a repeated call (e.g. a new Application per test) starts afresh. */
    public static synchronized void init(FlowConfig config) {
        DatabaseHolder newHolder;
        try {
            newHolder = (DatabaseHolder) Class.forName(GENERATED_HOLDER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + GENERATED_HOLDER, e);
        }
        DatabaseHolder old = holder;
        context = config.getContext();
        holder = newHolder;
        if (old != null) {
            for (DatabaseDefinition definition : old.getDatabaseDefinitions()) definition.close();
        }
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("FlowManager.init() has not been called");
        return context;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseHolder current = holder;
        if (current == null) throw new IllegalStateException("FlowManager.init() has not been called");
        DatabaseDefinition definition = current.getDatabaseForTable(table);
        if (definition == null) throw new IllegalArgumentException("No database holds " + table.getName());
        return definition;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = getDatabaseForTable(table).getModelAdapterForTable(table);
        if (adapter == null) throw new IllegalArgumentException("No ModelAdapter for " + table.getName());
        return adapter;
    }
}
