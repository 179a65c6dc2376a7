/*
 * Shows a draggable stopwatch overlay above other apps and mirrors stopwatch state that it is
 * given. onStartCommand copies the state, elapsed time and lap count from the intent extras and
 * reads the window and clock sizes. showWindow then inflates the layout, adds it through
 * WindowManager and wires its buttons. After that, each SessionData event from EventBus replaces
 * the state, time and laps fields and redraws the labels, buttons and blink cycle. Start, pause,
 * reset and lap taps send action intents to StopwatchService.
 */
package com.dalsavex.timerapp.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.FloatingHiddenEvent;
import app.model.SessionData;
import app.model.ads.TimeRange;
import app.service.BackgroundService;
import app.service.StopwatchDragListener;
import app.service.StopwatchPositionListener;
import app.common.AppUtils;
import app.common.ProgressViewFactory;
import app.prefs.PrefsStore;
import ui.dial.BaseProgressView;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields below are written by onStartCommand and onEvent and read by updateLabels, updateButtons
 * and blink, all on the main thread.
 */
public class FloatingStopwatchService extends BackgroundService implements View.OnClickListener {
    /**
     * Calls blink() again from blinkHandler; blink reposts it, so it keeps firing every 500 ms
     * while state stays 103.
     */
    public Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            blink();
        }
    };
    /**
     * Replaced whole by each SessionData event; only its size is used, through lapCount.
     */
    public ArrayList<TimeRange> laps = new ArrayList<>();
    public LinearLayout resetLayout;
    public LinearLayout lapLayout;
    public ImageView startStopImage;
    public WindowManager windowManager;
    public View floatingView;
    /**
     * Phase of the blink toggle; it is not reset when state leaves 103, so the next 103 period
     * starts in whatever phase the last one ended.
     */
    public boolean blinking;
    public boolean positioned;
    /**
     * Starts at 100, which updateLabels draws as zero and updateButtons draws with play and with
     * reset and lap hidden.
     */
    public int state = 100;
    public LinearLayout progressContainer;
    public long duration;
    public TextView lapsText;
    public int lapCount = 0;
    /**
     * Built with no Looper argument, so it posts to the thread that constructs the service, the
     * main thread.
     */
    public Handler blinkHandler = new Handler();
    public BaseProgressView progressView;
    public int windowWidth;

    public int windowHeight;
    public DisplayMetrics displayMetrics;
    public int clockWidth;
    public int clockHeight;

    /**
     * Rebuilds the overlay on every call; clockWidth, clockHeight, windowWidth and windowHeight
     * must be set first, as onStartCommand does.
     */
    public final void showWindow() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        // getRealMetrics fills in the full display size, including areas used by system bars.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        // An overlay from an earlier start command is removed before the new one replaces it.
        try
        {
            if(windowManager != null && floatingView != null)
            {
                windowManager.removeView(floatingView);
            }
        }
        catch(Exception e)
        {
            //ignore
        }

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        floatingView = inflater.inflate(R.layout.layout_floating_stopwatch, null);

        resetLayout = floatingView.findViewById(R.id.ll_reset);
        lapLayout = floatingView.findViewById(R.id.ll_lap);

        startStopImage = floatingView.findViewById(R.id.iv_start_stop);

        // The skin comes from preferences, with 2 when none is stored; the factory builds the dial
        // at the clock size with the service text sizes.
        int skinInt = PrefsStore.getIntPref("key_skin_type_stopwatch", 2);
        ProgressViewFactory factory = new ProgressViewFactory(this, false, clockWidth, clockHeight, (int) getResources().getDimension(R.dimen.service_text_progress), (int) getResources().getDimension(R.dimen.service_text_interval), (int) getResources().getDimension(R.dimen.service_text_gap), true, skinInt);


        progressContainer = floatingView.findViewById(R.id.ll_progress);
        lapsText= floatingView.findViewById(R.id.tv_laps);

        progressView = factory.createView();
        progressContainer.addView(progressView);


        final WindowManager.LayoutParams params;

        // From Android O on, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY;
        // older releases use TYPE_PHONE.
        int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE leaves key input with the app below, NOT_TOUCH_MODAL passes touches
        // outside the window to windows behind it, and TRANSLUCENT allows transparent pixels.
        params = new WindowManager.LayoutParams(windowWidth, windowHeight, layoutType, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        // One params instance is shared by this layout listener, addView and the drag listener.
        floatingView.getViewTreeObserver().addOnGlobalLayoutListener(new StopwatchPositionListener(this, params));

        windowManager.addView(floatingView, params);
        floatingView.findViewById(R.id.ll_reset).setOnClickListener(this);
        floatingView.findViewById(R.id.iv_start_stop).setOnClickListener(this);
        floatingView.findViewById(R.id.iv_close).setOnClickListener(this);
        floatingView.findViewById(R.id.iv_goto).setOnClickListener(this);
        floatingView.findViewById(R.id.ll_lap).setOnClickListener(this);

        // The listener sits on the root view, so it gets the touches that the clickable child
        // views do not consume.
        floatingView.setOnTouchListener(new StopwatchDragListener(this, params));


        updateButtons();
    }

    /**
     * MAIN_ORDERED delivers on the main thread and always queues the event, so the handler never
     * runs inline inside the poster's call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionData infoReport)
    {
        state = infoReport.state;
        duration = infoReport.elapsedMillis;
        laps = infoReport.laps;
        lapCount = laps.size();
        updateLabels();
        updateButtons();
        // Runs last so that in state 103 its toggled display replaces the time updateLabels just
        // drew.
        blink();

    }

    public final void updateLabels()
    {
        // The try swallows any exception here, such as progressView or lapsText still being null
        // when showWindow never ran.
        try
        {
            // State 100 always shows zero; any other state shows the elapsed duration, for example
            // 65000 ms passed through AppUtils.formatTime.
            if(100 == state)
            {
                progressView.setTime( 0, AppUtils.formatTime(0));
            }
            else
            {

                progressView.setTime( 1,AppUtils.formatTime(duration));
            }


            // For example, lapCount 3 gives "3 laps"; zero clears the text.
            if(lapCount >0)
            {
                lapsText.setText(lapCount + " laps");
            }
            else
            {
                lapsText.setText("");
            }
        }
        catch (Exception e)
        {
            //ignore
        }
    }

    // While paused, the time display is toggled every half second
    public final void blink() {
        // Cancelling first keeps at most one blinkTask pending; otherwise each event in state 103
        // would add another 500 ms loop.
        blinkHandler.removeCallbacks(blinkTask);

        // In any other state the cycle stops, because the callback was just removed and nothing
        // reposts it.
        if (103 == state) {
            // Alternates the first setTime argument between 1 and 0 every 500 ms, with the
            // same time text.
            if (blinking) {
                progressView.setTime( 1, AppUtils.formatTime(duration));
            } else {
                progressView.setTime( 0, AppUtils.formatTime(duration));

            }
            blinking = !blinking;
            blinkHandler.postDelayed(blinkTask, 500);
        }

    }

    public final void updateButtons() {

        // States 100 and 104 show play and hide reset and lap; INVISIBLE keeps their space, so the
        // layout does not shift.
        if (100 == state || 104 == state) {

            resetLayout.setVisibility(View.INVISIBLE);
            startStopImage.setImageResource(R.drawable.play);
            startStopImage.setBackground(getResources().getDrawable(R.drawable.button_start));

            lapLayout.setVisibility(View.INVISIBLE);
        } else {
            // State 103 offers reset and play but hides lap.
            if (103 == state) {
                resetLayout.setVisibility(View.VISIBLE);
                lapLayout.setVisibility(View.INVISIBLE);
                startStopImage.setImageResource(R.drawable.play);
                startStopImage.setBackground(getResources().getDrawable(R.drawable.button_start));
            } else {
                //STARTED
                startStopImage.setImageResource(R.drawable.pause);
                startStopImage.setBackground(getResources().getDrawable(R.drawable.button_stop));

                resetLayout.setVisibility(View.INVISIBLE);
                lapLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // State is set to 100 locally so the buttons change at once; the time label keeps its old
        // value until the next SessionData event.
        if (R.id.ll_reset == view.getId()) {
            Intent i = new Intent(LApplication.instance, StopwatchService.class);
            i.setAction("action_stopwatch_reset");
            LApplication.instance.startService(i);

            state = 100;
            updateButtons();

        } else {
            if (R.id.iv_start_stop == view.getId()) {
                // Only state 101 sends pause and moves to 103; every other state, such as 100, 103
                // or 104, sends start with show_notification and moves to 101.
                if (101 == state) {
                    state = 103;
                    Intent i = new Intent(LApplication.instance, StopwatchService.class);
                    i.setAction("action_stopwatch_pause");
                    LApplication.instance.startService(i);

                } else {
                    state = 101;
                    Intent i = new Intent(LApplication.instance, StopwatchService.class);
                    i.setAction("action_stopwatch_start");
                    i.putExtra("show_notification", true);
                    LApplication.instance.startService(i);


                }

                updateButtons();

            } else {

                if (R.id.iv_goto == view.getId()) {
                    // A Service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is needed to
                    // start an activity from it.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("is_from_notification", true);
                    intent.putExtra("fragment_index", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    scheduleToast();
                } else {

                    if (R.id.iv_close == view.getId()) {
                        // stopSelf leads to onDestroy, which removes the window.
                        stopSelf();
                    } else {
                        if(R.id.ll_lap == view.getId())
                        {
                            // Nothing changes locally; lapCount changes when the next SessionData
                            // event arrives.
                            Intent i = new Intent(LApplication.instance, StopwatchService.class);
                            i.setAction("action_stopwatch_lap");
                            LApplication.instance.startService(i);
                        }
                    }
                }
            }


        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops blinkTask so it does not redraw progressView after the service is destroyed.
        blinkHandler.removeCallbacks(blinkTask);
        // Unregistered first, so a service that never showed its window is not left subscribed.
        EventBus.getDefault().unregister(this);
        // All three steps share one try, so if removeView throws, the FloatingHiddenEvent post and
        // the callback removal are skipped.
        try
        {
            windowManager.removeView(floatingView);
            EventBus.getDefault().post(new FloatingHiddenEvent());
            handler.removeCallbacks(toastRunnable);

        }
        catch (Exception e)
        {
            //ignore
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per instance here and paired with onDestroy; onStartCommand can run many
        // times, and EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try
        {
            // Missing extras throw here, and the catch then skips the whole block, so that command
            // shows no window.
            state = intent.getExtras().getInt("current_state");
            duration = intent.getExtras().getLong("current_duration");
            lapCount = intent.getExtras().getInt("laps_list");
            // These sizes must be set before showWindow, which passes them to LayoutParams and
            // ProgressViewFactory.
            windowWidth = (int) getResources().getDimension(R.dimen.floating_window_width);
            windowHeight = (int) getResources().getDimension(R.dimen.floating_window_height);
            clockWidth = (int) getResources().getDimension(R.dimen.floating_clock_width);
            clockHeight = (int) getResources().getDimension(R.dimen.floating_clock_height);
            showWindow();


            // Runs after showWindow because it needs the progressView and lapsText from the new
            // layout.
            updateLabels();
            blink();
        }
        catch (Exception e)
        {
            //ignore
        }


        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // explicit start.
        return START_NOT_STICKY;
    }
}
