/*
 * Stopwatch screen that mirrors and drives a StopwatchService: button clicks send action intents
 * to the service, and the service's reported state, elapsed time and laps come back as SessionData
 * events that update the dial, lap list and buttons. The int state field (reset, running or
 * paused) selects what every click and refresh does. Views are bound in onCreateView and the lap
 * adapter is created in onActivityCreated, so onStart and the event handlers assume both have run.
 * A paused stopwatch blinks its dial through a self-reposting Runnable on the handler. The screen
 * can also hand off to a floating stopwatch service, and it loads or hides a banner ad.
 */
package app.settings.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.StopwatchSkinEvent;
import app.model.AdSettingsChangedEvent;
import app.model.FloatingHiddenEvent;
import app.model.FlagHolder;
import app.model.IndexedFlag;
import app.model.SessionData;
import app.model.TimestampedCount;
import app.model.ads.TimeRange;
import app.main.adapters.LapAdapter;
import app.common.AppUtils;
import app.common.ProgressViewFactory;
import app.prefs.PrefsStore;
import app.util.AppHelper;
import ui.animation.AnimationSet;
import ui.animation.AnimatorBuilder;
import ui.dial.BaseProgressView;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.dalsavex.timerapp.service.FloatingStopwatchService;
import com.dalsavex.timerapp.service.StopwatchService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StopwatchFragment extends SettingsFragment implements View.OnClickListener {

    /**
     * State codes and the notification request code share one numeric range, so each value must
     * stay distinct; REQUEST_POST_NOTIFICATION is matched against IndexedFlag.position, not
     * against state.
     */
    private static final int STATE_RESET = 100;
    private static final int STATE_RUNNING = 101;
    private static final int REQUEST_POST_NOTIFICATION = 102;
    private static final int STATE_PAUSED = 103;

    private static final String ACTION_STOPWATCH_START = "action_stopwatch_start";
    private static final String ACTION_STOPWATCH_PAUSE = "action_stopwatch_pause";
    private static final String ACTION_STOPWATCH_RESET = "action_stopwatch_reset";
    private static final String ACTION_STOPWATCH_LAP = "action_stopwatch_lap";
    private static final String ACTION_FETCH_VALUES = "action_fetch_values";

    private static final String EXTRA_CURRENT_STATE = "current_state";
    private static final String EXTRA_CURRENT_DURATION = "current_duration";
    private static final String EXTRA_LAPS_LIST = "laps_list";

    public LinearLayout progressContainer, resetButton, lapOrShareButton, adHolder, floatingButton;
    public RecyclerView lapsList;
    public Button startPauseButton;
    public TextView lapOrShareLabel;
    public AppCompatImageView lapOrShareIcon;

    public Handler handler = new Handler();
    /**
     * True while the dial container is enlarged to 1.25 scale; updateProgress and resetScale read
     * it so the grow and shrink animations each run once per change.
     */
    public boolean progressScaled;
    public Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            blink();
        }
    };
    /**
     * Alternates on each blink tick so the first argument passed to clockView.setTime flips
     * between 0 and 1.
     */
    public boolean blinkOn;
    public BaseProgressView clockView;
    public LapAdapter lapAdapter;

    /**
     * Holds one of STATE_RESET, STATE_RUNNING or STATE_PAUSED.
     */
    public int state = STATE_RESET;
    public long elapsedTime;
    public ArrayList<TimeRange> laps = new ArrayList<>();

    @Override
    public void onClick(View view) {
        if (R.id.btn_start_pause == view.getId()) {
            // Start and resume do not contact the service here; they wait for an IndexedFlag event
            // carrying REQUEST_POST_NOTIFICATION, handled in onEvent(IndexedFlag).
            if(STATE_RUNNING != state) {
                LApplication.checkNotificationPermission(getActivity(), REQUEST_POST_NOTIFICATION);
                return;
            }
            // The state is set before the service replies, so updateControls at the end of this
            // method redraws the buttons at once.
            state = STATE_PAUSED;
            Intent intent = new Intent(LApplication.instance, StopwatchService.class);
            intent.setAction(ACTION_STOPWATCH_PAUSE);
            LApplication.instance.startService(intent);
        } else if (R.id.ll_reset == view.getId()) {
            state = STATE_RESET;
            Intent intent = new Intent(LApplication.instance, StopwatchService.class);
            intent.setAction(ACTION_STOPWATCH_RESET);
            LApplication.instance.startService(intent);
        } else if (R.id.ll_lap_or_share == view.getId()) {
            if(STATE_RUNNING == state) {
                Intent intent = new Intent(LApplication.instance, StopwatchService.class);
                intent.setAction(ACTION_STOPWATCH_LAP);
                LApplication.instance.startService(intent);
                return;
            }
            // Not running means paused here, because updateControls hides this button in the reset
            // state, so the button acts as Share. Any exception from building or launching the
            // chooser is caught and dropped.
            try {
                EventBus.getDefault().post(new TimestampedCount(elapsedTime, laps.size()));
                startActivity(Intent.createChooser(AppUtils.buildShareIntent(elapsedTime, laps),
                        getString(R.string.share)));
            } catch (Exception e) {
            }
            return;
        } else {
            if (R.id.ll_floating == view.getId()) {
                requestOverlayPermission(false);
            }
            return;
        }
        // Only the pause and reset branches reach this call; every other branch returns first.
        updateControls();
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stopwatch,container, false);

        progressContainer = view.findViewById(R.id.ll_progress);
        lapsList = view.findViewById(R.id.rv_laps);
        startPauseButton = view.findViewById(R.id.btn_start_pause);
        resetButton = view.findViewById(R.id.ll_reset);
        lapOrShareButton = view.findViewById(R.id.ll_lap_or_share);
        lapOrShareIcon = view.findViewById(R.id.iv_lap_or_share);
        lapOrShareLabel = view.findViewById(R.id.tv_lap_or_share);
        adHolder = view.findViewById(R.id.ll_ad_holder);
        floatingButton = view.findViewById(R.id.ll_floating);

        startPauseButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        lapOrShareButton.setOnClickListener(this);
        floatingButton.setOnClickListener(this);

        // Runs before lapAdapter exists, since the adapter is created later in onActivityCreated.
        rebuildClockView();

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(IndexedFlag flag){
        // Only the notification request is handled. The stopwatch starts whether or not the flag
        // is enabled; a refusal just adds a message when Android says a rationale should be shown.
        if(REQUEST_POST_NOTIFICATION == flag.position){
            if(!flag.enabled){
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    AppHelper.showMessage(getActivity(), R.string.please_allow_notification_permission);
                }
            }
            state = STATE_RUNNING;
            Intent intent = new Intent(LApplication.instance, StopwatchService.class);
            intent.setAction(ACTION_STOPWATCH_START);
            LApplication.instance.startService(intent);
            updateControls();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // If the service is alive, a fetch action is sent and the current state is kept until a
        // SessionData event replaces it; otherwise everything is reset locally to zero time and no
        // laps.
        if(AppUtils.isServiceRunning(StopwatchService.class)){
            Intent intent = new Intent(LApplication.instance, StopwatchService.class);
            intent.setAction(ACTION_FETCH_VALUES);
            LApplication.instance.startService(intent);
        } else {
            state = STATE_RESET;
            elapsedTime = 0;
            lapAdapter.laps.clear();
            lapAdapter.notifyDataSetChanged();
            updateProgress();
            refreshLapList();
            updateControls();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The paused blink stops with the screen; the fetch reply in onStart starts it again.
        handler.removeCallbacks(blinkRunnable);
    }

    /**
     * Sets the dial's time and grows the dial at most once. Example: starting with no laps scales
     * it from 1 to 1.25 over 350 ms and sets progressScaled; after laps exist the item count is
     * above 0, so it stays at normal size.
     */
    public final void updateProgress() {
        if(STATE_RESET == state){
            resetScale();
            clockView.setTime(0, AppUtils.formatTime(0));
        } else {
            if(!progressScaled){
                if(lapAdapter.getItemCount() <=0 ){
                    // Animate one time
                    AnimatorBuilder progAnim = AnimationSet.create(progressContainer);
                    progAnim.addProperty("scaleX", 1,1.25f);
                    progAnim.addProperty("scaleY", 1,1.25f);
                    progAnim.parent.duration = 350L;
                    progAnim.start();

                    progressScaled = true;
                }
            }
            // The first argument is 1 here and 0 in the reset branch; blink alternates it while
            // paused.
            clockView.setTime(1, AppUtils.formatTime(elapsedTime));
        }
    }

    /**
     * Returns the dial to scale 1 only if it was enlarged, so repeated calls do not replay the
     * animation.
     */
    public final void resetScale() {
        if(!progressScaled){
            return;
        }
        AnimatorBuilder progAnim = AnimationSet.create(progressContainer);
        progAnim.addProperty("scaleX", 1);
        progAnim.addProperty("scaleY", 1);
        progAnim.parent.duration = 350L;
        progAnim.start();

        progressScaled = false;
    }

    /**
     * Both the ad id and the ad type are read from remote config under fixed keys.
     */
    public void loadBannerAd(){
        addAdView(adHolder, createAdConfig(remoteConfigManager.remoteConfig.getString("ad_id_banner_stopwatch_2"),
                remoteConfigManager.remoteConfig.getString("ad_type_banner_stopwatch")));
    }

    /**
     * The adapter is refreshed only when the lap count differs from its item count, so lap edits
     * that keep the count are not redrawn. Example: laps has 3 entries and the adapter has 2, so
     * all 3 are copied in, the list scrolls to the newest-first top position 0, and the dial
     * shrinks back to normal size.
     */
    public final void refreshLapList() {
        if(laps.isEmpty()){
            lapAdapter.laps.clear();
            lapAdapter.notifyDataSetChanged();
            lapsList.setVisibility(View.GONE);
        } else {
            if(laps.size() != lapAdapter.getItemCount()){
                lapsList.setVisibility(View.VISIBLE);
                lapAdapter.laps.clear();
                lapAdapter.laps.addAll(laps);
                lapAdapter.notifyDataSetChanged();
                lapsList.scrollToPosition(0);

                resetScale();
            }
        }
    }

    // Invocation from FlagHolder.
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagHolder flag) {
        // The parent handles the event first; a banner is loaded only when the flag is enabled.
        super.onEvent(flag);
        if(!flag.enabled){
            return;
        }
        loadBannerAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionData data) {
        this.state = data.state;
        this.elapsedTime = data.elapsedMillis;
        // The laps field now refers to the event's list, and lapAdapter copies from it in
        // refreshLapList.
        this.laps = data.laps;
        updateProgress();
        refreshLapList();
        updateControls();
        // Starts the paused blink again after the service reports its values, or stops it if the
        // state is no longer paused.
        blink();
    }

    @Override
    public void onPermissionGranted() {
        // The floating button is hidden even when the floating service is already running, in
        // which case the activity stays open.
        floatingButton.setVisibility(View.GONE);
        if(!AppUtils.isServiceRunning(FloatingStopwatchService.class)){
            Intent intent = new Intent(getContext(), FloatingStopwatchService.class);
            intent.putExtra(EXTRA_CURRENT_STATE, state);
            intent.putExtra(EXTRA_CURRENT_DURATION, elapsedTime);
            // Only the lap count is sent under this extra, not the laps themselves.
            intent.putExtra(EXTRA_LAPS_LIST, laps.size());
            getContext().startService(intent);

            // The activity is sent to the back and finished so that only the floating stopwatch
            // stays on screen.
            getActivity().moveTaskToBack(true);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lapAdapter = new LapAdapter();
        lapsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        lapsList.setAdapter(lapAdapter);

        loadBannerAd();
    }


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FloatingHiddenEvent event) {
        // Guarded because this event can arrive before onCreateView has bound the button.
        if(null != floatingButton){
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(AdSettingsChangedEvent event) {
        if(AppUtils.shouldShowAds(remoteConfigManager)){
            // Load ad.
            loadBannerAd();
        } else {
            adHolder.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(StopwatchSkinEvent event) {
        rebuildClockView();
    }

    /**
     * Swaps in a new dial built from the saved skin preference (2 when unset). The new view gets
     * no time here; the next updateProgress or blink sets it. Any exception is swallowed.
     */
    public void rebuildClockView() {
        try {
            if (clockView != null) {
                progressContainer.removeView(clockView);
            }
            clockView = new ProgressViewFactory(getContext(),
                    false,
                    PrefsStore.getIntPref("key_skin_type_stopwatch", 2))
                    .createView();
            progressContainer.addView(clockView);
        } catch (Exception e){
        }
    }

    public final void blink() {
        // Pending ticks are removed first so repeated calls never run two blink loops at once.
        // Leaving the paused state ends the loop, because nothing is posted again.
        handler.removeCallbacks(blinkRunnable);
        if(STATE_PAUSED == state){
            clockView.setTime(blinkOn ? 1: 0, AppUtils.formatTime(elapsedTime));
            blinkOn = !blinkOn;
            // Each 500 ms tick flips blinkOn; starting with false, the dial gets 0, then 1, then
            // 0.
            handler.postDelayed(blinkRunnable, 500L);
        }
    }

    /**
     * Running shows Pause and Lap with no Reset; paused shows Resume, Reset and Share; reset shows
     * only Start.
     */
    public final void updateControls() {
        if(STATE_RUNNING == state){
            // Running
            startPauseButton.setBackground(AppUtils.getDrawable(R.drawable.button_stop));
            startPauseButton.setText(getString(R.string.pause));
            resetButton.setVisibility(View.GONE);
            lapOrShareButton.setVisibility(View.VISIBLE);
            lapOrShareLabel.setText(getString(R.string.lap));
            lapOrShareIcon.setImageResource(R.drawable.flag_outline);
        } else {
            startPauseButton.setBackground(AppUtils.getDrawable(R.drawable.button_start));
            if(STATE_PAUSED == state){
                startPauseButton.setText(getString(R.string.resume));
                resetButton.setVisibility(View.VISIBLE);
                lapOrShareButton.setVisibility(View.VISIBLE);
                lapOrShareLabel.setText(getString(R.string.share));
                lapOrShareIcon.setImageResource(R.drawable.share_arrow);
            } else {
                startPauseButton.setText(getString(R.string.start));
                resetButton.setVisibility(View.GONE);
                lapOrShareButton.setVisibility(View.GONE);
            }
        }

        // The floating button is shown only while the floating service is not running.
        if(AppUtils.isServiceRunning(FloatingStopwatchService.class)){
            floatingButton.setVisibility(View.GONE);
        } else {
            floatingButton.setVisibility(View.VISIBLE);
        }
    }
}
