// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/** Maps one table class to its table; subclasses supply the SQL and the bindings. */
public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;
    private ModelSaver<T> modelSaver;

    public ModelAdapter(DatabaseDefinition databaseDefinition) { this.databaseDefinition = databaseDefinition; }
    public DatabaseDefinition getDatabaseDefinition() { return databaseDefinition; }

    public abstract Class<T> getModelClass();
    public abstract String getTableName();
    public abstract String getCreationQuery();
    public abstract String getInsertStatementQuery();
    public abstract String getCompiledStatementQuery();
    public abstract String getUpdateStatementQuery();
    public abstract String getDeleteStatementQuery();
    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);
    public abstract void bindToStatement(DatabaseStatement statement, T model);
    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);
    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);
    public abstract void bindToContentValues(ContentValues values, T model);
    public abstract void bindToInsertValues(ContentValues values, T model);
    public abstract void loadFromCursor(FlowCursor cursor, T model);
    public abstract T newInstance();
    public abstract boolean exists(T model, DatabaseWrapper db);
    public abstract OperatorGroup getPrimaryConditionClause(T model);
    @SuppressWarnings("rawtypes")
    public abstract Property getProperty(String columnName);
    public abstract IProperty[] getAllColumnProperties();
    public abstract Number getAutoIncrementingId(T model);
    public abstract String getAutoIncrementingColumnName();
    public abstract void updateAutoIncrement(T model, Number id);
    public abstract ModelSaver<T> createSingleModelSaver();

    public synchronized ModelSaver<T> getModelSaver() {
        if (modelSaver == null) {
            modelSaver = createSingleModelSaver();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }

    private DatabaseWrapper db() { return databaseDefinition.getWritableDatabase(); }
    /**
     * These write through this stub's ModelSaver on the shared writable connection; DBFlow's
     * ModelSaver also sends model-change notifications after a save, update or delete, which
     * nothing here does.
     */
    public boolean save(T model) { return getModelSaver().save(model, db()); }
    public boolean update(T model) { return getModelSaver().update(model, db()); }
    public boolean delete(T model) { return getModelSaver().delete(model, db()); }
    public boolean exists(T model) { return exists(model, db()); }
}
