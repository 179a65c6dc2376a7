/*
 * Base activity holding the ad, billing, analytics, remote-config and dialog state that the
 * listener classes in this package read and write through its public fields. onCreate creates the
 * remote config, analytics and a billing client wired to purchasesUpdatedListener. onStart and
 * onStop register and unregister with EventBus, so the @Subscribe handlers run only while the
 * activity is started. Those handlers turn app-wide events into rating, feedback, share, update
 * and premium dialogs or analytics logs. The rating, update and premium dialogs share the one
 * dialog field, and each checks it first so it is not shown over a visible one. A completed
 * purchase is acknowledged, recorded and followed by recreate().
 */
package app.main;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.common.AppUtils;
import app.model.AdSettingsChangedEvent;
import app.model.FlagHolder;
import app.model.IdLabel;
import app.model.IndexHolder;
import app.model.IndexedFlag;
import app.model.PlaceholderRecord;
import app.model.PresetLimitEvent;
import app.model.RateAppFragment;
import app.model.ShareAppFragment;
import app.model.TimestampedCount;
import app.prefs.DefaultValues;
import app.prefs.PrefsStore;
import app.remoteconfig.RemoteConfigManager;
import app.util.AppHelper;

import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * RemoveAdsActivity which contains common methods like showRateDialog, sendFeedbackEmail, deviceInfo
 * and omit google ads requests when the purchase is done.
 */
public class RemoveAdsActivity extends AppCompatActivity {
    public FirebaseAnalytics analytics;
    public RemoteConfigManager remoteConfig;
    // Google Play Billings
    public BillingClient billingClient;
    /**
     * -1 means no theme has been chosen; IndexHolder events set it, and a completed purchase
     * copies it into DefaultValues.savedThemeId.
     */
    public int themeId = -1;
    // Ads
    public InterstitialAd interstitialAd;
    /**
     * True between InterstitialAd.load and either of its callbacks, so loadInterstitial does not
     * start a second request while one is pending.
     */
    public boolean interstitialLoading;
    /**
     * bannerAdLoading and bannerAdLoaded are written by BannerAdListener and NativeAdLoadListener:
     * loaded is set on success and cleared on failure, and loading is cleared either way.
     */
    public boolean bannerAdLoading;
    public boolean bannerAdLoaded;
    /**
     * Guards RewardAdClickListener against starting a second rewarded load; RewardAdLoadCallback
     * clears it on both success and failure.
     */
    public boolean rewardAdRequested;
    // Dialogs
    public AlertDialog dialog;
    public AlertDialog secondaryDialog;
    /**
     * Created by RewardAdClickListener while a rewarded ad loads and dismissed by
     * RewardAdLoadCallback.
     */
    public ProgressDialog progressDialog;
    // Runs start-up tasks on the main thread after the current one.
    public final Executor taskRunner = new Handler(Looper.getMainLooper())::post;

    // Posts the event that refreshes the ad and premium state.
    public static void postRefreshEvent(RemoveAdsActivity activity) {
        EventBus.getDefault().post(new AdSettingsChangedEvent());
    }

