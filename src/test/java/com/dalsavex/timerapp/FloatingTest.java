/*
 * Robolectric tests of the floating timer and stopwatch overlays started from the main screen's
 * tabs. The tests launch MainActivity, tap a tab's floating control and destroy the finishing
 * activity with leave. They then drive the overlay service's views and check the matching
 * TimerService or StopwatchService state. They also check the overlay windows held by
 * Robolectric's window manager shadow, and the go-to-app intent and toast. Service state codes
 * 101, 103 and 105 are compared as plain numbers.
 */
package com.dalsavex.timerapp;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.prefs.PrefsStore;
import app.settings.ui.StopwatchFragment;
import app.settings.ui.TimerFragment;
import ui.dial.DialProgressView;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.service.FloatingStopwatchService;
import com.dalsavex.timerapp.service.FloatingTimerService;
import com.dalsavex.timerapp.service.StopwatchService;
import com.dalsavex.timerapp.service.TimerService;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingTest {

    @Rule
    public final TestHost host = new TestHost();

    @Before
    public void setUp() {
        // Frames come only as time passes, so running dial animations do not move the clock on.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void floatingTimerAsksForThePermissionThenRunsTheTimerFromItsButtons() {
        // The timer is set to two 3000 ms intervals with 2000 ms gaps; the times checked below
        // follow from these values.
        PrefsStore.putLongPref("key_interval_millis", 3000L);
        PrefsStore.putIntPref("key_interval_count", 2);
        PrefsStore.putLongPref("key_gap_millis", 2000L);
        MainActivity activity = launch();
        TimerFragment timer = host.fragment(activity, TimerFragment.class);
        host.tap(timer.floatingLayout);
        // Without overlay permission, the first tap asks for it. A cancelled result brings a toast
        // and starts no service.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        host.frames();
        assertEquals("Please allow the permission to draw over other apps", ShadowToast.getTextOfLatestToast());
        assertNull(host.service(FloatingTimerService.class));

        host.tap(timer.floatingLayout);
        asked = shadowOf(activity).getNextStartedActivityForResult();
        // Permission is granted before the result arrives, so this result starts the overlay and
        // finishes the activity.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        host.frames();
        assertTrue(activity.isFinishing());
        leave();
        FloatingTimerService overlay = host.service(FloatingTimerService.class);
        assertTrue(windows(overlay.windowManager).contains(overlay.floatingView));
        assertPlacedTopRightAndDraggable(overlay.floatingView);
        // A second start command replaces the overlay instead of adding another.
        View first = overlay.floatingView;
        host.app.startService(new Intent(host.app, FloatingTimerService.class));
        host.frames();
        assertFalse(windows(overlay.windowManager).contains(first));
        assertTrue(windows(overlay.windowManager).contains(overlay.floatingView));

        host.tap(overlay.floatingView.findViewById(R.id.iv_start_stop));
        TimerService service = host.service(TimerService.class);
        // After the start button, the timer service is in state 101 and in the foreground, and the
        // dial shows the first of two intervals at its full 3 seconds.
        assertEquals(101, service.state);
        assertTrue(service.isForeground);
        DialProgressView dial = (DialProgressView) overlay.progressView;
        assertEquals("Interval : 1/2", dial.unit);
        assertEquals("00:00:03", dial.timeText);
        assertEquals(R.drawable.pause, shadowOf(overlay.startStopImage.getDrawable()).getCreatedFromResId());
        // 4000 ms covers the 3000 ms interval plus 1000 ms of the 2000 ms gap, so the title reads
        // Gap running.
        host.advance(4000);
        assertEquals("Gap running", dial.title);

        host.tap(overlay.startStopImage);
        // Pausing moves the service to 105 and shows the reset control.
        assertEquals(105, service.state);
        assertEquals(View.VISIBLE, overlay.resetLayout.getVisibility());

        // Reset stops both services and removes the overlay window.
        host.tap(overlay.resetLayout);
        assertNull(host.service(TimerService.class));
        assertNull(host.service(FloatingTimerService.class));
        assertFalse(windows(overlay.windowManager).contains(overlay.floatingView));
    }

    @Test
    public void floatingStopwatchRunsTheStopwatchFromItsButtons() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatingStopwatchService overlay = floatStopwatch();
        assertTrue(windows(overlay.windowManager).contains(overlay.floatingView));
        assertPlacedTopRightAndDraggable(overlay.floatingView);
        View first = overlay.floatingView;
        // Starting again with extra current_state 100 replaces the window, as the timer's second
        // start does.
        host.app.startService(new Intent(host.app, FloatingStopwatchService.class).putExtra("current_state", 100));
        host.frames();
        assertFalse(windows(overlay.windowManager).contains(first));
        assertTrue(windows(overlay.windowManager).contains(overlay.floatingView));

        host.tap(overlay.startStopImage);
        StopwatchService service = host.service(StopwatchService.class);
        assertEquals(101, service.state);
        assertTrue(service.isForeground);
        // After 2500 ms, the text reads 00:00:02 because the stopwatch display keeps only whole
        // seconds.
        host.advance(2500);
        DialProgressView dial = (DialProgressView) overlay.progressView;
        assertEquals("00:00:02", dial.timeText);
        host.tap(overlay.lapLayout);
        assertEquals("1 laps", overlay.lapsText.getText().toString());

        host.tap(overlay.startStopImage);
        // Stopping gives state 103, unlike the timer's 105. The reset control appears, and the lap
        // control is hidden as INVISIBLE, so it keeps its place in the layout.
        assertEquals(103, service.state);
        assertEquals(View.VISIBLE, overlay.resetLayout.getVisibility());
        assertEquals(View.INVISIBLE, overlay.lapLayout.getVisibility());
        host.tap(overlay.resetLayout);
        assertNull(host.service(StopwatchService.class));
        assertNull(host.service(FloatingStopwatchService.class));
        assertFalse(windows(overlay.windowManager).contains(overlay.floatingView));
    }

    @Test
    public void floatingTimerTakesOverAPausedTimerAndGoToAppMessageShowsOnlyIfTheAppStaysAway() {
        ShadowSettings.setCanDrawOverlays(true);
        PrefsStore.putLongPref("key_interval_millis", 3000L);
        PrefsStore.putIntPref("key_interval_count", 2);
        MainActivity activity = launch();
        TimerFragment timer = host.fragment(activity, TimerFragment.class);
        // Start, run for 1500 ms, pause, then float: the overlay takes over a paused timer.
        host.tap(timer.startPauseButton);
        host.advance(1500);
        host.tap(timer.startPauseButton);
        host.tap(timer.floatingLayout);
        leave();
        FloatingTimerService overlay = host.service(FloatingTimerService.class);
        DialProgressView dial = (DialProgressView) overlay.progressView;
        assertEquals("Interval : 1/2", dial.unit);
        // 1500 ms remain of the 3000 ms interval, yet the text reads 00:00:02, so the timer text
        // rounds a part-second up. Reset is visible because the timer is paused.
        assertEquals("00:00:02", dial.timeText);
        assertEquals(View.VISIBLE, overlay.resetLayout.getVisibility());
        // With frames arriving only as the clock advances, the dial's seconds must change within
        // the next 500 ms.
        float shown = dial.currentSeconds;
        host.advance(500);
        assertTrue(shown != dial.currentSeconds);

        host.tap(overlay.floatingView.findViewById(R.id.iv_goto));
        Intent goTo = shadowOf(host.app).getNextStartedActivity();
        // Go-to-app from the timer overlay asks for tab 0.
        assertEquals(0, goTo.getIntExtra("fragment_index", -1));
        // The app is not opened within 3000 ms, so a custom-view toast asks to let the app run in
        // the background.
        host.advance(3000);
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_title);
        assertEquals("Allow the app to run in the background to keep it counting", message.getText().toString());

        // Opening the app with that intent selects tab 0, stops the overlay service, removes its
        // window and shows the floating control again.
        activity = host.launch(goTo);
        host.frames();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertNull(host.service(FloatingTimerService.class));
        assertFalse(windows(overlay.windowManager).contains(overlay.floatingView));
        assertEquals(View.VISIBLE, host.fragment(activity, TimerFragment.class).floatingLayout.getVisibility());
    }

    @Test
    public void floatingStopwatchClosesAndGoToAppOpensTheStopwatchTab() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatingStopwatchService overlay = floatStopwatch();
        // Close stops the stopwatch overlay service and removes its window.
        host.tap(overlay.floatingView.findViewById(R.id.iv_close));
        assertNull(host.service(FloatingStopwatchService.class));
        assertFalse(windows(overlay.windowManager).contains(overlay.floatingView));

        overlay = floatStopwatch();
        host.tap(overlay.floatingView.findViewById(R.id.iv_goto));
        Intent goTo = shadowOf(host.app).getNextStartedActivity();
        // From the stopwatch overlay, go-to-app asks for tab 1.
        assertEquals(1, goTo.getIntExtra("fragment_index", -1));
        MainActivity activity = host.launch(goTo);
        host.frames();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertNull(host.service(FloatingStopwatchService.class));
        assertEquals(View.VISIBLE, host.fragment(activity, StopwatchFragment.class).floatingButton.getVisibility());
        // This time the app was opened, so even 3000 ms later no toast has been shown in this
        // test.
        host.advance(3000);
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * The user opens the app on the Stopwatch tab and presses its floating button.
     */
    private FloatingStopwatchService floatStopwatch() {
        MainActivity activity = launch();
        // Frames run after switching to the Stopwatch tab so the pager has settled before the
        // fragment's button is tapped.
        activity.viewPager.setCurrentItem(1);
        host.frames();
        host.tap(host.fragment(activity, StopwatchFragment.class).floatingButton);
        // Tapping the floating button finishes the activity, which leave then destroys.
        assertTrue(activity.isFinishing());
        leave();
        return host.service(FloatingStopwatchService.class);
    }

    private MainActivity launch() {
        MainActivity activity = host.launch();
        // Pending frames run so the first layout is done before tests tap views.
        host.frames();
        return activity;
    }

    /**
     * What the system does after moveTaskToBack and finish: the activity goes away.
     */
    private void leave() {
        // The activity launched last is the one that just finished.
        ActivityController<?> controller = host.activities.get(host.activities.size() - 1);
        controller.pause().stop().destroy();
        host.frames();
    }

    private List<View> windows(WindowManager windowManager) {
        // Robolectric's window manager shadow lists every view added and not yet removed, which is
        // how the tests see overlay windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /**
     * Laid out, the window sits a sixth of its width from the right edge and a quarter of it from
     * the top; then a finger moves it.
     */
    private void assertPlacedTopRightAndDraggable(View window) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int width = window.getWidth();
        // For a 600 px window on a 1080 px display: x = 1080 - 600 - 100 = 380 and y = 150. The
        // drag moves the finger from (50, 50) to (20, 90), so x becomes 350 and y becomes 190.
        int x = host.app.getResources().getDisplayMetrics().widthPixels - width - width / 6;
        assertEquals(x, params.x);
        assertEquals(width / 4, params.y);
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 20, 90, 0));
        host.frames();
        assertEquals(x - 30, params.x);
        assertEquals(width / 4 + 40, params.y);
    }
}
