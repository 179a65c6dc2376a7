/*
 * Shows a draggable interval timer overlay above other apps and mirrors timer state that it is
 * given. onStartCommand copies the state, interval count, interval and gap lengths, remaining time
 * and current interval from the extras, then showWindow rebuilds the window and draws it from
 * those fields. StatsRecord events from EventBus replace the same fields and redraw the dial,
 * buttons and blink cycle, and a TimerResetEvent closes the overlay. Start, pause and reset taps
 * send action intents to TimerService; apart from reset, the overlay's state changes only when an
 * event arrives.
 */
package com.dalsavex.timerapp.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.FloatingStateEvent;
import app.model.StatsRecord;
import app.model.TimerResetEvent;
import app.service.BackgroundService;
import app.service.TimerDragListener;
import app.service.TimerPositionListener;
import app.common.AppUtils;
import app.common.ProgressViewFactory;
import app.prefs.PrefsStore;
import ui.dial.BaseProgressView;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields below are written by onStartCommand and onEvent and read by updateInfo, updateButtons,
 * blink and onClick, all on the main thread.
 */
public class FloatingTimerService extends BackgroundService implements View.OnClickListener {
    public Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
           blink();
        }
    };

    public LinearLayout resetLayout;
    public ImageView startStopImage;
    public WindowManager windowManager;
    public View floatingView;
    public boolean blinking = false;
    public boolean positioned;
    public int state = 100;
    public LinearLayout progressContainer;
    public Handler blinkHandler = new Handler();
    public BaseProgressView progressView;
    /**
     * Defaults are 1 interval and 0 ms; while intervalMillis stays 0, the start/stop button does
     * nothing.
     */
    public int totalIntervals = 1;
    /**
     * pendingDuration is the time drawn on the dial, in milliseconds, taken from remainingMillis
     * or the current_duration_pending extra.
     */
    public long intervalMillis = 0, gapMillis = 0, pendingDuration;
    public int windowWidth;

    public int windowHeight;
    public DisplayMetrics displayMetrics;
    public int clockWidth, clockHeight, currentInterval;

    /**
     * Rebuilds the overlay on every call; the size fields must be set first, and it ends by
     * drawing the buttons, dial text and blink state from the current fields.
     */
    private void showWindow() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        // An overlay from an earlier start command is removed before the new one replaces it.
        try
        {
            if(windowManager != null && floatingView != null)
                windowManager.removeView(floatingView);
        }
        catch(Exception e)
        {
            //ignore
        }

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        floatingView = inflater.inflate(R.layout.layout_floating_timer, null);
        resetLayout = floatingView.findViewById(R.id.ll_reset);

        startStopImage = floatingView.findViewById(R.id.iv_start_stop);

        // The skin comes from preferences, with 1 when none is stored.
        int skinInt = PrefsStore.getIntPref("key_skin_type_timer", 1);

        ProgressViewFactory factory = new ProgressViewFactory(this, false, clockWidth, clockHeight, (int) getResources().getDimension(R.dimen.service_text_progress), (int) getResources().getDimension(R.dimen.service_text_interval), (int) getResources().getDimension(R.dimen.service_text_gap), true, skinInt);


        progressContainer = floatingView.findViewById(R.id.ll_progress);

        progressView = factory.createView();
        progressContainer.addView(progressView);

        // Window params
        final WindowManager.LayoutParams params;
        // From Android O on, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY;
        // older releases use TYPE_PHONE.
        int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // This constructor also takes a starting x and y of 100 pixels each; NOT_FOCUSABLE leaves
        // key input with the app below, and NOT_TOUCH_MODAL passes outside touches to windows
        // behind.
        params = new WindowManager.LayoutParams(
                windowWidth, windowHeight,
                100, 100,
                layoutType,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);


        // One params instance is shared by this layout listener, addView and the drag listener.
        floatingView.getViewTreeObserver().addOnGlobalLayoutListener(new TimerPositionListener(this, params));

        windowManager.addView(floatingView, params);
        floatingView.findViewById(R.id.ll_reset).setOnClickListener(this);
        floatingView.findViewById(R.id.iv_start_stop).setOnClickListener(this);
        floatingView.findViewById(R.id.iv_close).setOnClickListener(this);
        floatingView.findViewById(R.id.iv_goto).setOnClickListener(this);

        floatingView.setOnTouchListener(new TimerDragListener(this, params));
        // Drawn after addView, so the new views show the fields read in onStartCommand.
        updateButtons();
        updateInfo();
        blink();

    }

    /**
     * MAIN_ORDERED delivers on the main thread and always queues the event rather than running it
     * inside the poster's call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(StatsRecord reportContent)
    {
        state = reportContent.state;
        currentInterval = reportContent.currentInterval;
        totalIntervals = reportContent.totalIntervals;
        pendingDuration = reportContent.remainingMillis;
        intervalMillis = reportContent.intervalDuration;
        gapMillis = reportContent.gapDuration;

        // updateInfo sets the max again, to gapMillis in states 102 and 105; in states 100 and 104
        // this interval max stays.
        progressView.setMax(intervalMillis);

        updateInfo();
        updateButtons();
        blink();

    }

    public final void updateInfo()
    {
        // State 100 leaves the dial untouched, and so does any state not matched below.
        if(100 != state)
        {
            if(104 == state)
            {
                // State 104 shows zero and the complete text.
                progressView.setTime( 0,AppUtils.formatTimeRoundedUp(0L));
                progressView.setIntervalInfo(getString(R.string.complete));

            }
            else
            {

                // Example: interval 2 of 5 with 45000 ms left sets the max to intervalMillis and
                // the dial value to 45000, and the info reads the interval string, then " : 2/5".
                if(101 == state || 103 == state)
                {
                    progressView.setGapInfo("");
                    progressView.setMax(intervalMillis);
                    progressView.setTime( pendingDuration,AppUtils.formatTimeRoundedUp(pendingDuration));
                    progressView.setIntervalInfo(getString(R.string.interval) + " : " + currentInterval + "/" + totalIntervals);
                }
                else
                {
                    if(102 == state || 105 == state)
                    {
                        // Gap states use gapMillis as the max, so the dial measures the remaining
                        // gap, not the interval.
                        progressView.setGapInfo(getString(R.string.gap_running));
                        progressView.setMax(gapMillis);
                        progressView.setTime( pendingDuration,AppUtils.formatTimeRoundedUp(pendingDuration));
                        progressView.setIntervalInfo(getString(R.string.interval) + " : " + currentInterval + "/" + totalIntervals);
                    }
                }


            }
        }
    }

    // While paused, the time display is toggled every half second
    public final void blink() {
        // Cancelling first keeps at most one blinkTask pending, so repeated events do not speed up
        // the toggle.
        blinkHandler.removeCallbacks(blinkTask);

        // Example with pendingDuration 30000: setTime(30000, ...), then 500 ms later setTime(0,
        // ...), with the same text each time; it starts with the full value because blinking
        // begins false.
        if (103 == state || 105 == state) {
            if (blinking) {
                progressView.setTime( 0, AppUtils.formatTime(pendingDuration));
            } else {
                progressView.setTime( pendingDuration, AppUtils.formatTime(pendingDuration));

            }
            blinking = !blinking;
            blinkHandler.postDelayed(blinkTask, 500);
        }

    }

    public final void updateButtons() {

        // States 100 and 104 show play; the reset layout ends INVISIBLE, which keeps its space.
        if (100 == state || 104 == state) {

            resetLayout.setVisibility(View.GONE);
            startStopImage.setImageResource(R.drawable.play);
            startStopImage.setBackground(getResources().getDrawable(R.drawable.button_start));
            resetLayout.setVisibility(View.INVISIBLE);
        } else {
            // States 103 and 105 offer reset and play.
            if (103 == state || 105 == state) {
                resetLayout.setVisibility(View.VISIBLE);

                startStopImage.setImageResource(R.drawable.play);
                startStopImage.setBackground(getResources().getDrawable(R.drawable.button_start));

            } else {
                //STARTED
                startStopImage.setImageResource(R.drawable.pause);
                startStopImage.setBackground(getResources().getDrawable(R.drawable.button_stop));

                resetLayout.setVisibility(View.INVISIBLE);

            }
        }
    }

    @Override
    public void onClick(View view) {
        // State is set to 100 locally so the buttons change at once; nothing here redraws the
        // dial.
        if (R.id.ll_reset == view.getId()) {
            Intent i = new Intent(LApplication.instance, TimerService.class);
            i.setAction("action_timer_reset");
            LApplication.instance.startService(i);

            state = 100;
            updateButtons();

        } else {
            if (R.id.iv_start_stop == view.getId()) {
                // A tap does nothing while intervalMillis is 0.
                if(0L != intervalMillis)
                {
                    // Any state other than 101 and 102, such as 100, 103, 104 or 105, sends start
                    // with the interval length, count and gap and is_init_values set; 101 and 102
                    // send pause.
                    if(101 != state && 102 != state)
                    {

                        Intent i = new Intent(LApplication.instance, TimerService.class);
                        i.putExtra("interval_duration", intervalMillis);
                        i.putExtra("interval_count", totalIntervals);
                        i.putExtra("gap_duration", gapMillis);

                        i.putExtra("is_init_values", true);

                        i.putExtra("show_notification", true);

                        i.setAction("action_timer_start");
                        LApplication.instance.startService(i);
                        // State is not changed here, so this redraws the same buttons; they switch
                        // when the next StatsRecord arrives.
                        updateButtons();
                    }
                    else
                    {
                        Intent i = new Intent(LApplication.instance, TimerService.class);
                        i.setAction("action_timer_pause");
                        LApplication.instance.startService(i);
                        updateButtons();
                    }
                }

            } else {

                if (R.id.iv_goto == view.getId()) {
                    // A Service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is needed to
                    // start an activity from it.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("fragment_index", 0);
                    intent.putExtra("is_from_notification", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    scheduleToast();
                } else {

                    if (R.id.iv_close == view.getId()) {
                        // stopSelf leads to onDestroy, which removes the window and unregisters
                        // from EventBus.
                        stopSelf();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(TimerResetEvent event)
    {
         // Any TimerResetEvent closes the overlay, whether or not the reset came from this window.
         stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        blinkHandler.removeCallbacks(blinkTask);
        // All four steps share one try, so if removeView throws, the unregister, the
        // FloatingStateEvent post and the callback removal are skipped.
        try
        {
            windowManager.removeView(floatingView);
            EventBus.getDefault().unregister(this);

            EventBus.getDefault().post(new FloatingStateEvent());
            handler.removeCallbacks(toastRunnable);
        }
        catch (Exception e)
        {
            //ignore
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per instance and paired with onDestroy; EventBus rejects a second
        // register of the same subscriber, and onStartCommand can run many times.
        EventBus.getDefault().register(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {


            // Missing extras throw here; the catch skips the rest of the block, leaving later
            // fields, sizes included, at their earlier values (zero on the first start).
            state = intent.getExtras().getInt("current_state");


            totalIntervals = intent.getExtras().getInt("total_interval_count");
            intervalMillis = intent.getExtras().getLong("total_interval_millis");
            gapMillis = intent.getExtras().getLong("total_gap_millis");
            pendingDuration = intent.getExtras().getLong("current_duration_pending");

            currentInterval = intent.getExtras().getInt("current_interval_count");

            windowWidth = (int) getResources().getDimension(R.dimen.floating_window_width);
            windowHeight = (int) getResources().getDimension(R.dimen.floating_window_height);
            clockWidth = (int) getResources().getDimension(R.dimen.floating_clock_width);
            clockHeight = (int) getResources().getDimension(R.dimen.floating_clock_height);
        }
        catch(Exception e)
        {
            //ignore
        }
        // Runs even when reading the extras failed, since it is outside the try.
        showWindow();

        return START_NOT_STICKY;
    }

}
