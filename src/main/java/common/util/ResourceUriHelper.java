package common.util;

import android.os.Bundle;

public class ResourceUriHelper {

    /**
     * A builder that starts with the given prefix, such as "android.resource://".
     */
    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * A bundle holding the one string entry.
     */
    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
