package c.e.b.o;

import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

/**
 * Shared instance; get calls RemoteConfigComponent.a() and always yields null.
 */
public final class k implements Provider {
    public static final k a = new k();

    private k() {}

    @Override
    public final Object get() {
        RemoteConfigComponent.a();
        return null;
    }
}
