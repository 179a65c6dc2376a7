/*
 * Drives the settings page of the main activity: per-row tone choice, switches, the custom tone
 * picker, the rating dialog and the share, feedback and link rows. openSettings() must run first:
 * it launches the activity, moves the pager to the settings page and idles, so the fragment exists
 * before row() and text() look up its views. Tone dialogs are driven by clicking list items, and
 * playable() registers a media source with ShadowMediaPlayer so previews can prepare. Results are
 * read from stored preferences, the row texts and the intents that the activity or application
 * started.
 */
package com.dalsavex.timerapp;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.prefs.PrefsStore;
import app.service.SoundPlayer;
import app.settings.ui.SettingsFragment2;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final TestHost host = new TestHost();
    private MainActivity activity;
    private SettingsFragment2 settings;

    private void openSettings() {
        activity = host.launch();
        // Page index 2 is the settings page; idle() lets the pager attach its fragment before the
        // lookup below.
        activity.viewPager.setCurrentItem(2);
        host.idle();
        settings = host.fragment(activity, SettingsFragment2.class);
    }

    /**
     * Looks views up in the settings fragment's own view, so it works only after openSettings().
     */
    private View row(int id) {
        return settings.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) row(id)).getText().toString();
    }

    /** The system can play this sound. */
    private void playable(Uri uri) {
        // Without registered info, the shadow media player cannot prepare this source; 500 is the
        // duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, uri), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Opens a row's tone dialog and taps one of its items. */
    private AlertDialog pickTone(int rowId, int item) {
        host.click(row(rowId));
        AlertDialog dialog = (AlertDialog) host.latestDialog();
        ListView list = dialog.getListView();
        // Builds the item view from the adapter and clicks it as a tap would, using the position
        // as the id too; idle() runs the resulting work.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        host.idle();
        return dialog;
    }

    private Intent nextStarted() {
        // Takes the next intent started through the application, so each call returns a newer one.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void tonesAreChosenAndStoredPerRowAndSwitchesAreStored() {
        // Built-in tones are stored as resource URIs of this package.
        String prefix = "android.resource://" + host.app.getPackageName() + "/";
        playable(Uri.parse(prefix + R.raw.default_tone_complete));
        openSettings();
        // The row is hidden on the default emulated device; the last test shows when it appears.
        assertEquals(View.GONE, row(R.id.ll_run_in_background).getVisibility());
        assertEquals("Default tone 1", text(R.id.tv_tone_title));

        // Item 2 is "Default tone 3", backed by the default_tone_complete raw resource.
        AlertDialog dialog = pickTone(R.id.ll_tone, 2);
        // The picked tone plays as a preview.
        assertEquals(String.valueOf(R.raw.default_tone_complete), SoundPlayer.getInstance().ringtone.getTitle(activity));
        host.click(dialog, BUTTON_POSITIVE);
        // Item 0 gives the gap row "Default tone 1", and item 4 gives the completion row "None".
        host.click(pickTone(R.id.ll_tone_gap, 0), BUTTON_POSITIVE);
        host.click(pickTone(R.id.ll_tone_complete, 4), BUTTON_POSITIVE);

        assertEquals("Default tone 3", PrefsStore.getStringPref("key_tone_title", ""));
        assertEquals(prefix + R.raw.default_tone_complete, PrefsStore.getStringPref("key_tone_uri", ""));
        assertEquals("Default tone 1", PrefsStore.getStringPref("key_tone_title_gap", ""));
        assertEquals(prefix + R.raw.default_tone, PrefsStore.getStringPref("key_tone_uri_gap", ""));
        assertEquals("None", PrefsStore.getStringPref("key_tone_title_complete", ""));
        // Choosing None stores an empty URI rather than removing the key, so the "unset" default
        // is not returned.
        assertEquals("", PrefsStore.getStringPref("key_tone_uri_complete", "unset"));
        assertEquals("Default tone 3", text(R.id.tv_tone_title));
        assertEquals("None", text(R.id.tv_tone_title_complete));

        // One click each turns vibration and the timer ticking sound on; the stopwatch ticking
        // switch stays off.
        host.click(row(R.id.ll_vibrate));
        host.click(settings.tickingTimerCheckBox);
        assertTrue(PrefsStore.getBooleanPref("key_vibration_enabled", false));
        assertTrue(PrefsStore.getBooleanPref("key_ticking_sound_timer", false));
        assertFalse(PrefsStore.getBooleanPref("key_ticking_sound_stopwatch", false));
    }

    @Test
    public void customToneStoresThePickedToneOrNoneWhenNothingCameBack() {
        Uri picked = Uri.parse("file:///system/media/audio/notifications/Chime.ogg");
        playable(picked);
        openSettings();
        // Item 3 is the custom entry: the dialog closes and the system ringtone picker is started
        // for a result.
        assertFalse(pickTone(R.id.ll_tone_gap, 3).isShowing());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // Returns the picked URI as the picker would; the stored title matches its file name.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        host.idle();
        assertEquals("Chime.ogg", PrefsStore.getStringPref("key_tone_title_gap", ""));
        assertEquals(picked.toString(), PrefsStore.getStringPref("key_tone_uri_gap", ""));
        assertEquals("Chime.ogg", text(R.id.tv_tone_title_gap));
        // Opened again, the dialog names the custom tone and has it selected.
        host.click(row(R.id.ll_tone_gap));
        ListView list = ((AlertDialog) host.latestDialog()).getListView();
        assertEquals("Custom tone: Chime.ogg (Change)", list.getAdapter().getItem(3));
        // Item 3 now names the custom tone and is preselected.
        assertEquals(3, list.getCheckedItemPosition());
        // OK with no row tapped keeps the stored tone.
        host.click((AlertDialog) host.latestDialog(), BUTTON_POSITIVE);
        assertEquals("Chime.ogg", PrefsStore.getStringPref("key_tone_title_gap", ""));
        assertEquals(picked.toString(), PrefsStore.getStringPref("key_tone_uri_gap", ""));

        pickTone(R.id.ll_tone_complete, 3);
        // An OK result without data sets the tone to "None" and removes the URI key, unlike
        // choosing None from the list, which stores an empty URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        host.idle();
        assertEquals("None", PrefsStore.getStringPref("key_tone_title_complete", ""));
        assertFalse(PrefsStore.prefs.contains("key_tone_uri_complete"));
        assertEquals("None", text(R.id.tv_tone_title_complete));
    }

    @Test
    public void ratingAsksForStarsOpensTheStoreForFourOrMailsFeedbackForFewer() {
        openSettings();
        host.click(row(R.id.ll_rate_app));
        AlertDialog dialog = (AlertDialog) host.latestDialog();
        // With no stars the dialog refuses with a toast and stays open.
        host.click(dialog, BUTTON_POSITIVE);
        assertEquals("Please select a rating", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RatingBar) dialog.findViewById(R.id.rb_stars)).setRating(4);
        // Four stars open the store page for this package and close the dialog.
        host.click(dialog, BUTTON_POSITIVE);
        assertEquals("market://details?id=" + host.app.getPackageName(), nextStarted().getDataString());
        assertFalse(dialog.isShowing());

        host.click(row(R.id.ll_rate_app));
        dialog = (AlertDialog) host.latestDialog();
        ((RatingBar) dialog.findViewById(R.id.rb_stars)).setRating(2);
        ((EditText) dialog.findViewById(R.id.et_feedback)).setText("Too loud");
        // Two stars send feedback through a chooser whose wrapped mail has the star count in its
        // subject and the typed text before the separator.
        host.click(dialog, BUTTON_POSITIVE);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Timer Stopwatch: (v2.0.5) -  Feedback (2 Stars)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Too loud\n-----\n"));
    }

    @Test
    public void feedbackShareAndLinksOnTheMakersPhoneThatShowsRunInBackground() {
        // Setting the device maker and model before launch makes the run-in-background row
        // visible.
        ShadowBuild.setManufacturer("xiaomi");
        ShadowBuild.setModel("Redmi Note 8");
        openSettings();
        assertEquals(View.VISIBLE, row(R.id.ll_run_in_background).getVisibility());

        host.click(row(R.id.ll_send_feedback));
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@timer-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Timer Stopwatch: (v2.0.5) -  Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no typed text, the body is the separator, the capitalized maker name with the
        // model, the Android release and SDK level, and the separator again.
        assertEquals("\n-----\nXiaomi Redmi Note 8\nAndroid 15(v35)\n-----\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        host.click(row(R.id.ll_run_in_background));
        // The row opens the maker's security app.
        assertEquals("com.miui.securitycenter", nextStarted().getComponent().getPackageName());
        host.click(row(R.id.ll_share_app));
        assertEquals("Timer Stopwatch App\n\nDownload the app from here:\nhttps://timer-app.example/timer-stopwatch/download/",
                nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        host.click(row(R.id.ll_about_us));
        assertEquals("https://timer-app.example/about", nextStarted().getDataString());
        // No app takes the link.
        shadowOf(host.app).checkActivities(true);
        host.click(row(R.id.ll_other_apps));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
