/*
 * Click handler for the rewarded-ad offer. It closes the offer dialog and, unless a rewarded load
 * is already in flight, marks one as started. It then shows a non-cancelable progress dialog and
 * starts loading the ad unit named by remote-config key ad_id_rewarded_2. RewardAdLoadCallback
 * later dismisses the progress dialog, clears the flag and shows either the ad or an error.
 */
package app.main;

import android.app.ProgressDialog;
import android.view.View;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.google.android.gms.ads.rewarded.RewardedAd;

import app.common.AppUtils;

/**
 * RewardAdClickListener is a type View.OnClickListener.
 */
public class RewardAdClickListener implements View.OnClickListener {
    public final RemoveAdsActivity activity;

    public RewardAdClickListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
        // Repeated taps during a load only close the dialog; the flag is cleared by the load
        // callback.
        if (!activity.rewardAdRequested) {
            activity.rewardAdRequested = true;
            final String adUnitId = activity.remoteConfig.remoteConfig.getString("ad_id_rewarded_2");
            String loadingMessage = activity.getString(R.string.please_wait_ad);
            activity.progressDialog = new ProgressDialog(activity, R.style.ProgressDialogDark);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setMessage(loadingMessage);
            activity.progressDialog.show();
            final RewardAdLoadCallback adLoadCallback = new RewardAdLoadCallback(activity);
            RewardedAd.load(activity, adUnitId, AppUtils.createAdRequest(), adLoadCallback);
        }
    }
}
