package app.main;

import b.x.t;

import c.a.a.a.f0;
import c.a.a.a.n0;
import c.a.a.a.v;

import java.util.List;

import app.prefs.PrefsStore;

public class BillingSetupListener implements c.a.a.a.g {
    public final RemoveAdsActivity activity;

    public BillingSetupListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.a.a.a.i billingResult) {
        if (billingResult.a == 0) {
            c.a.a.a.e_2 billingClient = activity.billingClient;
            c.a.a.a.m historyListener = new c.a.a.a.m() {
                @Override
                public void a(c.a.a.a.i billingResult, List<c.a.a.a.l> list) {
                    try {
                        boolean isPurchased = false;
                        for (c.a.a.a.l purchase : list) {
                            for (int i = 0; i < purchase.a().size(); i++) {
                                if (purchase.a().get(i).equals("iap_ad_removal_v1")) {
                                    isPurchased = true;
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
            c.a.a.a.f_2 client = (c.a.a.a.f_2) billingClient;
            c.a.a.a.i result;
            if (!client.c()) {
                client.f.a(t.s(2, 11, v.k));
                result = v.k;
            } else {
                if (client.h(new n0(client, "inapp", historyListener), 30000L, new f0(client, historyListener), client.d()) != null) {
                    return;
                }
                result = client.f();
                client.f.a(t.s(25, 11, result));
            }
            historyListener.a(result, null);
        }
    }

    @Override
    public void b() {
    }
}
