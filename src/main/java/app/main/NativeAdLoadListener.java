package app.main;

import android.view.View;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {
    public final RemoveAdsActivity activity;
    public final View view;

    public NativeAdLoadListener(RemoveAdsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        TemplateView template = view.findViewById(R.id.native_ads_templace);
        // This method sets the text, images and the native ad, etc into the ad
        // view.
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                .build();
        template.setStyles(styles);
        template.setNativeAd(nativeAd);
        activity.bannerAdLoaded = true;
        // Indicates that the loading of banner ad is stopped.
        activity.bannerAdLoading = false;
    }

}
