/*
 * Dialog button handler whose click does nothing; it stores RemoveAdsActivity but never reads it.
 */
package app.main;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {

  public final RemoveAdsActivity activity;

  public NoOpClickListener(RemoveAdsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {

  }
}
