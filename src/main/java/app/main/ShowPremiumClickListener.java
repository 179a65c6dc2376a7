package app.main;

import android.view.View;

/**
 * Only delegates; all premium-screen logic lives in RemoveAdsActivity.openStore.
 */
public class ShowPremiumClickListener implements View.OnClickListener {

  public final RemoveAdsActivity activity;

  public ShowPremiumClickListener(RemoveAdsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.openStore();
  }
}
