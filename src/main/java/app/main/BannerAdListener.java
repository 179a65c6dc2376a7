package app.main;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * AdListener to indicate the event of bannerAdView.setAdListener.
 */
public class BannerAdListener extends AdListener {
    public final RemoveAdsActivity activity;

    public BannerAdListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        //The previous banner ad loading has failed.
        super.onAdFailedToLoad(loadAdError);
        activity.bannerAdLoaded = false;
        // Indicates that the loading of banner ad is stopped.
        activity.bannerAdLoading = false;
    }

    @Override
    public void onAdLoaded() {
        activity.bannerAdLoaded = true;
        // Indicates that the loading of banner ad is stopped.
        activity.bannerAdLoading = false;
    }
}
