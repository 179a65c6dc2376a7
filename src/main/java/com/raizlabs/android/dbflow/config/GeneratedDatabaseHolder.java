// What DBFlow's annotation processor would generate for this project (written by hand here); FlowManager.init loads it by name.
package com.raizlabs.android.dbflow.config;

import app.db.AppDatabase;

public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        new AppDatabase(this);
    }
}
