/*
 * Drives the stopwatch by running a long CountDownTimer and turning the remaining time into
 * elapsed time on each tick. Each tick writes elapsed into the service, posts a tick event and
 * refreshes the notification. After the first second it can also play the ticking sound, if that
 * preference is on.
 */
package app.service;

import android.os.CountDownTimer;

import app.prefs.PrefsStore;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.dalsavex.timerapp.service.StopwatchService;

public class StopwatchTickTimer extends CountDownTimer {

    public final StopwatchService service;

    public StopwatchTickTimer(StopwatchService context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        service = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed time counted up from a 99-hour countdown
        service.elapsedMillis = 356400000L - millisUntilFinished;
        service.postEvent("action_tick");
        service.refreshNotification();
        // The tick sound is skipped until a full second has passed, so the first tick is silent.
        if (1000L <= service.elapsedMillis) {
            boolean isTickingSoundEnabled = PrefsStore.getBooleanPref("key_ticking_sound_stopwatch", false);
            if (isTickingSoundEnabled) {
                // The same bundled URI is passed as both tone and fallback, and false keeps ticks
                // from vibrating.
                SoundPlayer.getInstance().playRingtone(service, new StringBuilder("android.resource://").append(LApplication.instance.getPackageName()).append("/")
                        .append(R.raw.ticking_tone).toString(), new StringBuilder("android.resource://").append(LApplication.instance.getPackageName()).append("/")
                        .append(R.raw.ticking_tone).toString(), false);
            }
        }
    }

    @Override
    public void onFinish() {
    }
}
