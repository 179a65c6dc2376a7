package app.main;

/**
 * Start-up task of the main screen: connects the billing client, whose setup listener reads the
 * purchase history and posts the event that refreshes the ad state.
 */
public class AdInitTask implements Runnable {

    public final RemoveAdsActivity activity;

    public AdInitTask(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.billingClient.startConnection(new BillingSetupListener(activity));
    }
}
