package app.main;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import b.x.t;

import c.a.a.a.a0;
import c.a.a.a.g0;
import c.a.a.a.h0;
import c.a.a.a.v;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.internal.play_billing.zzb;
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
import app.prefs.PrefsStore;
import app.prefs.ThemeHolder;
import app.remoteconfig.RemoteConfigManager;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * RemoveAdsActivity which contains common methods like showRateDialog, sendFeedbackEmail, deviceInfo
 * and omit google ads requests when the purchase is done.
 */
public class RemoveAdsActivity extends b.b.k.m {
    public FirebaseAnalytics analytics;
    public RemoteConfigManager remoteConfig;
    // Google Play Billings
    public c.a.a.a.e_2 billingClient;
    public int themeId = -1;
    // Ads
    public InterstitialAd interstitialAd;
    public boolean interstitialLoading;
    public boolean bannerAdLoading;
    public boolean bannerAdLoaded;
    public boolean rewardAdRequested;
    // Dialogs
    public b.b.k.j dialog;
    public b.b.k.j secondaryDialog;
    public ProgressDialog progressDialog;

    // Posts the event that refreshes the ad and premium state.
    public static void postRefreshEvent(RemoveAdsActivity activity) {
        f.a.a.c_2.b().f(new AdSettingsChangedEvent());
    }

