package c.e.a.a.b.b.d;

import android.database.Cursor;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import java.util.Map;

/**
 * Passes the captured map and the cursor to SQLiteEventStore.s; apply always returns null.
 */
public final class n implements SQLiteEventStore.Function {
    public final Map a;

    public n(Map map) {
        this.a = map;
    }

    @Override
    public final Object apply(Object cursor) {
        SQLiteEventStore.s(a, (Cursor) cursor);
        return null;
    }
}
