/*
 * Finishes a rewarded-ad load started by RewardAdClickListener. Both outcomes dismiss the progress
 * dialog if it is showing and clear rewardAdRequested so the user can try again. A loaded ad is
 * shown right away with a RewardEarnedListener; a failure shows a generic error message.
 */
package app.main;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.util.AppHelper;

public class RewardAdLoadCallback extends RewardedAdLoadCallback {
    public final RemoveAdsActivity activity;

    public RewardAdLoadCallback(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // Cleared before the ad is shown so a later tap can request a new ad.
        activity.rewardAdRequested = false;
        ad.show(activity, new RewardEarnedListener(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // Hide progress dialog
        if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.rewardAdRequested = false;
        AppHelper.showMessage(activity, R.string.something_went_wrong);
    }
}
