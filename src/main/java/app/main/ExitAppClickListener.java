/*
 * Dialog button handler that closes the app by calling finishAffinity on RemoveAdsActivity, ending
 * it and the activities below it that share its affinity.
 */
package app.main;

import android.content.DialogInterface;

public class ExitAppClickListener implements DialogInterface.OnClickListener{
  public final RemoveAdsActivity activity;

  public ExitAppClickListener(RemoveAdsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activity.finishAffinity();
  }
}
