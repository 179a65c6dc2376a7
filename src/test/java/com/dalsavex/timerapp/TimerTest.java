/*
 * Robolectric tests that drive the interval timer end to end: taps on the Timer tab, service
 * intents, notification buttons and a clock moved forward by the host rule. Each test builds its
 * setup through preferences, picker dialogs or start intents, then checks the service state, dial
 * text and arc, button labels, notification text and the tone played. The helpers below turn a
 * notification into one readable line and turn the played ringtone into a URI that is cleared
 * after each read. They also send intents and then run the main looper, so the service has
 * finished handling an intent before anything is asserted.
 */
package com.dalsavex.timerapp;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.net.Uri;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.prefs.PrefsStore;
import app.service.SoundPlayer;
import app.settings.ui.TimerFragment;
import ui.dial.DialProgressView;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.service.NotificationActionReceiver;
import com.dalsavex.timerapp.service.TimerService;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /**
     * Every tap, clock advance, activity launch and service lookup in these tests goes through
     * this rule, so the tests share its clock and its list of launched activities.
     */
    @Rule
    public final TestHost host = new TestHost();

    @Before
    public void setUp() {
        // Frames come only as time passes, so running dial animations do not move the clock on.
        ShadowChoreographer.setPaused(true);
        // Clearing the singleton drops any ringtone an earlier test left behind; tone() would
        // otherwise report it.
        SoundPlayer.instance = null;
        // The media player under Robolectric plays only sources it has been told about.
        for (int id : new int[]{R.raw.default_tone, R.raw.default_tone_gap, R.raw.default_tone_complete, R.raw.ticking_tone}) {
            // Each tone is registered under the same android.resource URI that raw() builds, with
            // a 300 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, raw(id)), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    @Test
    public void userRunsIntervalsWithGapsAndFollowsThemInTheNotification() {
        // The first launch is the only activity so far, so index 0 of the host's list is its
        // controller, which is needed later to send it to the background.
        MainActivity activity = launch(new Intent(host.app, MainActivity.class));
        ActivityController<?> controller = host.activities.get(0);
        TimerFragment timer = host.fragment(activity, TimerFragment.class);

        host.tap(timer.intervalLayout);
        AlertDialog picker = (AlertDialog) host.latestDialog();
        // Confirming while every picker is still at zero is refused with a toast, and the dialog
        // stays open for a real choice.
        host.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Please select a valid duration", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        pick(picker, R.id.np_second, 2);
        // With the count still at one, a gap cannot be set; the gap picker opens only after the
        // count is raised to 2.
        host.tap(timer.intervalGapLayout);
        assertEquals("Set more than one interval to add a gap between them", ShadowToast.getTextOfLatestToast());
        host.tap(timer.intervalCountLayout);
        pick((AlertDialog) host.latestDialog(), R.id.np_count, 2);
        host.tap(timer.intervalGapLayout);
        pick((AlertDialog) host.latestDialog(), R.id.np_second, 2);

        host.tap(timer.startPauseButton);
        TimerService service = host.service(TimerService.class);
        DialProgressView dial = (DialProgressView) timer.progressView;
        assertEquals("Interval : 1/2", dial.unit);
        assertEquals("Pause", timer.startPauseButton.getText().toString());

        // Setup is 2 s interval, 2 intervals, 2 s gap. After 3.2 s the first interval is over and
        // 1.2 s of the gap has run, and the interval-end tone has played.
        host.advance(3200);
        assertEquals("Gap running", dial.title);
        assertEquals(raw(R.raw.default_tone), tone());
        // At 4.2 s the 2 s gap is over, so the second interval runs and the gap-end tone is the
        // one played.
        host.advance(1000);
        assertEquals("Interval : 2/2", dial.unit);
        assertEquals(raw(R.raw.default_tone_gap), tone());

        host.tap(timer.startPauseButton);
        assertEquals("Resume", timer.startPauseButton.getText().toString());
        assertEquals(View.VISIBLE, timer.resetLayout.getVisibility());
        // The assertion requires the shown seconds to still change within 500 ms of clock after
        // the pause.
        float shown = dial.currentSeconds;
        host.advance(500);
        assertTrue(shown != dial.currentSeconds);

        // Sending the activity to the background must stop the blink callbacks and leave the
        // service showing a foreground notification.
        host.background(controller);
        assertFalse(timer.blinkHandler.hasCallbacks(timer.blinkRunnable));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("00:00:02 Timer paused Reset Resume", show(notification));
        // The second button resumes the timer, and the posted notification then shows the interval
        // again with a Pause button.
        press(notification.actions[1]);
        assertEquals("00:00:02 Interval : 2/2 Reset Pause", show(posted()));

        // The notification's tap intent names tab 0. Launching it returns to the Timer tab and the
        // service leaves the foreground.
        Intent tap = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(0, tap.getIntExtra("fragment_index", -1));
        MainActivity back = launch(tap);
        assertEquals(0, back.viewPager.getCurrentItem());
        assertFalse(service.isForeground);
        timer = host.fragment(back, TimerFragment.class);
        dial = (DialProgressView) timer.progressView;
        assertEquals("Pause", timer.startPauseButton.getText().toString());

        // Roughly 1.8 s of the second interval is left, so 2 s more brings the timer to
        // completion.
        host.advance(2000);
        assertEquals(104, service.state);
        assertEquals("Complete", dial.unit);
        assertEquals("Start", timer.startPauseButton.getText().toString());
        assertEquals(raw(R.raw.default_tone_complete), tone());

        // Start then pause after completion, so that Reset is available; resetting stops the
        // service and clears the dial.
        host.tap(timer.startPauseButton);
        host.tap(timer.startPauseButton);
        host.tap(timer.resetLayout);
        assertNull(host.service(TimerService.class));
        assertEquals("Start", timer.startPauseButton.getText().toString());
        assertEquals("", dial.unit);
        assertEquals("00:00:00", dial.timeText);
    }

    @Test
    public void theDialArcShrinksWithTheTimeLeft() {
        // A stored 5 s interval lets Start run without any picker.
        PrefsStore.putLongPref("key_interval_millis", 5000L);
        TimerFragment timer = host.fragment(launch(new Intent(host.app, MainActivity.class)), TimerFragment.class);
        host.tap(timer.startPauseButton);
        DialProgressView dial = (DialProgressView) timer.progressView;
        // 72 degrees a second of 5: each tick moves the arc on from 360 to 288, then to 216.
        float[] sweep = new float[25];
        for (int step = 0; step < sweep.length; step++) {
            host.advance(100);
            sweep[step] = dial.sweepAngle;
        }
        // Entry 14 is read after 1.5 s, midway between the 1 s and 2 s ticks; 324 is midway from
        // 360 to 288, and the 18-degree margin accepts any point in the middle half of that move.
        // Entry 24, at 2.5 s, is checked the same way around 252.
        assertEquals(324f, sweep[14], 18f);
        assertEquals(252f, sweep[24], 18f);
        // A single interval started again after it completed shows no "Complete" while it runs.
        host.advance(3000);
        assertEquals("Complete", dial.unit);
        host.tap(timer.startPauseButton);
        assertEquals("", dial.unit);
    }

    @Test
    public void intervalEndsWithoutGapCompletionAndChosenTones() {
        // The interval-end tone is set to the ticking tone, and the completion tone is set empty
        // so that completion plays nothing.
        PrefsStore.putStringPref("key_tone_uri", raw(R.raw.ticking_tone).toString());
        PrefsStore.putStringPref("key_tone_uri_complete", "");
        // The service is built without a start intent, and its fields are set directly so step()
        // can check updateIntervalState alone, with no clock.
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        service.intervalDuration = 60000L;
        service.totalIntervals = 3;
        service.totalDuration = 180000L;

        // Elapsed 60000 ms is exactly one interval, so interval 2 begins with its full 60000 ms
        // and the chosen tone plays. Elapsed 185000 ms is past the 180000 ms total, so the state
        // is final with 0 ms left and no tone plays.
        step(service, 0L, 101, 1, 60000L);
        assertNull(tone());
        step(service, 59000L, 101, 1, 1000L);
        assertNull(tone());
        step(service, 60000L, 101, 2, 60000L);
        assertEquals(raw(R.raw.ticking_tone), tone());
        step(service, 185000L, 104, 3, 0L);
        assertNull(tone());
    }

    @Test
    public void pauseAndResumeKeepTheElapsedTimeInIntervalAndGap() {
        // The setup is 3 s interval, 2 intervals and 2 s gap. After 2.5 s of clock and a pause,
        // the elapsed time is 2000 ms, and the 5 s spent paused adds nothing to it.
        send(start(3000L, 2, 2000L));
        TimerService service = host.service(TimerService.class);
        host.advance(2500);
        send(action("action_timer_pause"));
        assertEquals(103, service.state);
        host.advance(5000);
        assertEquals(2000L, service.elapsedMillis);

        // The Timer tab resumes with its values again; only the paused time counts.
        send(start(3000L, 2, 2000L));
        assertEquals(101, service.state);
        assertEquals(1000L, service.remainingMillis);
        host.advance(2500);
        assertEquals(102, service.state);
        send(action("action_timer_pause"));
        assertEquals(105, service.state);
        host.advance(5000);
        send(action("action_timer_start"));
        assertEquals(102, service.state);
        assertEquals(1000L, service.remainingMillis);
        // 1000 ms of gap remain, followed by a full 3000 ms interval, so 4 s reaches the final
        // state. Pausing there changes nothing, and starting again restarts from interval 1.
        host.advance(4000);
        assertEquals(104, service.state);

        send(action("action_timer_pause"));
        assertEquals(104, service.state);
        send(action("action_timer_start"));
        assertEquals(1, service.currentInterval);
        assertEquals(3000L, service.remainingMillis);
    }

    @Test
    public void notificationButtonsFollowTheStateAndReachTheService() {
        // At 4.5 s the first 3 s interval is done and 1.5 s of the 2 s gap is gone; the
        // notification shows 00:00:01. Then one press pauses, one resumes, and 4 s finishes the
        // run.
        send(start(3000L, 2, 2000L).putExtra("show_notification", true));
        TimerService service = host.service(TimerService.class);
        assertEquals("00:00:03 Interval : 1/2 Reset Pause", show(shadowOf(service).getLastForegroundNotification()));
        host.advance(4500);
        assertEquals("00:00:01 Gap running Reset Pause", show(posted()));
        press(posted().actions[1]);
        assertEquals("00:00:01 Timer paused Reset Resume", show(posted()));
        press(posted().actions[1]);
        host.advance(4000);
        assertEquals("00:00:00 Timer complete", show(posted()));

        // A completed timer is not shown again when the app leaves: it is reset and stops.
        send(action("action_show_notification"));
        assertNull(host.service(TimerService.class));

        send(start(3000L, 1, 0L).putExtra("show_notification", true));
        service = host.service(TimerService.class);
        // The first button is Reset. It stops the service and takes it out of the foreground.
        press(shadowOf(service).getLastForegroundNotification().actions[0]);
        assertNull(host.service(TimerService.class));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void startWithoutNotificationPermissionAsksAndStartsAnyway() {
        PrefsStore.putLongPref("key_interval_millis", 5000L);
        // With the notification permission denied, Start only asks for it, with request code 101,
        // and does not start the service.
        shadowOf(host.app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = launch(new Intent(host.app, MainActivity.class));
        TimerFragment timer = host.fragment(activity, TimerFragment.class);
        host.tap(timer.startPauseButton);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(host.service(TimerService.class));

        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        // A denial for which the rationale is to be shown gives a toast, and the timer still
        // starts.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        host.frames();
        assertEquals("Please allow the notification permission", ShadowToast.getTextOfLatestToast());
        assertEquals(101, host.service(TimerService.class).state);
        assertEquals("Pause", timer.startPauseButton.getText().toString());
    }

    @Test
    public void countBackToOneClearsTheGapAndValuesStayForTheDefaultPreset() {
        MainActivity activity = launch(new Intent(host.app, MainActivity.class));
        TimerFragment timer = host.fragment(activity, TimerFragment.class);
        // Shown settings stay as they are, not grown again from nothing.
        assertEquals(1f, timer.settingsLayout.getScaleX(), 0f);
        host.tap(timer.intervalLayout);
        pick((AlertDialog) host.latestDialog(), R.id.np_minute, 1);
        host.tap(timer.intervalCountLayout);
        // The count picker allows 1 to 100 intervals.
        NumberPicker count = host.latestDialog().findViewById(R.id.np_count);
        assertEquals(1, count.getMinValue());
        assertEquals(100, count.getMaxValue());
        pick((AlertDialog) host.latestDialog(), R.id.np_count, 3);
        host.tap(timer.intervalGapLayout);
        pick((AlertDialog) host.latestDialog(), R.id.np_second, 10);
        host.tap(timer.intervalCountLayout);
        // Going back to one interval clears the gap, and raising the count again does not bring
        // back the 10 s gap. A new launch reads 1 minute, 3 and zero gap from what was stored.
        pick((AlertDialog) host.latestDialog(), R.id.np_count, 1);
        assertEquals("00:00:00", timer.intervalGapText.getText().toString());
        host.tap(timer.intervalCountLayout);
        pick((AlertDialog) host.latestDialog(), R.id.np_count, 3);
        timer = host.fragment(launch(new Intent(host.app, MainActivity.class)), TimerFragment.class);
        assertEquals("00:01:00", timer.intervalText.getText().toString());
        assertEquals("3", timer.intervalCountText.getText().toString());
        assertEquals("00:00:00", timer.intervalGapText.getText().toString());
    }

    private Intent start(long interval, int count, long gap) {
        // With is_init_values the service takes the interval, count and gap from these extras.
        return new Intent(host.app, TimerService.class).setAction("action_timer_start").putExtra("is_init_values", true)
                .putExtra("interval_duration", interval).putExtra("interval_count", count).putExtra("gap_duration", gap);
    }

    private Intent action(String action) {
        return new Intent(host.app, TimerService.class).setAction(action);
    }

    private void send(Intent intent) {
        // Running the looper afterwards lets the service handle the intent before the caller
        // asserts anything.
        host.app.startService(intent);
        host.idle();
    }

    private Notification posted() {
        // Reads the notification currently posted under id 1001, which reflects updates made after
        // the service entered the foreground.
        return shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1001);
    }

    /**
     * Title, text and buttons, as the user reads them.
     */
    private static String show(Notification notification) {
        StringBuilder shown = new StringBuilder(notification.extras.getString(Notification.EXTRA_TITLE))
                .append(' ').append(notification.extras.getString(Notification.EXTRA_TEXT));
        // A notification without buttons, such as the completed one, yields only its title and
        // text.
        for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
            shown.append(' ').append(action.title);
        }
        return shown.toString();
    }

    private void step(TimerService service, long elapsed, int state, int interval, long remaining) {
        // Setting elapsed time directly and recomputing checks the interval arithmetic at exact
        // boundaries.
        service.elapsedMillis = elapsed;
        service.updateIntervalState();
        assertEquals(state, service.state);
        assertEquals(interval, service.currentInterval);
        assertEquals(remaining, service.remainingMillis);
    }

    private MainActivity launch(Intent intent) {
        MainActivity activity = host.launch(intent);
        host.frames();
        return activity;
    }

    private Uri raw(int id) {
        // This is the same URI form used to register the media in setUp and to compare the tones
        // played.
        return Uri.parse("android.resource://" + host.app.getPackageName() + "/" + id);
    }

    /**
     * The tone played since the last call, or null.
     */
    private Uri tone() {
        // Clearing the ringtone makes each call report only tones played since the previous call.
        Ringtone ringtone = SoundPlayer.getInstance().ringtone;
        SoundPlayer.getInstance().ringtone = null;
        return ringtone == null ? null : ringtone.getUri();
    }

    private void pick(AlertDialog dialog, int pickerId, int value) {
        ((NumberPicker) dialog.findViewById(pickerId)).setValue(value);
        // Confirming with the positive button applies the value, just as the user would.
        host.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void press(Notification.Action action) {
        // The button's saved intent is delivered straight to the receiver, and the looper is then
        // run so that the service acts on it.
        new NotificationActionReceiver().onReceive(host.app, shadowOf(action.actionIntent).getSavedIntent());
        host.idle();
    }
}