    public void loadInterstitial(String adUnitId, String defaultTrigger) {
        if (AppUtils.shouldShowAds(remoteConfig)) {
            if (!interstitialLoading && null == interstitialAd) {
                if (defaultTrigger.equals("key_home_tab_navigation_count") && PrefsStore.getIntPref(defaultTrigger, 0) < remoteConfig.config.getLong("interstitial_home_frequency")) {
                    return;
                }
                interstitialLoading = true;
                InterstitialAd.load(this, adUnitId, AppUtils.createAdRequest(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        interstitialLoading = false;
                    }
                });
            }
        }
    }

    public void showRateDialog() {
        if (null == dialog || !dialog.isShowing()) {
            // Increment rating count
            int rateCount = PrefsStore.getIntPref("key_rating_threshold_count", 0);
            PrefsStore.putIntPref("key_rating_threshold_count", (++rateCount));
            View view = getLayoutInflater().inflate(R.layout.dialog_rate_us, null);
            b.b.k.j.a_2 builder = new b.b.k.j.a_2(this, R.style.AlertDialogDark);
            builder.setView(view);
            final RatingBar ratingBar = view.findViewById(R.id.rb_stars);
            final EditText feedbackInput = view.findViewById(R.id.et_feedback);
            ratingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    feedbackInput.setVisibility((4 <= (int) ratingBar.getRating()) ? View.GONE : View.VISIBLE);
                }
            });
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
            dialog.a(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (0 == ratingBar.getRating()) {
                        t.p(RemoveAdsActivity.this, R.string.select_the_rating);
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
                    Bundle bundle = new Bundle();
                    bundle.putString("stars", "" + (int) ratingBar.getRating());
                    bundle.putString("feedback", feedbackInput.getText().toString().trim());
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, (double) (int) ratingBar.getRating());
                    bundle.putBoolean("from_notification", false);
                    analytics.logEvent("app_rating", bundle);
                    dialog.dismiss();
                }
            });
        }
    }

    public void sendFeedbackEmail(String subject, String feedback) {
        try {
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));
            String message = feedback + deviceInfo();
            final Intent intent = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{remoteConfig.config.getString("feedback_email_id")})
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": (v2.0.5) -  " + subject)
                    .putExtra(Intent.EXTRA_TEXT, message);
            intent.setSelector(selectorIntent);
            startActivity(Intent.createChooser(intent, "Send feedback"));
        } catch (Exception ex) {
        }
    }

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

    public void openStore() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        remoteConfig = new RemoteConfigManager(this);
        remoteConfig.fetchConfig();
        analytics = FirebaseAnalytics.getInstance(this);
        Log.i("Example Studio", "The " + getString(R.string.app_name) + " is designed & developed by Example Studio Private Limited");
        // Build the billing client with the purchases listener.
        c.a.a.a.n listener = purchasesUpdatedListener;
        a0 builderParams = new a0();
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        billingClient = listener != null
                ? new c.a.a.a.f_2(builderParams, this, listener, null)
                : new c.a.a.a.f_2(null, builderParams, this);
    }

    @f.a.a.l(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(RateAppFragment event) {
        showRateDialog();
    }

    @f.a.a.l(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ShareAppFragment event) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareMessage = remoteConfig.config.getString("share_app_text").replace("\\n", "\n");
            shareMessage = shareMessage + remoteConfig.config.getString("download_app_url");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(sendIntent, "Select"));
        } catch (Exception e) {
            // Do nothing
        }
    }

    @f.a.a.l(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(TimestampedCount event) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "stopwatch_share");
        bundle.putInt("lap_count", event.count);
        bundle.putLong("current_duration", event.timestamp);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, (double) event.timestamp);
        bundle.putBoolean("from_notification", false);
        analytics.logEvent("user_action", bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Determine whether the user has granted the required permission results,
        // while false for any one result denied.
        boolean isPermissionGranted = true;
        for (int grantResult : grantResults) {
            if (PackageManager.PERMISSION_GRANTED != grantResult) {
                isPermissionGranted = false;
                break;
            }
        }
        if (isPermissionGranted) {
            f.a.a.c_2.b().f(new IndexedFlag(requestCode, true));
        } else {
            f.a.a.c_2.b().f(new IndexedFlag(requestCode, false));
        }
    }

    @f.a.a.l(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(PlaceholderRecord event) {
        sendFeedbackEmail("Feedback", "");
    }

    @f.a.a.l(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(IdLabel event) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("theme_id", event.number);
            bundle.putString("theme_tab", event.label);
            analytics.logEvent("theme_change", bundle);
        } catch (Exception e) {
        }
    }

    @f.a.a.l(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(IndexHolder event) {
        themeId = event.index;
    }

    @f.a.a.l(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagHolder event) {
        if (remoteConfig.config.getBoolean("temporarily_unavailable")) {
            if (null == dialog || !dialog.isShowing()) {
                b.b.k.j.a_2 builder = new b.b.k.j.a_2(RemoveAdsActivity.this, R.style.AlertDialogDark);
                View view = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
                builder.setView(view);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                tvTitle.setText(remoteConfig.config.getString("temporarily_unavailable_title"));
                TextView tvDescription = view.findViewById(R.id.tv_description);
                tvDescription.setText(remoteConfig.config.getString("temporarily_unavailable_description").replace("\\n", "\n"));
                builder.setPositiveButton(R.string.exit, new CloseAppClickListener(this));
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if (remoteConfig.config.getLong("must_have_version") > 10L) {
            if (null == dialog || !dialog.isShowing()) {
                b.b.k.j.a_2 builder = new b.b.k.j.a_2(RemoveAdsActivity.this, R.style.AlertDialogDark);
                View view = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
                builder.setView(view);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                tvTitle.setText(remoteConfig.config.getString("update_available_title"));
                TextView tvDescription = view.findViewById(R.id.tv_description);
                tvDescription.setText(remoteConfig.config.getString("update_available_description").replace("\\n", "\n"));
                builder.setPositiveButton(R.string.update, new NoOpClickListener(this));
                builder.setNegativeButton(R.string.exit, new ExitAppClickListener(this));
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.show();
                dialog.a(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ShowPremiumClickListener(this));
            }
        } else if (remoteConfig.config.getLong("latest_version") > 10L) {
            if ((PrefsStore.getIntPref("key_app_open_count_for_update", 0)) > (remoteConfig.config.getLong("min_app_open_count_for_update"))) {
                if (null == dialog || !dialog.isShowing()) {
                    b.b.k.j.a_2 builder = new b.b.k.j.a_2(RemoveAdsActivity.this, R.style.AlertDialogDark);
                    View view = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
                    builder.setView(view);
                    TextView tvTitle = view.findViewById(R.id.tv_title);
                    tvTitle.setText(remoteConfig.config.getString("update_available_title"));
                    TextView tvDescription = view.findViewById(R.id.tv_description);
                    tvDescription.setText(remoteConfig.config.getString("update_available_description").replace("\\n", "\n"));
                    builder.setPositiveButton(R.string.update, new DismissClickListener(this));
                    builder.setNegativeButton(R.string.may_be_later, new ResetAppOpenCountClickListener(this));
                    builder.setCancelable(false);
                    dialog = builder.create();
                    dialog.show();
                    dialog.a(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new StoreClickListener(this));
                }
            }
        }
    }

    @f.a.a.l(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(PresetLimitEvent event) {
        if (null == dialog || !dialog.isShowing()) {
            b.b.k.j.a_2 builder = new b.b.k.j.a_2(RemoveAdsActivity.this, R.style.AlertDialogDark);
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
        f.a.a.c_2.b().j(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        f.a.a.c_2.b().l(this);
    }

    /**
     * PurchaseUpdatedListener
     */
    public final c.a.a.a.n purchasesUpdatedListener = new c.a.a.a.n() {
        @Override
        public void a(final c.a.a.a.i billingResult, List<c.a.a.a.k> purchases) {
            if (billingResult.a == 0 && purchases != null) {
                for (c.a.a.a.k purchase : purchases) {
                    // Purchase state 4 counts as pending, anything else as purchased.
                    int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                    // Purchased and not yet acknowledged
                    if (purchaseState == 1 && !purchase.c.optBoolean("acknowledged", true)) {
                        JSONObject purchaseJson = purchase.c;
                        String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        final c.a.a.a.a_2 acknowledgePurchaseParams = new c.a.a.a.a_2();
                        acknowledgePurchaseParams.a = purchaseToken;
                        // Acknowledge the purchase, logging the reason when the request can't be sent.
                        c.a.a.a.f_2 client = (c.a.a.a.f_2) billingClient;
                        if (!client.c()) {
                            client.f.a(t.s(2, 3, v.k));
                        } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                            zzb.zzj("BillingClient", "Please provide a valid purchase token.");
                            client.f.a(t.s(26, 3, v.h));
                        } else if (!client.m) {
                            client.f.a(t.s(27, 3, v.b));
                        } else if (client.h(new g0(client, acknowledgePurchaseParams, acknowledgeListener), 30000L,
                                new h0(client, acknowledgeListener), client.d()) == null) {
                            c.a.a.a.i errorResult = client.f();
                            client.f.a(t.s(25, 3, errorResult));
                        }
                        PrefsStore.putIntPref("key_purchase_status", 3);
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putInt("theme_id", themeId);
                            analytics.logEvent("buy_pro", bundle);
                        } catch (Exception e) {
                        }
                        postRefreshEvent(RemoveAdsActivity.this);
                        if (-1 != themeId) {
                            ThemeHolder.savedThemeId = themeId;
                        }
                        recreate();
                    }
                }
            }
        }
    };

    // Acknowledgement results need no handling.
    public c.a.a.a.b_2 acknowledgeListener = new c.a.a.a.b_2() {
    };
}
