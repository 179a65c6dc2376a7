/*
 * Dialog button handler that calls finishAffinity on RemoveAdsActivity, ending it and the
 * activities below it that share its affinity.
 */
package app.main;

import android.content.DialogInterface;

public class FinishAppClickListener implements DialogInterface.OnClickListener {

  public final RemoveAdsActivity activity;

  public FinishAppClickListener(RemoveAdsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activity.finishAffinity();
  }
}
