/*
 * Click handler that closes the activity's current dialog and then starts a billing connection,
 * handing the setup result to a new BillingPurchaseListener.
 */
package app.main;

import android.view.View;

/**
 * PurchaseClickListener to implement click event listener.
 */
public class PurchaseClickListener implements View.OnClickListener {
    public final RemoveAdsActivity activity;

    public PurchaseClickListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
        activity.billingClient.startConnection(new BillingPurchaseListener(activity));
    }
}
