/*
 * Service that returns no binder and offers two helpers, a delayed custom toast and an analytics
 * logger. The toast is inflated from a layout, given the background-permission message and shown
 * on the main thread after a delay read from Remote Config. logUserAction adds the notification
 * flag and duration to a caller's bundle and logs it as a "user_action" event. analytics is only
 * set in onCreate, so logging before then fails inside the try and the event is dropped.
 */
package app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class BackgroundService extends Service {

    /**
     * Bound to the main looper so the toast runnable touches views on the UI thread, whichever
     * thread schedules it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public FirebaseAnalytics analytics;

    public Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The application context is used because the toast can appear while no activity
                // is showing.
                View view = LayoutInflater.from(LApplication.instance).inflate(R.layout.layout_toast, null);
                TextView tvToast = view.findViewById(R.id.tv_toast_title);
                tvToast.setText(R.string.allow_in_background_message);

                Toast toast = new Toast(LApplication.instance);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(view);
                toast.show();
            } catch (Exception ignore) {
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = FirebaseAnalytics.getInstance(this);
    }

    public void scheduleToast() {
        // Removing first makes repeated calls restart the countdown rather than queue several
        // toasts: two calls a second apart yield one toast.
        handler.removeCallbacks(toastRunnable);
        // The Remote Config value is taken as milliseconds; an absent key reads as 0 and the toast
        // shows almost at once.
        handler.postDelayed(toastRunnable, FirebaseRemoteConfig.getInstance().getLong("run_in_background"));
    }

    public void logUserAction(Bundle bundle, boolean fromNotification, long duration) {
        try {
            bundle.putBoolean("from_notification", fromNotification);
            bundle.putLong("current_duration", duration);
            // The duration is stored twice, as a long under its own key and as the standard double
            // VALUE parameter.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, duration);
            analytics.logEvent("user_action", bundle);
        } catch (Exception ignore) {
        }
    }
}
