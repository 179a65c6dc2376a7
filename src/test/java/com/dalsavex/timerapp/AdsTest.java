/*
 * Robolectric tests of the main screen's config-driven prompts and ads. serve writes JSON config
 * to a file in the temporary folder and points the "remote.config.file" system property at it.
 * Tests then launch or reopen MainActivity through the TestHost rule and check the dialogs, the
 * banners, the interstitial, the app-open resume count and shouldShowAds. Counters are preset and
 * read through PrefsStore keys, so the order of launches, reopenings and clicks in each test is
 * what the asserted numbers depend on.
 */
package com.dalsavex.timerapp;

import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.common.AppUtils;
import app.prefs.PrefsStore;
import app.settings.ui.SettingsFragment2;
import app.settings.ui.StopwatchFragment;
import app.settings.ui.TimerFragment;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.ui.activity.MainActivity;
import com.dalsavex.timerapp.utils.AppOpenManager;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final TestHost host = new TestHost();

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so the path set by serve is cleared here to
        // keep it from reaching later tests.
        System.clearProperty("remote.config.file");
    }

    /** Puts values on the config "server" that the next fetch reads. */
    private void serve(String json) throws Exception {
        // The file name never changes, so a second serve in one test replaces the earlier values,
        // as the unavailable/mandatory test relies on.
        File file = new File(folder.getRoot(), "config.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.file", file.getPath());
    }

    /** Closes the screen and opens the app again. */
    private MainActivity reopen() {
        // Tears down every activity still alive before launching a new one, so the launch counts
        // as a fresh open of the app. Activities already destroyed, such as one that finished, are
        // skipped.
        for (ActivityController<?> controller : host.activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        return host.launch();
    }

    private AlertDialog shown() {
        AlertDialog dialog = (AlertDialog) host.latestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    private void assertStoreOpened() {
        // Reads the next started activity from the application shadow, which consumes it, so each
        // call checks exactly one store launch for this package.
        assertEquals("market://details?id=" + host.app.getPackageName(), shadowOf(host.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void fetchedConfigOffersTheUpdateAndMaybeLaterRestartsTheCount() throws Exception {
        // With a minimum open count of 2, the launch and the first reopen show nothing, and the
        // prompt comes on the third open.
        serve("{\"latest_version\": 11, \"min_app_open_count_for_update\": 2}");
        host.launch();
        reopen();
        assertNull(host.latestDialog());

        reopen();
        AlertDialog dialog = shown();
        assertEquals("Update available", title(dialog));
        // The store button leaves the prompt up; only the negative button dismisses it.
        host.click(dialog, BUTTON_POSITIVE);
        assertStoreOpened();
        assertTrue(dialog.isShowing());
        host.click(dialog, BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // The count starts again from zero: the next open is not enough.
        reopen();
        // latestDialog is non-null here, so it is checked as not showing rather than as null.
        assertFalse(host.latestDialog().isShowing());
    }

    @Test
    public void unavailableComesBeforeTheMandatoryUpdateWhichComesBeforeTheOptionalOne() throws Exception {
        // A count of 10 already meets the optional update's open count, so only precedence decides
        // which of the three dialogs shows.
        PrefsStore.putIntPref("key_app_open_count_for_update", 10);
        serve("{\"temporarily_unavailable\": true, \"must_have_version\": 11, \"latest_version\": 11}");
        MainActivity activity = host.launch();
        AlertDialog dialog = shown();
        assertEquals("Temporarily unavailable", title(dialog));
        host.click(dialog, BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // The file is rewritten without the unavailable flag, so the mandatory update now wins.
        // Its negative button reads Exit and finishes the activity.
        serve("{\"must_have_version\": 11, \"latest_version\": 11}");
        activity = reopen();
        dialog = shown();
        assertEquals("Exit", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        host.click(dialog, BUTTON_POSITIVE);
        assertStoreOpened();
        assertTrue(dialog.isShowing());
        host.click(dialog, BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsStayOffInTestLabDuringTheRewardWindowAndOncePaid() {
        MainActivity activity = host.launch();
        assertTrue(AppUtils.shouldShowAds(activity.remoteConfig));
        // Setting this system setting to "true" marks the device as Firebase Test Lab, which turns
        // ads off. It is set back to "false" so the checks that follow see a normal device.
        Settings.System.putString(host.app.getContentResolver(), "firebase.test.lab", "true");
        assertFalse(AppUtils.shouldShowAds(activity.remoteConfig));
        Settings.System.putString(host.app.getContentResolver(), "firebase.test.lab", "false");

        // The reward window is a day (rewarded_ads_removal_duration_millis).
        PrefsStore.putLongPref("key_reward_ad_millis", System.currentTimeMillis() - 86400000L + 60000);
        // The stored reward time lies one minute inside the 86,400,000 ms window, so ads stay off.
        // The next value lies 1 ms outside it, and ads return.
        assertFalse(AppUtils.shouldShowAds(activity.remoteConfig));
        PrefsStore.putLongPref("key_reward_ad_millis", System.currentTimeMillis() - 86400000L - 1);
        assertTrue(AppUtils.shouldShowAds(activity.remoteConfig));
        // A purchase status of 3 turns ads off even though the reward window has expired.
        PrefsStore.putIntPref("key_purchase_status", 3);
        assertFalse(AppUtils.shouldShowAds(activity.remoteConfig));
    }

    @Test
    public void everyTabHasABannerFromTheConfiguredOpenCount() {
        // With no config served, the first open shows no banner, and the second shows one on each
        // of the three tabs.
        assertEquals(0, banners(host.launch()));
        assertEquals(3, banners(reopen()));
    }

    private int banners(MainActivity activity) {
        int count = 0;
        // A tab counts only if the first child of its ad holder is an AdView that isShown, which
        // needs it and every ancestor to be visible and attached to a window.
        for (Class<? extends Fragment> cls : List.of(TimerFragment.class, StopwatchFragment.class, SettingsFragment2.class)) {
            LinearLayout holder = host.fragment(activity, cls).getView().findViewById(R.id.ll_ad_holder);
            View ad = holder.getChildAt(0);
            count += ad instanceof AdView && ad.isShown() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void interstitialLoadsAtTheConfiguredTabChangeCountAndShowsOnTheNext() throws Exception {
        // With a frequency of 2, the first tab change loads nothing and the second loads the
        // interstitial. The third shows it, which clears the field and resets the stored
        // tab-change count to 0.
        serve("{\"interstitial_home_frequency\": 2}");
        MainActivity activity = host.launch();
        activity.viewPager.setCurrentItem(1);
        host.idle();
        assertNull(activity.interstitialAd);
        activity.viewPager.setCurrentItem(2);
        host.idle();
        assertNotNull(activity.interstitialAd);
        activity.viewPager.setCurrentItem(0);
        host.idle();
        assertNull(activity.interstitialAd);
        assertEquals(0, PrefsStore.getIntPref("key_home_tab_navigation_count", -1));
    }

    @Test
    public void ratingPromptComesAtTheThresholdStartAndNotAgainOnReturn() throws Exception {
        // With threshold 3, the launch and the first reopen bring no prompt; the third open shows
        // the star-rating dialog.
        serve("{\"rating_threshold_count\": 3}");
        host.launch();
        reopen();
        assertNull(host.latestDialog());
        reopen();
        AlertDialog dialog = shown();
        assertNotNull(dialog.findViewById(R.id.rb_stars));
        host.click(dialog, BUTTON_NEGATIVE);
        // Index 2 is the activity opened last. Sending it to the background and back must not
        // bring the dismissed prompt up again.
        leaveAndReturn(host.activities.get(2));
        assertFalse(host.latestDialog().isShowing());
    }

    @Test
    public void backShowsTheNativeAdDialogWhoseExitClosesTheApp() {
        MainActivity activity = host.launch();
        activity.onBackPressed();
        host.idle();
        AlertDialog dialog = shown();
        assertNotNull(dialog.findViewById(R.id.native_ads_templace));
        // The negative button only dismisses the exit dialog and keeps the activity. After a
        // second back press, the positive button finishes it.
        host.click(dialog, BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        host.idle();
        host.click(shown(), BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appOpenAdShowsOnReturnOnceTheResumeCountPassesTheFrequency() throws Exception {
        // Managers left from earlier tests' applications would also react to the process
        // lifecycle, so they are removed before the first launch.
        keepOnlyThisTestsAppOpenManager();
        serve("{\"ad_app_open_frequency\": 1}");
        host.launch();
        assertEquals(1, PrefsStore.getIntPref("key_app_resume_count", -1));
        leaveAndReturn(host.activities.get(0));
        assertEquals(2, PrefsStore.getIntPref("key_app_resume_count", -1));
        // The ad loaded on that return shows on the next one, which restarts the count.
        leaveAndReturn(host.activities.get(0));
        assertEquals(0, PrefsStore.getIntPref("key_app_resume_count", -1));
    }

    /** Home key, then back to the app once the process counts as stopped. */
    private void leaveAndReturn(ActivityController<?> controller) {
        // The 1000 ms wait is longer than the 700 ms ProcessLifecycleOwner waits after the last
        // activity stops before it dispatches ON_STOP, so the return counts as a new start.
        host.background(controller);
        host.advance(1000);
        host.foreground(controller);
    }

    /** The process lifecycle outlives each test's application; the manager added last is this test's. */
    @SuppressWarnings("unchecked")
    private static void keepOnlyThisTestsAppOpenManager() throws ReflectiveOperationException {
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Reads LifecycleRegistry's private observer map by reflection. It iterates in the order
        // the observers were added, so the last AppOpenManager found is the newest.
        Field field = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        field.setAccessible(true);
        List<LifecycleObserver> managers = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> entry : (Iterable<Map.Entry<LifecycleObserver, ?>>) field.get(registry)) {
            if (entry.getKey() instanceof AppOpenManager) {
                managers.add(entry.getKey());
            }
        }
        // Removes every manager but the last. At least one must be registered, because with none
        // subList(0, -1) throws.
        for (LifecycleObserver manager : managers.subList(0, managers.size() - 1)) {
            registry.removeObserver(manager);
        }
    }
}
