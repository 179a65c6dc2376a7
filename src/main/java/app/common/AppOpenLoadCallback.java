package app.common;

import com.dalsavex.timerapp.utils.AppOpenManager;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final AppOpenManager appOpenManager;

    public AppOpenLoadCallback(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        super.onAdLoaded(ad);
        // Called when an app open ad has loaded.
        appOpenManager.appOpenAd = ad;
        // The load time is stored with the ad in epoch milliseconds.
        appOpenManager.appOpenAdLoadTime = (new Date()).getTime();
    }

    /**
     * On failure nothing is stored, so appOpenAd keeps whatever it held before.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Called when an app open ad has failed to load.
        super.onAdFailedToLoad(loadAdError);
    }
}
