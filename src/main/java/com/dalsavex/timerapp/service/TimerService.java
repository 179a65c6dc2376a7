/*
 * Runs an interval timer as a started service: a session is a number of equal intervals separated
 * by gaps, and onStartCommand switches on the intent action to start or resume, pause, reset, show
 * or hide the foreground notification, or republish values. A start recomputes the position from
 * elapsedMillis with updateIntervalState and creates a TimerTickTimer for what is left of
 * totalDuration, while pauseTimer and resetTimer cancel it. The state codes listed with the fields
 * drive the notification text and buttons built in buildNotification. Changes are published to
 * subscribers as a StatsRecord through EventBus via postEvent, and a show request on a completed
 * timer resets it instead.
 */
package com.dalsavex.timerapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.model.TimerResetEvent;
import app.model.StatsRecord;
import app.service.BackgroundService;
import app.service.SoundPlayer;
import app.service.TimerTickTimer;
import app.common.AppUtils;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Service class used to run timer operations
 */
public class TimerService extends BackgroundService {

    // 100 = idle, 101 = interval running, 102 = gap running,
    // 103 = interval paused, 104 = completed, 105 = gap paused
    public int state = 100;
    /**
     * Length of one interval in ms; together with gapDuration it forms the cycle length
     * intervalDuration + gapDuration used by updateIntervalState.
     */
    public long intervalDuration;
    public long gapDuration;
    /**
     * Set only when a start intent carries is_init_values; other starts reuse the previous value.
     */
    public long totalDuration;
    /**
     * Time counted in the session so far; zeroed only when a start arrives in the idle or
     * completed state.
     */
    public long elapsedMillis;
    public int totalIntervals;
    /**
     * Last formatted countdown text, rewritten each time buildNotification runs.
     */
    public String displayTime = "";
    /**
     * Time left in the current interval or gap, not in the whole session.
     */
    public long remainingMillis;
    /**
     * One-based index of the current interval; it is 0 until the first start computes it.
     */
    public int currentInterval;
    public CountDownTimer ticker;
    public boolean fromNotification;
    public boolean isForeground;
    /**
     * Assigned in buildNotification, so refreshNotification does nothing until a notification has
     * been built.
     */
    public NotificationManager notificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (null == intent || null == intent.getAction()) {
            return Service.START_NOT_STICKY;
        }

        fromNotification = intent.getBooleanExtra("is_from_notification", false);
        switch (intent.getAction()) {

            case "action_timer_start":
                if (intent.getBooleanExtra("is_init_values", false)) {
                    intervalDuration = intent.getLongExtra("interval_duration", 0L);
                    totalIntervals = intent.getIntExtra("interval_count", 0);
                    gapDuration = intent.getLongExtra("gap_duration", 0L);
                    // Gaps lie only between intervals, hence totalIntervals - 1 of them; for
                    // example, 3 intervals of 60000 ms with 10000 ms gaps give 3*60000 + 2*10000 =
                    // 200000 ms.
                    totalDuration = intervalDuration * totalIntervals + gapDuration * (totalIntervals - 1);
                }

                // invalidate timer from previous session
                if (100 == state || 104 == state) {
                    // A new session starts from zero only when idle or completed; a paused timer
                    // keeps its elapsed time and resumes from it.
                    elapsedMillis = 0L;
                    remainingMillis = intervalDuration;
                    currentInterval = 0;
                    displayTime = "";
                }

                // verify, if current state is valid
                if (101 != state && 102 != state) {

                    // Reached only when not already running. Recomputing from elapsedMillis before
                    // logging moves a resume from 103 or 105 back to 101 or 102, depending on
                    // where the pause fell, and puts the current interval in the log.
                    updateIntervalState();
                    final Bundle bundle = new Bundle();
                    bundle.putString("action", "timer_start");
                    bundle.putInt("current_interval_count", currentInterval);
                    bundle.putInt("total_interval_count", totalIntervals);
                    bundle.putLong("total_interval_duration", intervalDuration);
                    bundle.putLong("total_gap_duration", gapDuration);
                    logUserAction(bundle, fromNotification, elapsedMillis);
                    // The countdown covers only what is left of the whole session; for example,
                    // totalDuration 200000 ms with 130000 ms elapsed gives a 70000 ms ticker that
                    // ticks every second.
                    ticker = new TimerTickTimer(this, totalDuration - elapsedMillis, 1000L);
                    ticker.start();
                    refreshNotification();
                }

                // Without the show_notification extra the command ends here; with it, execution
                // falls through into action_show_notification, so one intent can start the timer
                // and show the notification.
                if (!intent.getBooleanExtra("show_notification", false)) {
                    return Service.START_NOT_STICKY;
                }

            case "action_show_notification":
                startForegroundNotification();
                break;

            case "action_timer_pause":

                // verify, if the interval is still running or not
                if (101 == state) {
                    // Pausing keeps the phase: an interval pauses to 103 and a gap to 105, so the
                    // notification and a later resume know which one was interrupted.
                    state = 103;
                } else if (102 == state) {
                    state = 105;
                } else {
                    // Any other state (idle, completed or already paused) leaves everything
                    // untouched and skips logging and refresh.
                    return Service.START_NOT_STICKY;
                }

                pauseTimer();
                refreshNotification();
                break;

            case "action_timer_reset":
                // The state is set to idle before resetTimer posts its snapshot, so subscribers
                // receive 100.
                state = 100;
                resetTimer();
                break;

            case "action_hide_notification":
                isForeground = false;
                stopForeground(true);
                break;

            case "action_fetch_values":
                postEvent("action_fetch_values");
                break;
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            state = 100;
            // A ticker still counting would go on updating the destroyed service.
            if (null != ticker) {
                ticker.cancel();
            }
            // Teardown first marks the state idle, then cancels the ticker, leaves the foreground
            // and posts a final snapshot; any exception along the way is swallowed.
            stopForeground(true);
            postEvent("action_tick");

            AppUtils.isServiceRunning(FloatingTimerService.class);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Null means the service cannot be bound; it is driven only by started intents.
        return null;
    }

