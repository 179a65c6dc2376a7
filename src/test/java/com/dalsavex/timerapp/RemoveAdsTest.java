/*
 * Covers the remove-ads flow: the premium and choice dialogs, starting the billing client, what a
 * delivered purchase changes, and the time-limited reward for watching an ad. Billing log lines
 * are captured by ShadowLog under the BillingClient tag and drained by billingLog(), so each check
 * sees only messages since the last drain. deliver() skips the store by calling the activity's
 * purchase listener directly, with an acknowledge listener swapped in to record results. Outcomes
 * are read from stored preferences, the host's newest activity and views of the settings and timer
 * fragments.
 */
package com.dalsavex.timerapp;

import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.common.AppUtils;
import app.db.TablePreset;
import app.prefs.PrefsStore;
import app.settings.ui.SettingsFragment2;
import app.settings.ui.TimerFragment;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final TestHost host = new TestHost();
    /**
     * Results passed to the acknowledge listener that deliver() installs, kept in call order.
     */
    private final List<BillingResult> acknowledged = new ArrayList<>();

    @Before
    public void setUp() {
        // The verbose level lets the billing client's setup messages reach ShadowLog.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
    }

    @After
    public void tearDown() {
        // Without this, the config file path would carry over into later tests in the same JVM.
        System.clearProperty("remote.config.file");
    }

    private MainActivity current() {
        // The last entry of the host's activity list is the most recently created activity; tests
        // compare it with the launched one to detect a recreation.
        return (MainActivity) host.activities.get(host.activities.size() - 1).get();
    }

    private <T extends android.view.View> T settingsView(MainActivity activity, int id) {
        return host.fragment(activity, SettingsFragment2.class).getView().findViewById(id);
    }

    /** Settings' Remove ads, then Buy in the premium dialog; returns the dialog shown after. */
    private AlertDialog buy(MainActivity activity) {
        host.click(settingsView(activity, R.id.ll_remove_ads));
        AlertDialog premium = (AlertDialog) host.latestDialog();
        host.click(premium.findViewById(R.id.btn_buy));
        assertFalse(premium.isShowing());
        // When no further dialog opens, this is the dismissed premium dialog itself.
        return (AlertDialog) host.latestDialog();
    }

    private List<String> billingLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            messages.add(item.msg);
        }
        // Clearing drains the log so the next call returns only newer messages, and the tag is
        // made loggable again after it.
        ShadowLog.clear();
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        return messages;
    }

    /** What Play Billing hands the app when a purchase of the product changes. */
    private void deliver(MainActivity activity, int purchaseState) throws JSONException {
        // Every acknowledgement result now lands in acknowledged, where the tests can count and
        // inspect it.
        activity.acknowledgeListener = acknowledged::add;
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"iap_ad_removal_v1\",\"purchaseTime\":1,"
                + "\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "signature");
        // Calls the listener directly with an OK result and the single purchase; idle() then runs
        // any work it posts.
        activity.purchasesUpdatedListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        host.idle();
    }

    /** Timer tab: presets, then Create New Preset. */
    private AlertDialog createPreset(MainActivity activity) {
        host.click(host.fragment(activity, TimerFragment.class).getView().findViewById(R.id.ll_preset));
        host.click((AlertDialog) host.latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        return (AlertDialog) host.latestDialog();
    }

    @Test
    public void buyOffersTheChoiceAndPayReachesBillingWhichIsUnavailable() {
        MainActivity activity = host.launch();
        // The start-up task connects billing to read the purchase history.
        assertTrue(billingLog().contains("Billing service unavailable on device."));

        // The choice dialog offers watching an ad or paying.
        AlertDialog choice = buy(activity);
        assertEquals("Try for free: watch an ad", ((TextView) choice.findViewById(R.id.tv_watch_ad)).getText().toString());
        host.click(choice.findViewById(R.id.rl_pay));
        assertFalse(choice.isShowing());
        // Pay starts billing setup again, and with no service it fails before any purchase status
        // is stored.
        assertEquals(List.of("Starting in-app billing setup.", "Billing service unavailable on device."), billingLog());
        assertFalse(PrefsStore.prefs.contains("key_purchase_status"));
    }

    @Test
    public void withoutRewardedAdsBuyGoesStraightToBilling() throws Exception {
        File config = folder.newFile("config.json");
        Files.write(config.toPath(), "{\"show_rewarded_ads\": false}".getBytes(StandardCharsets.UTF_8));
        // Points the remote config at a file that turns rewarded ads off; tearDown removes the
        // property.
        System.setProperty("remote.config.file", config.getPath());
        MainActivity activity = host.launch();
        // Drains the start-up billing messages, so only those caused by Buy are checked.
        billingLog();
        // With rewarded ads off no choice dialog opens, so buy() returns the dismissed premium
        // dialog and billing setup starts at once.
        assertFalse(buy(activity).isShowing());
        assertTrue(billingLog().contains("Starting in-app billing setup."));
    }

    @Test
    public void completedPurchaseIsAcknowledgedStoredAndLiftsAdsAndThePresetLimit() throws JSONException {
        MainActivity activity = host.launch();
        // Four saved rows plus the default one from launch make five.
        for (int i = 0; i < 4; i++) {
            TablePreset preset = new TablePreset();
            preset.presetTitle = "P" + i;
            preset.intervalDuration = 1000L;
            preset.save();
        }
        // Five presets: the sixth needs the premium version.
        AlertDialog premium = createPreset(activity);
        assertNotNull(premium.findViewById(R.id.btn_buy));
        premium.dismiss();

        // The purchase in state 0 is acknowledged once. With no connected service the result is
        // SERVICE_DISCONNECTED, yet status 3 is still stored and the activity is recreated.
        deliver(activity, 0);
        assertEquals(1, acknowledged.size());
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, acknowledged.get(0).getResponseCode());
        assertEquals(3, PrefsStore.getIntPref("key_purchase_status", 1));
        MainActivity recreated = current();
        assertNotSame(activity, recreated);
        // The recreated activity hides ads, shows the pro title and offers the preset form despite
        // holding five presets.
        assertFalse(AppUtils.shouldShowAds(recreated.remoteConfig));
        assertEquals("You're a Pro User!", this.<TextView>settingsView(recreated, R.id.tv_pro_title).getText().toString());
        assertNotNull(createPreset(recreated).findViewById(R.id.et_title));
    }

    @Test
    public void pendingPurchaseIsLeftAlone() throws JSONException {
        MainActivity activity = host.launch();
        // Unlike state 0, state 4 leads to nothing being acknowledged or stored, and the activity
        // is kept.
        deliver(activity, 4);
        assertTrue(acknowledged.isEmpty());
        assertFalse(PrefsStore.prefs.contains("key_purchase_status"));
        assertSame(activity, current());
    }

    @Test
    public void watchedAdTurnsAdsOffUntilTheRewardWindowHasPassed() {
        // With the open count set to 5 before launch, the settings ad holder contains one view.
        PrefsStore.putIntPref("key_app_open_count", 5);
        MainActivity activity = host.launch();
        assertEquals(1, this.<LinearLayout>settingsView(activity, R.id.ll_ad_holder).getChildCount());

        // Watching the ad stores a reward time and recreates the activity with ads off and an
        // empty holder.
        host.click(buy(activity).findViewById(R.id.rl_watch_ads));
        MainActivity recreated = current();
        assertNotSame(activity, recreated);
        assertFalse(AppUtils.shouldShowAds(recreated.remoteConfig));
        assertEquals(0, this.<LinearLayout>settingsView(recreated, R.id.ll_ad_holder).getChildCount());

        // A day (rewarded_ads_removal_duration_millis) later, ads are back.
        long rewarded = PrefsStore.getLongPref("key_reward_ad_millis", 0);
        // Moving the stored time back by 86_400_000 + 1 ms puts it just past one day, so
        // shouldShowAds turns true again without a recreation.
        PrefsStore.putLongPref("key_reward_ad_millis", rewarded - 86400000L - 1);
        assertTrue(AppUtils.shouldShowAds(recreated.remoteConfig));
    }
}
