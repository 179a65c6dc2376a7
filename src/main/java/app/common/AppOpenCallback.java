package app.common;

import app.prefs.PrefsStore;

import com.dalsavex.timerapp.utils.AppOpenManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AppOpenCallback extends FullScreenContentCallback {
    public final AppOpenManager appOpenManager;

    public AppOpenCallback(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }


    /**
     * Called when the ad failed to show full screen content.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // The shared static flag is cleared both when showing fails and when the ad is dismissed.
        AppOpenManager.isShowingAd = false;

    }

    /**
     * Called when ad showed the full screen content.
     */
    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
        // Each shown ad resets the stored resume count to zero.
        PrefsStore.putIntPref("key_app_resume_count",0);
    }

    /**
     * Called when ad dismissed full screen content.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        // An app open ad can be shown only once, so the used instance is dropped.
        appOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
    }
}
