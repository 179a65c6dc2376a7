/*
 * Runs a stopwatch as a started service driven by intent actions: onStartCommand switches on the
 * action to start, pause, reset, record a lap, show or hide the foreground notification, or
 * republish values. Start creates a StopwatchTickTimer for the time left below a fixed ceiling,
 * and pause and reset cancel it. Changes of state, elapsed time or laps are pushed to subscribers
 * as a SessionData snapshot through EventBus via postEvent. buildNotification renders the current
 * state and its buttons, and refreshNotification reposts it only while in the foreground and after
 * the manager has been fetched. onDestroy forces the idle state, cancels the ticker and stops the
 * floating stopwatch service.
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

import app.model.SessionData;
import app.model.ads.TimeRange;
import app.service.BackgroundService;
import app.service.StopwatchTickTimer;
import app.common.AppUtils;
import common.util.ResourceUriHelper;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Service class used to run stopwatch operations
 */
public class StopwatchService extends BackgroundService {

    // 100 = idle, 101 = running, 103 = paused
    public int state = 100;
    /**
     * Total stopwatch time in milliseconds; only the reset action zeroes it, and it survives a
     * pause so that a later start resumes from it.
     */
    public long elapsedMillis;
    /**
     * Laps are stored newest first: each new lap is inserted at index 0, so laps.get(0) is the
     * latest lap and laps.size() is the lap count.
     */
    public final ArrayList<TimeRange> laps = new ArrayList<>();
    /**
     * Null after a pause or reset; the start branch assigns a new timer each time it leaves the
     * non-running state.
     */
    public CountDownTimer ticker;
    public boolean fromNotification;
    public boolean isForeground;
    /**
     * Assigned inside buildNotification, so it stays null, and refreshNotification does nothing,
     * until a notification has been built once.
     */
    public NotificationManager notificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // An intent without an action cannot select a case, so the service returns early and asks
        // not to be restarted.
        if (null == intent || null == intent.getAction()) {
            return Service.START_NOT_STICKY;
        }

        // Read once per command and passed to every logUserAction call below, so the logged source
        // matches the intent that triggered the action.
        fromNotification = intent.getBooleanExtra("is_from_notification", false);

