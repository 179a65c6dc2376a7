/*
 * Dialog button handler that uses PrefsStore to set the stored app-open count for updates back to
 * zero; the activity reference is unused.
 */
package app.main;

import android.content.DialogInterface;

import app.prefs.PrefsStore;

public class ResetAppOpenCountClickListener implements DialogInterface.OnClickListener {

  public final RemoveAdsActivity activity;

  public ResetAppOpenCountClickListener(RemoveAdsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    PrefsStore.putIntPref("key_app_open_count_for_update", 0);
  }
}
