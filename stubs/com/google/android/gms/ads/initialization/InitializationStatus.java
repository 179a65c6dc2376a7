// Stand-in for the mobile ads SDK (not served here): no ad network; loads report a blank ad.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    /** Always empty: there are no mediation adapters. */
    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
