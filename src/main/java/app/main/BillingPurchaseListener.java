package app.main;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import b.x.t;

import c.a.a.a.e0;
import c.a.a.a.e_2;
import c.a.a.a.f_2;
import c.a.a.a.g;
import c.a.a.a.h;
import c.a.a.a.i;
import c.a.a.a.i0;
import c.a.a.a.o;
import c.a.a.a.p;
import c.a.a.a.v;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.ArrayList;
import java.util.List;

/**
 * Connect callback for the billing client. Once connected it queries the single ad-removal product
 * and opens the purchase flow for it.
 */
public class BillingPurchaseListener implements g {

  public final RemoveAdsActivity activity;

  public BillingPurchaseListener(RemoveAdsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void b() {
  }

  @Override
  public void a(@NonNull i billingResult) {
    // Any result code other than 0 ends here, with no query and no retry.
    if (billingResult.a == 0) {
      ArrayList<String> skuList = new ArrayList<>();
      skuList.add("iap_ad_removal_v1");
      ArrayList<String> skus = new ArrayList<>(skuList);
      e_2 billingClient = activity.billingClient;
      p listener = new p() {

        // The paths below call this with a null list. The loop then throws, the catch swallows it,
        // and no purchase flow starts.
        @Override
        public void a(@NonNull i result, List<o> list) {
          try {
            for (o skuDetail : list) {
              if (skuDetail.a().equals("iap_ad_removal_v1")) {
                h.a_2 flowParamsBuilder = new h.a_2();
                ArrayList<o> skuDetailsList = new ArrayList<>();
                skuDetailsList.add(list.get(0));
                flowParamsBuilder.a = skuDetailsList;
                h flowParams = flowParamsBuilder.a();
                activity.billingClient.a(activity, flowParams);
                break;
              }
            }
          } catch (Exception ignore) {

          }
        }
      };
      f_2 clientImpl = (f_2) billingClient;
      i queryResult;
      if (!clientImpl.c()) {
        clientImpl.f.a(t.s(2, 8, v.k));
        queryResult = v.k;
      } else if (TextUtils.isEmpty("inapp")) {
        zzb.zzj("BillingClient", "Please fix the input params. SKU type can't be empty.");
        clientImpl.f.a(t.s(49, 8, v.f));
        queryResult = v.f;
      } else {
        // A non-null return leaves the listener to the scheduled query. Only a null return falls
        // through to report a result directly.
        if (clientImpl.h(new e0(clientImpl, "inapp", skus, listener), 30000L,
            new i0(clientImpl, listener), clientImpl.d()) != null) {
          return;
        }
        queryResult = clientImpl.f();
        clientImpl.f.a(t.s(25, 8, queryResult));
      }
      // Every path that reaches here passes a null product list.
      listener.a(queryResult, null);
    }
  }
}
