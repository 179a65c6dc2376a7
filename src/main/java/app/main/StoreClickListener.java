/*
 * Click handler that opens the app's store page through RemoveAdsActivity.openStore without
 * dismissing any dialog.
 */
package app.main;

import android.view.View;

/**
 * StoreClickListener to implement click event listener.
 */
public class StoreClickListener implements View.OnClickListener {
    public final RemoveAdsActivity activity;

    public StoreClickListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openStore();
    }
}
