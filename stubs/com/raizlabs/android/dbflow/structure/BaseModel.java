// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/** Base of table classes: each call goes through the table's ModelAdapter. */
public class BaseModel {
    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() { return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass()); }
    public boolean save() { return adapter().save(this); }
    public boolean update() { return adapter().update(this); }
    public boolean delete() { return adapter().delete(this); }
    public boolean exists() { return adapter().exists(this); }
}
