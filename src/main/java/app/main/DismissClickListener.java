/*
 * Dialog button handler whose click does nothing; it stores RemoveAdsActivity but never reads it.
 */
package app.main;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

  public final RemoveAdsActivity activity;

  public DismissClickListener(RemoveAdsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {

  }
}
