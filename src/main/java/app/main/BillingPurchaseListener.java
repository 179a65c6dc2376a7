/*
 * Starts the ad-removal purchase once the billing service connects. RemoveAdsClickListener passes
 * this listener to startConnection on the activity's billingClient. On a successful setup it sends
 * an asynchronous details query for one in-app product. The response callback then launches the
 * purchase flow on the same activity's client.
 */
package app.main;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingPurchaseListener implements BillingClientStateListener {

  public final RemoveAdsActivity activity;

  public BillingPurchaseListener(RemoveAdsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onBillingServiceDisconnected() {
  }

  @Override
  public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
    // Code 0 is the library's OK response; on any other setup result no query is sent.
    if (billingResult.getResponseCode() == 0) {
      ArrayList<String> skuList = new ArrayList<>();
      skuList.add("iap_ad_removal_v1");
      BillingClient billingClient = activity.billingClient;
      SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {

        // A failed query passes a null list. The loop then throws, the catch swallows it, and no
        // purchase flow starts.
        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult result, List<SkuDetails> list) {
          try {
            for (SkuDetails skuDetail : list) {
              if (skuDetail.getSku().equals("iap_ad_removal_v1")) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
                activity.billingClient.launchBillingFlow(activity, flowParams);
                // Stops after the first matching entry, so one response launches at most one
                // purchase flow.
                break;
              }
            }
          } catch (Exception ignore) {

          }
        }
      };
      // Returns at once; the listener above runs later, when the query result arrives.
      billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build(), listener);
    }
  }
}
