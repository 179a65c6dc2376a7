/*
 * Checks whether the ad-removal product was ever bought, once the billing client has connected,
 * and records the answer for the rest of the app. A successful setup starts an asynchronous in-app
 * purchase-history query. Its callback scans the product ids of every record, writes purchase
 * status 3 if "iap_ad_removal_v1" appears and 2 if not, then posts the refresh event through
 * RemoveAdsActivity. A failed setup or a dropped connection does nothing.
 */
package app.main;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

import app.prefs.PrefsStore;

public class BillingSetupListener implements BillingClientStateListener {
    public final RemoveAdsActivity activity;

    public BillingSetupListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // 0 is the Play Billing OK response code; any other setup result skips the history query
        // entirely.
        if (billingResult.getResponseCode() == 0) {
            BillingClient billingClient = activity.billingClient;
            PurchaseHistoryResponseListener historyListener = new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    try {
                        boolean isPurchased = false;
                        // A null list throws here and the catch below swallows it, so neither the
                        // preference nor the refresh event is written.
                        for (PurchaseHistoryRecord purchase : list) {
                            for (int i = 0; i < purchase.getSkus().size(); i++) {
                                if (purchase.getSkus().get(i).equals("iap_ad_removal_v1")) {
                                    isPurchased = true;
                                    // The break leaves only the inner loop; later records are
                                    // still scanned but cannot turn the result back to false.
                                    break;
                                }
                            }
                        }
                        if (isPurchased) {
                            PrefsStore.putIntPref("key_purchase_status", 3);
                        } else {
                            PrefsStore.putIntPref("key_purchase_status", 2);
                        }
                        RemoveAdsActivity.postRefreshEvent(activity);
                    } catch (Exception e) {
                        // Empty Catch
                    }
                }
            };
            // Query the in-app purchase history; when the request can't be started,
            // the listener gets the error result and no records.
            billingClient.queryPurchaseHistoryAsync("inapp", historyListener);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