    /**
     * Starts one interstitial load if ads are enabled and none is loaded or loading; the loaded ad
     * is kept in interstitialAd for later display.
     */
    public void loadInterstitial(String adUnitId, String defaultTrigger) {
        if (AppUtils.shouldShowAds(remoteConfig)) {
            if (!interstitialLoading && null == interstitialAd) {
                // For the home-tab trigger the stored counter must reach the remote frequency
                // first. With interstitial_home_frequency 3, a count of 2 returns without loading
                // and a count of 3 proceeds. Other trigger keys skip this check.
                if (defaultTrigger.equals("key_home_tab_navigation_count") && PrefsStore.getIntPref(defaultTrigger, 0) < remoteConfig.remoteConfig.getLong("interstitial_home_frequency")) {
                    return;
                }
                // Set before the asynchronous load so a repeated call during the request is
                // rejected by the check above.
                interstitialLoading = true;
                InterstitialAd.load(this, adUnitId, AppUtils.createAdRequest(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing both fields lets the next call try again.
                        interstitialAd = null;
                        interstitialLoading = false;
                    }
                });
            }
        }
    }

    /**
     * Shows the rating dialog unless the shared dialog is visible, and counts every showing in
     * key_rating_threshold_count.
     */
    public void showRateDialog() {
        if (null == dialog || !dialog.isShowing()) {
            // Increment rating count
            int rateCount = PrefsStore.getIntPref("key_rating_threshold_count", 0);
            PrefsStore.putIntPref("key_rating_threshold_count", (++rateCount));
            View view = getLayoutInflater().inflate(R.layout.dialog_rate_us, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
            builder.setView(view);
            final RatingBar ratingBar = view.findViewById(R.id.rb_stars);
            final EditText feedbackInput = view.findViewById(R.id.et_feedback);
            ratingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The feedback box is hidden for 4 stars and up, since those ratings go to the
                    // store instead; a 3.5 rating truncates to 3 and keeps the box visible.
                    feedbackInput.setVisibility((4 <= (int) ratingBar.getRating()) ? View.GONE : View.VISIBLE);
                }
            });
            // A placeholder listener makes the dialog create the positive button; the real handler
            // is attached after show().
            builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // onClick is set later
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            // Setting the button's click listener after show() stops AlertDialog from dismissing
            // on its own, so the zero-rating case can return and leave the dialog open; the
            // handler dismisses it itself at the end.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (0 == ratingBar.getRating()) {
                        AppHelper.showMessage(RemoveAdsActivity.this, R.string.select_the_rating);
                        return;
                    }
                    // Rating more than or equal to 4, then open play store for review.
                    // Else, send feedback email.
                    if (4 <= (int) ratingBar.getRating()) {
                        openStore();
                    } else {
                        String feedback = feedbackInput.getText().toString().trim();
                        sendFeedbackEmail("Feedback (" + (int) ratingBar.getRating() + " Stars)", feedback);
                    }
                    // The analytics event is logged for every submitted rating, whether it went to
                    // the store or to email.
                    Bundle bundle = new Bundle();
                    bundle.putString("stars", "" + (int) ratingBar.getRating());
                    bundle.putString("feedback", feedbackInput.getText().toString().trim());
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, (int) ratingBar.getRating());
                    bundle.putBoolean("from_notification", false);
                    analytics.logEvent("app_rating", bundle);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens an email chooser with the remote-configured recipient, a subject that includes the app
     * name, and the feedback followed by deviceInfo(); any exception, including no app to handle
     * it, is ignored.
     */
    public void sendFeedbackEmail(String subject, String feedback) {
        try {
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));
            String message = feedback + deviceInfo();
            final Intent intent = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{remoteConfig.remoteConfig.getString("feedback_email_id")})
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": (v2.0.5) -  " + subject)
                    .putExtra(Intent.EXTRA_TEXT, message);
            // The mailto: selector limits the chooser to email apps, while the ACTION_SEND intent
            // still carries the extras.
            intent.setSelector(selectorIntent);
            startActivity(Intent.createChooser(intent, "Send feedback"));
        } catch (Exception ex) {
        }
    }

    /**
     * Upper-cases only the first character: "acme" becomes "Acme", "Acme" and "ACME" are returned
     * unchanged, and null or empty gives "".
     */
    public final String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Builds the device footer for feedback mails, framed by dashed lines. With manufacturer
     * "acme" and model "acme X1", the model already starts with the maker and becomes "Acme X1".
     * With model "X1" the maker is prefixed, which also gives "Acme X1". The next line holds the
     * Android release and SDK level.
     */
    public String deviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String prefix = "\n-----\n";
        if (model.startsWith(manufacturer)) {
            prefix += capitalize(model);
        } else {
            prefix += capitalize(manufacturer) + " " + model;
        }
        return prefix + "\nAndroid " + android.os.Build.VERSION.RELEASE + "(v" + android.os.Build.VERSION.SDK_INT + ")\n" + "-----\n";
    }

    /**
     * Tries the market: scheme first and falls back to the web store page when no installed app
     * handles it.
     */
    public void openStore() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * purchasesUpdatedListener is a field initializer, so it already exists when the billing
     * client is built here; the client is only built here, and a connection is started later, for
     * example by PurchaseClickListener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = new RemoteConfigManager(this);
        remoteConfig.fetchConfig();
        analytics = FirebaseAnalytics.getInstance(this);
        Log.i("Example Studio", "The " + getString(R.string.app_name) + " is designed & developed by Example Studio Private Limited");
        // Build the billing client with the purchases listener.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();
    }

    /**
     * EventBus MAIN_ORDERED delivers on the main thread and always queues the event, so the dialog
     * is built after the posting code has returned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(RateAppFragment event) {
        showRateDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ShareAppFragment event) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // Remote-config text stores line breaks as a backslash followed by n; these become
            // real newlines before the download link is appended.
            String shareMessage = remoteConfig.remoteConfig.getString("share_app_text").replace("\\n", "\n");
            shareMessage = shareMessage + remoteConfig.remoteConfig.getString("download_app_url");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(sendIntent, "Select"));
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Logs a stopwatch share as a user_action event with the lap count and duration; the duration
     * also goes into the standard VALUE parameter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(TimestampedCount event) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "stopwatch_share");
        bundle.putInt("lap_count", event.count);
        bundle.putLong("current_duration", event.timestamp);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, event.timestamp);
        bundle.putBoolean("from_notification", false);
        analytics.logEvent("user_action", bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Determine whether the user has granted the required permission results,
        // while false for any one result denied.
        boolean isPermissionGranted = true;
        // Any denied entry makes the result false; an empty grantResults array leaves it true.
        for (int grantResult : grantResults) {
            if (PackageManager.PERMISSION_GRANTED != grantResult) {
                isPermissionGranted = false;
                break;
            }
        }
        // The outcome is broadcast as IndexedFlag(requestCode, granted) for the subscriber that
        // made the request.
        if (isPermissionGranted) {
            EventBus.getDefault().post(new IndexedFlag(requestCode, true));
        } else {
            EventBus.getDefault().post(new IndexedFlag(requestCode, false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(PlaceholderRecord event) {
        sendFeedbackEmail("Feedback", "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(IdLabel event) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("theme_id", event.number);
            bundle.putString("theme_tab", event.label);
            analytics.logEvent("theme_change", bundle);
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(IndexHolder event) {
        // Remembered so the purchase handler can log the theme and save it as the default after
        // buying.
        themeId = event.index;
    }

    /**
     * Shows at most one of three remote-config dialogs, in priority order. The first is the
     * unavailable notice. The second is a forced update when must_have_version exceeds 10. The
     * third is an optional update when latest_version exceeds 10 and the app has been opened more
     * times than min_app_open_count_for_update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagHolder event) {
        if (remoteConfig.remoteConfig.getBoolean("temporarily_unavailable")) {
            if (null == dialog || !dialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RemoveAdsActivity.this, R.style.AlertDialogDark);
                View view = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
                builder.setView(view);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                tvTitle.setText(remoteConfig.remoteConfig.getString("temporarily_unavailable_title"));
                TextView tvDescription = view.findViewById(R.id.tv_description);
                tvDescription.setText(remoteConfig.remoteConfig.getString("temporarily_unavailable_description").replace("\\n", "\n"));
                builder.setPositiveButton(R.string.exit, new FinishAppClickListener(this));
                // Not cancelable by back or by an outside touch, so the exit button is the only
                // way to close it.
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if (remoteConfig.remoteConfig.getLong("must_have_version") > 10L) {
            if (null == dialog || !dialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RemoveAdsActivity.this, R.style.AlertDialogDark);
                View view = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
                builder.setView(view);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                tvTitle.setText(remoteConfig.remoteConfig.getString("update_available_title"));
                TextView tvDescription = view.findViewById(R.id.tv_description);
                tvDescription.setText(remoteConfig.remoteConfig.getString("update_available_description").replace("\\n", "\n"));
                builder.setPositiveButton(R.string.update, new NoOpClickListener(this));
                builder.setNegativeButton(R.string.exit, new ExitAppClickListener(this));
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.show();
                // As in the rating dialog, the positive button's listener is replaced after
                // show(), so tapping Update does not close the dialog.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ShowPremiumClickListener(this));
            }
        } else if (remoteConfig.remoteConfig.getLong("latest_version") > 10L) {
            // The count must be strictly greater: with min_app_open_count_for_update 5, the prompt
            // first appears at an open count of 6.
            if ((PrefsStore.getIntPref("key_app_open_count_for_update", 0)) > (remoteConfig.remoteConfig.getLong("min_app_open_count_for_update"))) {
                if (null == dialog || !dialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RemoveAdsActivity.this, R.style.AlertDialogDark);
                    View view = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
                    builder.setView(view);
                    TextView tvTitle = view.findViewById(R.id.tv_title);
                    tvTitle.setText(remoteConfig.remoteConfig.getString("update_available_title"));
                    TextView tvDescription = view.findViewById(R.id.tv_description);
                    tvDescription.setText(remoteConfig.remoteConfig.getString("update_available_description").replace("\\n", "\n"));
                    builder.setPositiveButton(R.string.update, new DismissClickListener(this));
                    builder.setNegativeButton(R.string.may_be_later, new ResetAppOpenCountClickListener(this));
                    builder.setCancelable(false);
                    dialog = builder.create();
                    dialog.show();
                    // StoreClickListener opens the store while this dialog stays on screen.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new StoreClickListener(this));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(PresetLimitEvent event) {
        // Offers the premium version when a preset limit is hit; only the buy button gets a
        // handler, and the dialog keeps its default cancelable behaviour.
        if (null == dialog || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RemoveAdsActivity.this, R.style.AlertDialogDark);
            View view = getLayoutInflater().inflate(R.layout.dialog_premium_version, null);
            builder.setView(view);
            view.findViewById(R.id.btn_buy).setOnClickListener(new RemoveAdsClickListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the
        // activity is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * PurchaseUpdatedListener
     */
    public final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> purchases) {
            // Only successful updates that carry a list are processed; cancellations and errors
            // are ignored.
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    // 1 is purchased, 2 pending.
                    int purchaseState = purchase.getPurchaseState();
                    // Purchased and not yet acknowledged
                    if (purchaseState == 1 && !purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        // The acknowledgement is sent asynchronously and its result is ignored;
                        // the purchase is recorded locally at once without waiting for it.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                        // 3 is the same status BillingSetupListener writes when the history
                        // contains the ad-removal product.
                        PrefsStore.putIntPref("key_purchase_status", 3);
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putInt("theme_id", themeId);
                            analytics.logEvent("buy_pro", bundle);
                        } catch (Exception e) {
                        }
                        postRefreshEvent(RemoveAdsActivity.this);
                        // A theme id of -1 means none was picked, so the saved theme is replaced
                        // only when one was.
                        if (-1 != themeId) {
                            DefaultValues.savedThemeId = themeId;
                        }
                        // recreate() rebuilds the activity so it starts again with the new
                        // purchase status.
                        recreate();
                    }
                }
            }
        }
    };

    // Acknowledgement results need no handling.
    public AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };
}