    /**
     * Start service in foreground to show notification.
     */
    public final void startForegroundNotification() {

        // A completed timer is not shown; the show request ends the session instead, and because
        // the state is not changed here, the snapshot posted by resetTimer still carries 104.
        if (104 == state) {
            resetTimer();
            return;
        }

        // The flag is set before startForeground so that later refreshNotification calls repost
        // under id 1001.
        isForeground = true;
        startForeground(1001, buildNotification());
    }

    /**
     * Helper method to build notification for foreground service.
     */
    public final Notification buildNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // intent for launching app from notification
        final Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.putExtra("fragment_index", 0);
        launchIntent.putExtra("is_from_notification", true);

        // create notification channel, if necessary
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the same one the stopwatch service uses, so both services post to
            // one low-importance, silent channel; registering it again does not add a second one.
            final NotificationChannel channel = new NotificationChannel("timer_stopwatch_app_notification", "Timer Stopwatch App - Notification", NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "timer_stopwatch_app_notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("timer_stopwatch_app_notification");
        }

        // prepare notification text, based on service state
        final String status;
        // Each state picks the countdown text and status. Completed shows zero, while idle and
        // both paused states fall into the last branch with the remaining time and the paused
        // text.
        if (101 == state) {
            displayTime = AppUtils.formatTimeRoundedUp(remainingMillis);
            // Shows the one-based interval against the total, for example the interval label
            // followed by " : 2/3".
            status = getString(R.string.interval) + " : " + currentInterval + "/" + totalIntervals;
        } else if (102 == state) {
            displayTime = AppUtils.formatTimeRoundedUp(remainingMillis);
            status = getString(R.string.gap_running);
        } else if (104 == state) {
            displayTime = AppUtils.formatTimeRoundedUp(0L);
            status = getString(R.string.timer_complete);
        } else {
            displayTime = AppUtils.formatTimeRoundedUp(remainingMillis);
            status = getString(R.string.timer_paused);
        }

        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(displayTime);
        style.bigText(status);

        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setSound(null);
        builder.setOngoing(true);
        builder.setColor(ContextCompat.getColor(this, R.color.notificationColor));
        builder.setContentIntent(PendingIntent.getActivity(this, 4006, launchIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.drawable.clock_outline);
        builder.setStyle(style);
        builder.setContentTitle(displayTime);
        builder.setContentText(status);

        final Intent resetIntent = new Intent(this, NotificationActionReceiver.class);
        resetIntent.setAction("action_timer_reset");

        // setup pause/play button
        if (101 == state || 102 == state) {
            // Running states offer reset and pause, paused states offer reset and resume, and idle
            // or completed states get no buttons. The resume button sends a start action, which
            // resumes because start zeroes the session only from idle or completed.
            final Intent pauseIntent = new Intent(this, NotificationActionReceiver.class);
            pauseIntent.setAction("action_timer_pause");

            // Request codes 4001 to 4003 are also used by the stopwatch notification, but the
            // intent actions differ, so the PendingIntents do not replace each other.
            builder.addAction(R.drawable.stop, getString(R.string.reset), PendingIntent.getBroadcast(this, 4001, resetIntent, PendingIntent.FLAG_MUTABLE));
            builder.addAction(R.drawable.pause, getString(R.string.pause), PendingIntent.getBroadcast(this, 4002, pauseIntent, PendingIntent.FLAG_MUTABLE));
        } else if (103 == state || 105 == state) {
            final Intent playIntent = new Intent(this, NotificationActionReceiver.class);
            playIntent.setAction("action_timer_start");

            builder.addAction(R.drawable.stop, getString(R.string.reset), PendingIntent.getBroadcast(this, 4001, resetIntent, PendingIntent.FLAG_MUTABLE));
            builder.addAction(R.drawable.play, getString(R.string.resume), PendingIntent.getBroadcast(this, 4003, playIntent, PendingIntent.FLAG_MUTABLE));
        }

        final Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Publish timer status to subscribers through the event bus.
     */
    public final void postEvent(final String action) {
        // Unlike the stopwatch snapshot, this record carries the action string, so subscribers can
        // tell a tick from a fetch reply.
        final StatsRecord record = new StatsRecord();
        record.action = action;
        record.state = state;
        record.currentInterval = currentInterval;
        record.totalIntervals = totalIntervals;
        record.remainingMillis = remainingMillis;
        record.intervalDuration = intervalDuration;
        record.gapDuration = gapDuration;
        EventBus.getDefault().post(record);
    }

    /**
     * Helper method to refresh notification window, if already in foreground.
     */
    public final void refreshNotification() {
        // Does nothing while the notification is hidden; id 1001 matches the one passed to
        // startForeground.
        if (isForeground && null != notificationManager) {
            notificationManager.notify(1001, buildNotification());
        }
    }

    /**
     * Helper method to check, if the interval is completed or not.
     * If the interval is completed, update various counters.
     */
    public final void updateIntervalState() {
        // nothing to track without a total duration
        if (0L == totalDuration) {
            // Returning here also keeps the division and modulo below off a zero cycle length,
            // since both durations being zero makes totalDuration zero.
            return;
        }

        // The previous values are kept so the tone choice below can tell which boundary was
        // crossed.
        final int previousInterval = currentInterval;
        final int previousState = state;

        // Worked example with 60000 ms intervals and 10000 ms gaps (cycle 70000): elapsed 135000
        // gives interval 135000 / 70000 + 1 = 2 and an offset of 65000 into the cycle.
        currentInterval = (int) (elapsedMillis / (intervalDuration + gapDuration)) + 1;
        final long timeInCurrentIntervalGap = elapsedMillis % (intervalDuration + gapDuration);

        // verify, if the timer is running in interval or gap
        if (timeInCurrentIntervalGap > intervalDuration && 0L != gapDuration) {
            // An offset past the interval length lies in the gap: offset 65000 gives state 102
            // with 10000 - 5000 = 5000 ms left, while an offset exactly equal to intervalDuration
            // still counts as the interval with 0 ms left.
            state = 102;
            // remaining time of the current gap
            remainingMillis = gapDuration - (timeInCurrentIntervalGap - intervalDuration);
        } else {
            state = 101;
            // With no gaps every offset falls here; for example, offset 20000 leaves 40000 ms of a
            // 60000 ms interval.
            remainingMillis = intervalDuration - timeInCurrentIntervalGap;
        }

        // Reaching totalDuration overrides the phase above and plays tone 104. Otherwise tone 101
        // marks an interval ending, either by entering a gap or, with no gaps, by moving to a
        // later interval (never from interval 0, so the first start is silent), and tone 102 marks
        // a gap ending.
        if (elapsedMillis >= totalDuration) {
            state = 104;
            remainingMillis = 0L;
            currentInterval = totalIntervals;

            // play sound to notify user about timer completion
            SoundPlayer.getInstance().playToneForCode(this, 104);
        } else if ((previousInterval < currentInterval && 0 != previousInterval && 0L == gapDuration) || (101 == previousState && 102 == state)) {
            // play sound to notify user that the interval is over
            SoundPlayer.getInstance().playToneForCode(this, 101);
        } else if (102 == previousState && 101 == state) {
            // play sound to notify user about next interval
            SoundPlayer.getInstance().playToneForCode(this, 102);
        }
    }

    /**
     * Method to pause the timer.
     */
    public final void pauseTimer() {
        // log timer pause action
        final Bundle bundle = new Bundle();
        bundle.putString("action", "timer_pause");
        bundle.putInt("current_interval_count", currentInterval);
        // Logged before the ticker stops, with the interval and elapsed time reached at the pause.
        logUserAction(bundle, fromNotification, elapsedMillis);

        // cancel the timer tick timer, if running
        if (null != ticker) {
            ticker.cancel();
            // Nulling the reference lets a later pause, reset or onDestroy skip cancelling a timer
            // that is no longer counting.
            ticker = null;
        }

        // update event
        postEvent("action_tick");
    }

    /**
     * Method to reset the timer.
     */
    public final void resetTimer() {
        // log timer reset action
        final Bundle bundle = new Bundle();
        // currentInterval and elapsedMillis are not cleared here; the log keeps the values
        // reached, and the next start from idle or completed zeroes them.
        bundle.putString("action", "timer_reset");
        bundle.putInt("current_interval_count", currentInterval);
        logUserAction(bundle, fromNotification, elapsedMillis);

        // cancel the timer tick timer, if running
        if (null != ticker) {
            ticker.cancel();
            ticker = null;
        }

        // stop notification and service
        isForeground = false;
        // Leaving the foreground and stopping the service ends the session; the two posts that
        // follow still go out, first the status snapshot and then a separate TimerResetEvent.
        stopForeground(true);
        stopSelf();

        // update event
        postEvent("action_tick");
        EventBus.getDefault().post(new TimerResetEvent());
    }
}
