// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Writes models with the adapter's statements. */
public class ModelSaver<T> {
    private ModelAdapter<T> modelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) { this.modelAdapter = modelAdapter; }
    public ModelAdapter<T> getModelAdapter() { return modelAdapter; }

    /** Updates the row if it exists, otherwise inserts it. */
    public synchronized boolean save(T model, DatabaseWrapper db) {
        return modelAdapter.exists(model, db) ? update(model, db) : insert(model, db) > -1;
    }

    /** Inserts without the key, so SQLite generates it. */
    public synchronized long insert(T model, DatabaseWrapper db) {
        DatabaseStatement statement = db.compileStatement(modelAdapter.getInsertStatementQuery());
        try {
            modelAdapter.bindToInsertStatement(statement, model, 0);
            return executeInsert(statement, model);
        } finally {
            statement.close();
        }
    }

    /** Runs a bound insert and writes the new row id back to the model. */
    protected long executeInsert(DatabaseStatement statement, T model) {
        long id = statement.executeInsert();
        if (id > -1) modelAdapter.updateAutoIncrement(model, id);
        return id;
    }

    public synchronized boolean update(T model, DatabaseWrapper db) {
        DatabaseStatement statement = db.compileStatement(modelAdapter.getUpdateStatementQuery());
        try {
            modelAdapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    /** Deletes the row and resets the model's id to 0 (unsaved). */
    public synchronized boolean delete(T model, DatabaseWrapper db) {
        DatabaseStatement statement = db.compileStatement(modelAdapter.getDeleteStatementQuery());
        try {
            modelAdapter.bindToDeleteStatement(statement, model);
            boolean deleted = statement.executeUpdateDelete() != 0;
            modelAdapter.updateAutoIncrement(model, 0);
            return deleted;
        } finally {
            statement.close();
        }
    }
}
