// Stand-in for DBFlow (not served here): only the members this project calls, on Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public final class FlowConfig {
    private final Context context;

    FlowConfig(Context context) { this.context = context; }
    public Context getContext() { return context; }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public FlowConfig build() { return new FlowConfig(context); }
    }
}
