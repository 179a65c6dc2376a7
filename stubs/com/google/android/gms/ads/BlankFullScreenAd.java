// Stand-in for the mobile ads SDK (not served here): no ad network; loads report a blank ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** What the blank interstitial and app-open ads share: showing reports shown, then dismissed. */
public abstract class BlankFullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback shown = callback;
        if (shown != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                shown.onAdShowedFullScreenContent();
                shown.onAdDismissedFullScreenContent();
            });
        }
    }
}
