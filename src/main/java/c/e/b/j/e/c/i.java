package c.e.b.j.e.c;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.common.Utils;

import java.util.concurrent.CountDownLatch;

/**
 * Hands the latch and the finished task to Utils.a; then always returns null.
 */
public final class i implements Continuation {
    public final CountDownLatch a;

    public i(CountDownLatch latch) {
        this.a = latch;
    }

    @Override
    public final Object then(Task task) {
        Utils.a(a, task);
        return null;
    }
}
