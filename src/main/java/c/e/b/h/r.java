package c.e.b.h;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

// Default method bodies of ComponentContainer
public final class r {
    public static Object $default$get(ComponentContainer container, Qualified qualified) {
        Provider provider = container.getProvider(qualified);
        if (provider == null) {
            return null;
        }
        return provider.get();
    }

    public static Object $default$get(ComponentContainer container, Class type) {
        return container.get(Qualified.unqualified(type));
    }

    public static Deferred $default$getDeferred(ComponentContainer container, Class type) {
        return container.getDeferred(Qualified.unqualified(type));
    }

    public static Provider $default$getProvider(ComponentContainer container, Class type) {
        return container.getProvider(Qualified.unqualified(type));
    }

    public static Set $default$setOf(ComponentContainer container, Qualified qualified) {
        return (Set) container.setOfProvider(qualified).get();
    }

    public static Set $default$setOf(ComponentContainer container, Class type) {
        return container.setOf(Qualified.unqualified(type));
    }

    public static Provider $default$setOfProvider(ComponentContainer container, Class type) {
        return container.setOfProvider(Qualified.unqualified(type));
    }
}
