package common.util;

import android.os.Bundle;

public class ResourceUriHelper {

    /**
     * A bundle holding the one string entry.
     */
    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