        switch (intent.getAction()) {

            case "action_stopwatch_start":

                // valid only if state is not "processing"
                if (101 != state) {

                    state = 101;
                    logUserAction(ResourceUriHelper.createBundle("action", "stopwatch_start"), fromNotification, elapsedMillis);
                    // The countdown length is a fixed ceiling minus the time already counted, so a
                    // resume after a pause only counts down what is left; for example, with 5000
                    // ms elapsed the timer gets the ceiling less 5000 ms and ticks every 1000 ms.
                    ticker = new StopwatchTickTimer(this, 356400000L - elapsedMillis, 1000L);
                    ticker.start();
                    refreshNotification();
                }
                // Without the show_notification extra the command ends here; with it, execution
                // falls through into action_show_notification, so one intent both starts the
                // stopwatch and moves the service to the foreground.
                if (!intent.getBooleanExtra("show_notification", false)) {
                    return Service.START_NOT_STICKY;
                }

            case "action_show_notification":
                // Setting the flag first lets later refreshNotification calls repost under the
                // same id 1002 that startForeground uses here.
                isForeground = true;
                startForeground(1002, buildNotification());
                break;

            case "action_stopwatch_pause":

                // valid only if state is "processing"
                if (101 == state) {

                    // Only a running stopwatch can pause; a pause command while idle or already
                    // paused changes and logs nothing.
                    state = 103;
                    logUserAction(ResourceUriHelper.createBundle("action", "stopwatch_pause"), fromNotification, elapsedMillis);

                    // cancel existing ticker, if any
                    if (null != ticker) {
                        ticker.cancel();
                        // Nulling the field records that no ticker is counting, which onDestroy
                        // and the next pause or reset check before cancelling.
                        ticker = null;
                    }

                    // The snapshot is posted after the ticker stops, so subscribers see the paused
                    // state with the final elapsed time.
                    postEvent("action_tick");
                    refreshNotification();
                }
                break;

            case "action_stopwatch_reset":

                // valid only if state is not "idle", so not going to verify that
                state = 100;
                // Logged before elapsedMillis is cleared, so the record carries the time reached
                // at reset.
                logUserAction(ResourceUriHelper.createBundle("action", "stopwatch_reset"), fromNotification, elapsedMillis);

                // cancel existing ticker, if any
                if (null != ticker) {
                    ticker.cancel();
                    ticker = null;
                }

                // Clearing time and laps, then leaving the foreground and stopping the service,
                // ends the session; the snapshot posted afterwards reports state 100 with zero
                // time and no laps.
                elapsedMillis = 0L;
                laps.clear();
                isForeground = false;
                stopForeground(true);
                stopSelf();
                postEvent("action_tick");
                break;

            case "action_stopwatch_lap":

                // create new lap record
                final TimeRange newLap = new TimeRange();
                newLap.totalMillis = elapsedMillis;
                // Lap time is the difference from the previous lap's total, or the whole elapsed
                // time for the first lap; for example, a lap at 65000 ms after one at 40000 ms
                // gets lapMillis 25000.
                newLap.lapMillis = laps.isEmpty() ? elapsedMillis : (elapsedMillis - laps.get(0).totalMillis);
                laps.add(0, newLap);

                // log lap action
                final Bundle bundle = new Bundle();
                bundle.putString("action", "stopwatch_lap");
                // Taken after the insertion, so the first lap logs lap_count 1.
                bundle.putInt("lap_count", laps.size());
                bundle.putLong("lap_duration", newLap.lapMillis);
                logUserAction(bundle, fromNotification, elapsedMillis);

                postEvent("action_tick");
                refreshNotification();
                break;

            case "action_hide_notification":
                isForeground = false;
                stopForeground(true);
                break;

            case "action_fetch_values":
                // Republishes the current snapshot without changing any state, for subscribers
                // that ask for values on demand.
                postEvent("action_fetch_values");
                break;
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // Marks the state idle before publishing, so subscribers do not keep a running state
            // after teardown, and stops a ticker that is still counting. Any exception during
            // teardown is ignored.
            state = 100;
            if (null != ticker) {
                ticker.cancel();
            }
            stopForeground(true);
            postEvent("action_tick");

            // stop floating stopwatch service, if running
            if (AppUtils.isServiceRunning(FloatingStopwatchService.class)) {
                stopService(new Intent(this, FloatingStopwatchService.class));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means the service cannot be bound; it is controlled only through started
        // intents.
        return null;
    }

    public final Notification buildNotification() {
        // Fetched on every build and kept in the field so refreshNotification can repost through
        // it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final String time = AppUtils.formatTime(elapsedMillis);

        // intent for launching app from notification
        final Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.putExtra("fragment_index", 1);
        launchIntent.putExtra("is_from_notification", true);

        // create notification channel, if necessary
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering the same channel id again does not add a second channel, so rebuilding
            // on every action is harmless; sound is cleared so updates stay silent.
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
        if (101 == state) {
            // While running, the text depends on the lap count: no laps shows the running string,
            // one lap the singular string, more the plural with the count, so three laps gives
            // lap_plural with 3. Every other state, idle included, shows the paused text.
            status = !laps.isEmpty() ? 1 == laps.size() ? getString(R.string.lap_single, 1) : getString(R.string.lap_plural, laps.size()) : getString(R.string.stopwatch_running);
        } else {
            status = getString(R.string.stopwatch_paused);
        }

        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(time);
        style.bigText(status);

        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setSound(null);
        builder.setOngoing(true);
        builder.setColor(ContextCompat.getColor(this, R.color.notificationColor));
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 4007 take the new
        // extras instead of keeping stale ones.
        builder.setContentIntent(PendingIntent.getActivity(this, 4007, launchIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.drawable.timer_outline);
        builder.setStyle(style);
        builder.setContentTitle(time);
        builder.setContentText(status);

        final Intent resetIntent = new Intent(this, NotificationActionReceiver.class);
        resetIntent.setAction("action_stopwatch_reset");

        // setup pause/play button
        if (101 == state) {
            // A running stopwatch offers reset, pause and lap, a paused one offers reset, resume
            // and share, and an idle one gets no buttons.
            final Intent pauseIntent = new Intent(this, NotificationActionReceiver.class);
            pauseIntent.setAction("action_stopwatch_pause");

            // lap intent
            final Intent lapIntent = new Intent(this, NotificationActionReceiver.class);
            lapIntent.setAction("action_stopwatch_lap");

            // Each button has its own request code and intent action, so the broadcasts remain
            // distinct PendingIntents that NotificationActionReceiver can tell apart.
            builder.addAction(R.drawable.stop, getString(R.string.reset), PendingIntent.getBroadcast(this, 4001, resetIntent, PendingIntent.FLAG_MUTABLE));
            builder.addAction(R.drawable.pause, getString(R.string.pause), PendingIntent.getBroadcast(this, 4002, pauseIntent, PendingIntent.FLAG_MUTABLE));
            builder.addAction(R.drawable.share, getString(R.string.lap_text), PendingIntent.getBroadcast(this, 4004, lapIntent, PendingIntent.FLAG_MUTABLE));
        } else if (103 == state) {
            final Intent playIntent = new Intent(this, NotificationActionReceiver.class);
            playIntent.setAction("action_stopwatch_start");

            builder.addAction(R.drawable.stop, getString(R.string.reset), PendingIntent.getBroadcast(this, 4001, resetIntent, PendingIntent.FLAG_MUTABLE));
            builder.addAction(R.drawable.play, getString(R.string.resume), PendingIntent.getBroadcast(this, 4003, playIntent, PendingIntent.FLAG_MUTABLE));
            // The share content is built from the elapsed time and laps at build time, so it
            // reflects the values as of the last refresh.
            final Intent shareIntent = Intent.createChooser(AppUtils.buildShareIntent(elapsedMillis, laps), getString(R.string.share));
            builder.addAction(R.drawable.share, getString(R.string.share), PendingIntent.getActivity(this, 4005, shareIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        final Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Publish stopwatch status to subscribers through the event bus.
     */
    public final void postEvent(final String action) {

        // Each call sends a new object, but its laps field refers to the service's own list rather
        // than a copy, so subscribers see later lap changes through it.
        final SessionData session = new SessionData();
        session.state = state;
        session.elapsedMillis = elapsedMillis;
        session.laps = laps;
        EventBus.getDefault().post(session);
    }

    public final void refreshNotification() {
        // Does nothing outside the foreground, so actions taken while the notification is hidden
        // update only subscribers; id 1002 matches the one given to startForeground.
        if (isForeground && null != notificationManager) {
            notificationManager.notify(1002, buildNotification());
        }
    }
}
