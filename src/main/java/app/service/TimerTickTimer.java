/*
 * Counts down the timer service's run and keeps its state current. Each tick derives elapsed time
 * from the service's total and lets the service update its interval state. It then posts a tick
 * event, plays the optional ticking sound after the first second and refreshes the notification.
 * On finish it pins elapsed to the full total and marks the service complete. It also logs a
 * "timer_complete" analytics event with the current interval count, then posts a final tick and
 * refreshes the notification.
 */
package app.service;

import android.os.Bundle;
import android.os.CountDownTimer;

import app.prefs.PrefsStore;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.dalsavex.timerapp.service.TimerService;

public class TimerTickTimer extends CountDownTimer {

    public final TimerService service;

    public TimerTickTimer(TimerService context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        service = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Assumes totalDuration equals the millisInFuture this timer was built with; 60000 total
        // and 45000 remaining give 15000 elapsed.
        service.elapsedMillis = service.totalDuration - millisUntilFinished;
        // Interval state is updated before the tick event is posted and before the notification is
        // refreshed.
        service.updateIntervalState();
        service.postEvent("action_tick");
        // No ticking sound in the first second; false stops the tick tone from vibrating.
        if (1000L <= service.elapsedMillis) {
            boolean isTickingSoundEnabled = PrefsStore.getBooleanPref("key_ticking_sound_timer", false);
            if (isTickingSoundEnabled) {
                SoundPlayer.getInstance().playRingtone(service, new StringBuilder("android.resource://").append(LApplication.instance.getPackageName()).append("/")
                        .append(R.raw.ticking_tone).toString(), new StringBuilder("android.resource://").append(LApplication.instance.getPackageName()).append("/")
                        .append(R.raw.ticking_tone).toString(), false);
            }
        }
        service.refreshNotification();
    }

    @Override
    public void onFinish() {
        // CountDownTimer's last tick usually lands above zero, so elapsed is set to the exact
        // total here.
        service.elapsedMillis = service.totalDuration;
        // 104 marks the timer as complete
        service.state = 104;
        service.updateIntervalState();
        Bundle bundle = new Bundle();
        bundle.putString("action", "timer_complete");
        bundle.putInt("current_interval_count", service.currentInterval);
        // The elapsed time, now equal to the full duration, is logged as the event's duration.
        service.logUserAction(bundle, service.fromNotification, service.elapsedMillis);
        service.postEvent("action_tick");
        service.refreshNotification();
    }
}
