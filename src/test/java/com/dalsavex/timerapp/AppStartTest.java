/*
 * Robolectric tests of what a launch of MainActivity sets up: three tabs and their fragments, one
 * default preset, the open counters and a one-time tone migration. The tone tests preset the old
 * tone title in PrefsStore before launching, then read the gap and complete tone keys afterwards.
 */
package com.dalsavex.timerapp;

import android.widget.ImageView;
import android.widget.TextView;

import app.db.TablePreset;
import app.prefs.PrefsStore;
import app.settings.ui.SettingsFragment2;
import app.settings.ui.StopwatchFragment;
import app.settings.ui.TimerFragment;
import app.util.AppHelper;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void appStartsWithThreeTabsAndTheDefaultPreset() {
        MainActivity activity = host.launch();

        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("Timer", ((TextView) activity.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Stopwatch", ((TextView) activity.tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_title)).getText().toString());
        // The third tab's custom view is an icon, so its title is read from the pager adapter
        // instead.
        assertTrue(activity.tabLayout.getTabAt(2).getCustomView() instanceof ImageView);
        assertEquals("Settings", activity.viewPager.getAdapter().getPageTitle(2));
        host.fragment(activity, TimerFragment.class);
        host.fragment(activity, StopwatchFragment.class);
        host.fragment(activity, SettingsFragment2.class);

        // After the first launch there is exactly one preset, titled None, both default and
        // selected. The second launch below must not add another.
        List<TablePreset> presets = AppHelper.getAllPresets();
        assertEquals(1, presets.size());
        assertEquals("None", presets.get(0).presetTitle);
        assertTrue(presets.get(0).isDefault && presets.get(0).isSelected);
        assertEquals(1, PrefsStore.getIntPref("key_app_open_count", 0));
        assertEquals(1, PrefsStore.getIntPref("key_rating_threshold_count", 0));
        assertTrue(PrefsStore.getBooleanPref("key_is_tone_updated", false));
        // The app-open manager follows the process coming to the foreground.
        assertTrue(PrefsStore.getIntPref("key_app_resume_count", 0) >= 1);

        host.launch();
        assertEquals(1, AppHelper.getAllPresets().size());
        // The second launch raises each open counter and the rating count from 1 to 2.
        assertEquals(2, PrefsStore.getIntPref("key_app_open_count", 0));
        assertEquals(2, PrefsStore.getIntPref("key_app_open_count_for_update", 0));
        assertEquals(2, PrefsStore.getIntPref("key_rating_threshold_count", 0));
    }

    @Test
    public void toneMigrationSilencesGapAndCompleteTonesOnceWhenTheOldToneWasNone() {
        PrefsStore.putStringPref("key_tone_title", "None");
        host.launch();
        assertEquals("None", PrefsStore.getStringPref("key_tone_title_gap", ""));
        // The default "unset" tells a stored empty URI apart from an absent key.
        assertEquals("", PrefsStore.getStringPref("key_tone_uri_gap", "unset"));
        assertEquals("None", PrefsStore.getStringPref("key_tone_title_complete", ""));
        assertEquals("", PrefsStore.getStringPref("key_tone_uri_complete", "unset"));

        // The migration runs only once: a second launch keeps a gap title changed after the first.
        PrefsStore.putStringPref("key_tone_title_gap", "Default tone 2");
        host.launch();
        assertEquals("Default tone 2", PrefsStore.getStringPref("key_tone_title_gap", ""));
    }

    @Test
    public void toneMigrationLeavesOtherTonesAlone() {
        PrefsStore.putStringPref("key_tone_title", "Default tone 1");
        host.launch();
        // An old title other than None leaves the gap tone absent, yet the updated flag is still
        // set.
        assertEquals("unset", PrefsStore.getStringPref("key_tone_title_gap", "unset"));
        assertTrue(PrefsStore.getBooleanPref("key_is_tone_updated", false));
    }
}
