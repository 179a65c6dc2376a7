/*
 * Handles the remove-ads button. It first dismisses the activity's current dialog. When the
 * show_rewarded_ads remote flag is on, it shows a choice dialog with watch-ad and pay rows. When
 * the flag is off, it goes straight to the billing connection.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;

public class RemoveAdsClickListener implements View.OnClickListener {

  public final RemoveAdsActivity activity;

  public RemoveAdsClickListener(RemoveAdsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // Calls dismiss before any null check, so activity.dialog must already be set when this runs.
    activity.dialog.dismiss();
    if (activity.remoteConfig.remoteConfig.getBoolean("show_rewarded_ads")) {
      if (activity.dialog == null || !activity.dialog.isShowing()) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_remove_ads, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity,
            R.style.AlertDialogDark);
        dialogBuilder.setView(dialogView);

        TextView textView = dialogView.findViewById(R.id.tv_watch_ad);
        textView.setText(activity.getString(R.string.try_for_free));

        // The two rows hand off to the rewarded-ad and purchase handlers, each holding the same
        // activity.
        dialogView.findViewById(R.id.rl_watch_ads).setOnClickListener( new RewardAdClickListener(activity));
        dialogView.findViewById(R.id.rl_pay).setOnClickListener(new PurchaseClickListener(activity));

        // Replaces the shared dialog field, so the next dismiss acts on this new dialog.
        activity.dialog = dialogBuilder.create();
        activity.dialog.show();
      }
    } else {
      activity.billingClient.startConnection(new BillingPurchaseListener(activity));
    }
  }
}
