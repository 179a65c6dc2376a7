/*
 * Robolectric tests that drive the stopwatch tab the way a user and the system would: clicks on
 * the fragment's buttons, time passing through TestHost.advance, the activity going to the
 * background, and presses on the foreground notification's buttons. Each test opens the tab with
 * openStopwatchTab, which launches MainActivity, selects pager item 1 and looks up the
 * StopwatchFragment. The helpers read state back from the dial, the lap list rows, chooser intents
 * and the notification stored under id 1002. The TestHost rule resets preferences and the default
 * EventBus before each test and tears down activities and services after it.
 */
package com.dalsavex.timerapp;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import app.model.TimestampedCount;
import app.settings.ui.StopwatchFragment;
import ui.dial.DialProgressView;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.service.NotificationActionReceiver;
import com.dalsavex.timerapp.service.StopwatchService;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

    /**
     * The trailer every expected share text ends with; with no time and no laps it is the whole
     * text.
     */
    private static final String APP_TEXT = "Timer Stopwatch App\n\nDownload the app from here:\nhttps://timer-app.example/timer-stopwatch/download/";

    /**
     * As a JUnit rule, its before and after run around each test method.
     */
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void stopwatchCountsTakesLapsPausesSharesAndResets() {
        StopwatchFragment f = openStopwatchTab();
        // click idles the host, which also runs the service start the click queued, so the service
        // already exists for the next assertion.
        host.click(f.startPauseButton);
        assertNotNull(host.service(StopwatchService.class));
        assertEquals("Pause", f.startPauseButton.getText().toString());
        assertEquals("Lap", f.lapOrShareLabel.getText().toString());
        assertEquals(View.GONE, f.resetButton.getVisibility());

        // advance moves the main looper clock in steps of at most 500 ms and runs what became due,
        // so the dial shows three whole seconds.
        host.advance(3000);
        assertEquals("00:00:03", dial(f).timeText);
        // Laps taken at totals of 3 s, 5 s and 9 s last 3, 2 and 4 s, the differences between
        // successive totals.
        host.click(f.lapOrShareButton);
        host.advance(2000);
        host.click(f.lapOrShareButton);
        host.advance(4000);
        host.click(f.lapOrShareButton);
        // Newest first; each lap its own time since the lap before, then the total.
        assertEquals(List.of("#03 00:00:04 00:00:09", "#02 00:00:02 00:00:05", "#01 00:00:03 00:00:03"), rows(f));

        host.click(f.startPauseButton);
        assertEquals("Resume", f.startPauseButton.getText().toString());
        assertEquals("Share", f.lapOrShareLabel.getText().toString());
        assertEquals(View.VISIBLE, f.resetButton.getVisibility());
        // The paused dial blinks: the arc goes on and off every half second, the time stays.
        float before = dial(f).currentSeconds;
        host.advance(500);
        // A delta of 0f makes both float comparisons exact: the value differs after one half
        // second and is back after the next.
        assertNotEquals(before, dial(f).currentSeconds, 0f);
        host.advance(500);
        assertEquals(before, dial(f).currentSeconds, 0f);
        assertEquals("00:00:09", dial(f).timeText);
        host.advance(3000);
        assertEquals("00:00:09", dial(f).timeText);
        // Away from the screen the blinking stops; back on it, it blinks again.
        host.background(host.activities.get(0));
        // The check is on the queued runnable itself; with nothing queued, no further blink can
        // happen.
        assertFalse(f.handler.hasCallbacks(f.blinkRunnable));
        host.foreground(host.activities.get(0));
        assertTrue(f.handler.hasCallbacks(f.blinkRunnable));

        // Records each TimestampedCount posted on the default EventBus; TestHost resets the
        // default instance before each test, so only this test's events land here.
        ShareLog shares = new ShareLog();
        EventBus.getDefault().register(shares);
        host.click(f.lapOrShareButton);
        // In the share text the laps are oldest first and numbered without zero padding, unlike
        // the newest-first, zero-padded rows on screen; the total is the paused 9 s.
        assertEquals("My time is: 00:00:09\n\nLap Details:\n#1  00:00:03\n#2  00:00:02\n#3  00:00:04\n\n" + APP_TEXT,
                sharedText(shadowOf(f.getActivity()).getNextStartedActivity()));
        assertEquals(1, shares.events.size());
        // The event carries the paused total in milliseconds and the lap count.
        assertEquals(9000, shares.events.get(0).timestamp);
        assertEquals(3, shares.events.get(0).count);

        // Resume carries on from the paused time; sharing left the laps newest first.
        host.click(f.startPauseButton);
        host.advance(2000);
        assertEquals("00:00:11", dial(f).timeText);
        host.click(f.lapOrShareButton);
        // From the paused 9 s, two more seconds give 11 s, and the lap taken there lasts 11 − 9 =
        // 2 s.
        assertEquals("#04 00:00:02 00:00:11", rows(f).get(0));

        // The reset button is GONE while running, so the stopwatch is paused first; the reset then
        // stops the service, which the host destroys and drops from its map.
        host.click(f.startPauseButton);
        host.click(f.resetButton);
        assertNull(host.service(StopwatchService.class));
        assertEquals("00:00:00", dial(f).timeText);
        assertEquals(0, f.elapsedTime);
        assertEquals(View.GONE, f.lapsList.getVisibility());
        assertEquals("Start", f.startPauseButton.getText().toString());
        assertEquals(View.GONE, f.lapOrShareButton.getVisibility());
    }

    @Test
    public void backgroundNotificationButtonsFollowTheStateAndReachTheService() {
        // After running 4 s the tab goes to the background, and the service shows its foreground
        // notification with the time as title.
        StopwatchFragment f = openStopwatchTab();
        host.click(f.startPauseButton);
        host.advance(4000);
        host.background(host.activities.get(0));
        StopwatchService service = host.service(StopwatchService.class);
        // Robolectric records the notification given to startForeground on the service's shadow.
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("00:00:04", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stopwatch running", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Running buttons sit at indices 0 Reset, 1 Pause and 2 Lap; press takes these indices.
        assertEquals(List.of("Reset", "Pause", "Lap"), titles(n));

        // A lap at 4 s, then one more second: the title reads 00:00:05 and the text counts the
        // laps.
        press(n, 2);
        host.advance(1000);
        n = notification();
        assertEquals("1 lap", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("00:00:05", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A second lap at 5 s, lasting 1 s; the text becomes plural.
        press(n, 2);
        assertEquals("2 laps", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Index 1 is Pause while running and Resume while paused, so pressing the same index
        // toggles between them.
        press(notification(), 1);
        n = notification();
        assertEquals(103, service.state);
        assertEquals("Stopwatch paused", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(List.of("Reset", "Resume", "Share"), titles(n));
        // The Share action already holds its chooser intent, with the laps oldest first (4 s, then
        // 1 s); in the service's list, index 0 is the second lap, at a 5000 ms total.
        assertEquals("My time is: 00:00:05\n\nLap Details:\n#1  00:00:04\n#2  00:00:01\n\n" + APP_TEXT,
                sharedText(shadowOf(n.actions[2].actionIntent).getSavedIntent()));
        // Building the paused notification leaves the service's laps newest first.
        assertEquals(5000, service.laps.get(0).totalMillis);

        press(n, 1);
        assertEquals(101, service.state);
        assertEquals(List.of("Reset", "Pause", "Lap"), titles(notification()));

        // Tapping the notification opens the Stopwatch tab with the running values.
        MainActivity reopened = host.launch(shadowOf(notification().contentIntent).getSavedIntent());
        // The content intent selects pager item 1, the Stopwatch tab, as openStopwatchTab does.
        assertEquals(1, reopened.viewPager.getCurrentItem());
        StopwatchFragment shown = host.fragment(reopened, StopwatchFragment.class);
        assertEquals("Pause", shown.startPauseButton.getText().toString());
        // The newly created fragment shows the laps the service holds, newest first.
        assertEquals(List.of("#02 00:00:01 00:00:05", "#01 00:00:04 00:00:04"), rows(shown));
        // launch added the reopened activity at index 1; backgrounding it puts the app off screen
        // again before Reset is pressed from the notification.
        host.background(host.activities.get(1));

        // Reset from the notification stops the service and removes notification 1002.
        press(notification(), 0);
        assertNull(host.service(StopwatchService.class));
        assertNull(shadowOf(notificationManager()).getNotification(1002));
    }

    @Test
    public void shareTextWithoutLapsHasTheTimeAndWithoutTimeOnlyTheAppText() {
        StopwatchFragment f = openStopwatchTab();
        // Start and then pause at once: no time has passed and there are no laps, so the share
        // text is only the trailer.
        host.click(f.startPauseButton);
        host.click(f.startPauseButton);
        host.click(f.lapOrShareButton);
        assertEquals(APP_TEXT, sharedText(shadowOf(f.getActivity()).getNextStartedActivity()));

        host.click(f.startPauseButton);
        // 61 s shows as 00:01:01; with no laps, the Lap Details block is left out.
        host.advance(61000);
        host.click(f.startPauseButton);
        host.click(f.lapOrShareButton);
        assertEquals("My time is: 00:01:01\n\n" + APP_TEXT, sharedText(shadowOf(f.getActivity()).getNextStartedActivity()));
    }

    @Test
    public void deniedNotificationPermissionStillStartsTheStopwatch() {
        // With the permission denied, the start click asks for it instead of starting the service.
        shadowOf(host.app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StopwatchFragment f = openStopwatchTab();
        MainActivity activity = (MainActivity) f.getActivity();
        host.click(f.startPauseButton);
        // The same request code is handed back to onRequestPermissionsResult below, as the system
        // would.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(host.service(StopwatchService.class));

        // A denied result still starts the stopwatch; host.idle then runs the queued service
        // start.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        host.idle();
        assertNotNull(host.service(StopwatchService.class));
        assertEquals(101, host.service(StopwatchService.class).state);
        assertEquals("Pause", f.startPauseButton.getText().toString());
    }

    public static class ShareLog {
        public final List<TimestampedCount> events = new ArrayList<>();

        @Subscribe
        public void onEvent(TimestampedCount event) {
            events.add(event);
        }
    }

    /**
     * Selecting item 1 and then idling lets the pager attach that page; TestHost.fragment throws
     * an AssertionError if no StopwatchFragment is found.
     */
    private StopwatchFragment openStopwatchTab() {
        MainActivity activity = host.launch();
        activity.viewPager.setCurrentItem(1);
        host.idle();
        return host.fragment(activity, StopwatchFragment.class);
    }

    /**
     * clockView is a DialProgressView under the default theme, which the cleared preferences give
     * each test.
     */
    private static DialProgressView dial(StopwatchFragment f) {
        return (DialProgressView) f.clockView;
    }

    private static List<String> rows(StopwatchFragment f) {
        // Fails while the lap list is hidden, as it is after a reset.
        assertEquals(View.VISIBLE, f.lapsList.getVisibility());
        // Measures and lays out the list by hand at 1080 × 2000, so its rows exist without a
        // frame; only rows that fit in 2000 px are read.
        f.lapsList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        f.lapsList.layout(0, 0, 1080, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < f.lapsList.getChildCount(); i++) {
            View row = f.lapsList.getChildAt(i);
            // Each row reads as count, duration and running total joined by single spaces, e.g.
            // "#01 00:00:03 00:00:03".
            rows.add(text(row, R.id.tv_lap_count) + " " + text(row, R.id.tv_lap_duration) + " " + text(row, R.id.tv_lap_time));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asserts a chooser wrapping an ACTION_SEND intent and returns the send's EXTRA_TEXT.
     */
    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Titles in button order, so index i matches n.actions[i] as used by press.
     */
    private static List<String> titles(Notification n) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : n.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // Fails when 1002 is absent; where absence is expected, the tests call getNotification
        // directly.
        Notification n = shadowOf(notificationManager()).getNotification(1002);
        assertNotNull(n);
        return n;
    }

    /** What the system does when the user presses a notification button. */
    private void press(Notification n, int button) {
        // Calls the receiver with the intent saved in the action's PendingIntent instead of firing
        // it; idle then runs any service command it queued.
        new NotificationActionReceiver().onReceive(host.app, shadowOf(n.actions[button].actionIntent).getSavedIntent());
        host.idle();
    }
}
