/*
 * Drives an interval countdown screen where the user sets an interval length, an interval count
 * and a gap between intervals, and sends start, pause and reset as intent actions to TimerService.
 * The service answers through EventBus StatsRecord events. Their fields overwrite this fragment's
 * state, which then drives updateIntervalInfo, updateButtons and toggleBlink. onStart either asks
 * a running service for its values or loads them from the active preset, so the screen is filled
 * before any reply arrives. Starting first passes a notification-permission check whose answer
 * returns as an IndexedFlag event. The settings rows are collapsed with an animation while the
 * timer is active and expanded again when it is idle or complete.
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

import app.util.AppHelper;

import app.common.AppUtils;
import app.common.ProgressViewFactory;
import app.db.TablePreset;
import app.model.AdSettingsChangedEvent;
import app.model.FlagHolder;
import app.model.FloatingStateEvent;
import app.model.IndexedFlag;
import app.model.MarkerRecord;
import app.model.StatsRecord;
import app.prefs.PrefsStore;
import ui.animation.AnimationSet;
import ui.animation.AnimatorBuilder;
import ui.dial.BaseProgressView;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.dalsavex.timerapp.service.FloatingTimerService;
import com.dalsavex.timerapp.service.TimerService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimerFragment extends SettingsFragment implements SettingsFragment.PickerListener, View.OnClickListener {
    public LinearLayout progressLayout, settingsLayout, presetLayout, intervalLayout, intervalCountLayout, intervalGapLayout, resetLayout, adHolder, floatingLayout;
    public BaseProgressView progressView;
    public TextView presetText, intervalText, intervalCountText, intervalGapText;
    public Button startPauseButton;
    /**
     * settingsHeight is captured by hideSettings and reused by showSettings to undo the same
     * upward shift of the dial; currentInterval is the interval number last reported by the
     * service.
     */
    public int settingsHeight, currentInterval;
    public boolean settingsHidden;
    /**
     * Remaining milliseconds of the current interval or gap as reported by the service; loadValues
     * sets it to the full interval length.
     */
    public long pendingDuration;
    public boolean blinkVisible = false;
    public Handler blinkHandler = new Handler();
    /**
     * Re-enters toggleBlink, which posts this runnable again only while the state is paused, so
     * the loop ends by itself once the state changes.
     */
    public Runnable blinkRunnable = () -> { toggleBlink(); };

    /**
     * State code read by every view update: 100 idle, 101 and 102 are paused by the start button,
     * 103 and 105 show Resume and blink, 104 shows Complete.
     */
    public int stateValue = 100;
    public String presetName = "";
    /**
     * A count of 1 dims the gap row and forces the gap to 0, both in refreshViews and onCountSet.
     */
    public int totalInterval = 1;
    public long totalIntervalMillis = 0, gapMillis = 0;


    /**
     * Ad unit id and type come from remote config. Called from onActivityCreated, and again when
     * ad settings change or an enabled FlagHolder arrives.
     */
    public void loadBannerAd() {
        String adId = remoteConfigManager.remoteConfig.getString("ad_id_banner_timer_2");
        String adType = remoteConfigManager.remoteConfig.getString("ad_type_banner_timer");
        addAdView(adHolder, createAdConfig(adId, adType));
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FloatingStateEvent event) {
        updateFloatingButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(final StatsRecord status) {
        stateValue = status.state;
        currentInterval = status.currentInterval;
        totalInterval = status.totalIntervals;
        pendingDuration = status.remainingMillis;
        totalIntervalMillis = status.intervalDuration;
        gapMillis = status.gapDuration;
        // Set for the interval length here; the gap states then replace it with gapMillis inside
        // updateIntervalInfo.
        progressView.setMax(totalIntervalMillis);
        // Only the reply to the fetch sent from onStart has this action. It refreshes the settings
        // texts and collapses the settings, because the service is already running.
        if (status.action.equals("action_fetch_values")) {
            refreshViews();
            if (!settingsHidden) hideSettings();
        }
        updateIntervalInfo();
        updateButtons();
        // Called on every status so that a pause starts the blink loop and a resume or reset
        // cancels it.
        toggleBlink();
    }

    public static void onBlinkTick(TimerFragment timerFragment) {
        timerFragment.toggleBlink();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(AdSettingsChangedEvent event) {
        // Shows the banner when ads are allowed, otherwise removes the holder from the layout.
        if (AppUtils.shouldShowAds(remoteConfigManager)) loadBannerAd();
        else adHolder.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(IndexedFlag event) {
        // 101 is the code that onClick passes to checkNotificationPermission, so this event is the
        // answer to a start request. The timer starts whether or not permission was granted. On a
        // denial for which the system wants a rationale, a message asks the user to allow
        // notifications.
        if (101 == event.position) {
            if (!event.enabled) {
                final boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                if (showRationale)
                    AppHelper.showMessage(getActivity(), R.string.please_allow_notification_permission);
            }
            Intent intent = new Intent(LApplication.instance, TimerService.class);
            intent.putExtra("interval_duration", totalIntervalMillis);
            intent.putExtra("interval_count", totalInterval);
            intent.putExtra("gap_duration", gapMillis);
            // The current settings go with the start action, so the service begins from what this
            // screen shows.
            intent.putExtra("is_init_values", true);
            intent.setAction("action_timer_start");
            LApplication.instance.startService(intent);
            // stateValue is not changed here; the button and progress texts switch to the running
            // state when the service's next StatsRecord arrives.
            updateButtons();
            if (!settingsHidden) hideSettings();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(MarkerRecord event) {
        // Rebuilding rereads the skin preference, so the dial is replaced with the configured
        // style.
        rebuildProgressView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_timer, container, false);
        progressLayout = view.findViewById(R.id.ll_progress);
        settingsLayout = view.findViewById(R.id.ll_timer_setting);
        presetLayout = view.findViewById(R.id.ll_preset);
        presetText = view.findViewById(R.id.tv_preset);
        intervalLayout = view.findViewById(R.id.ll_interval);
        intervalText = view.findViewById(R.id.tv_interval);
        intervalCountLayout = view.findViewById(R.id.ll_interval_count);
        intervalCountText = view.findViewById(R.id.tv_interval_count);
        intervalGapLayout = view.findViewById(R.id.ll_interval_gap);
        intervalGapText = view.findViewById(R.id.tv_interval_gap);
        resetLayout = view.findViewById(R.id.ll_reset);
        startPauseButton = view.findViewById(R.id.btn_start_pause);
        adHolder = view.findViewById(R.id.ll_ad_holder);
        floatingLayout = view.findViewById(R.id.ll_floating);

        presetLayout.setOnClickListener(this);
        intervalLayout.setOnClickListener(this);
        intervalCountLayout.setOnClickListener(this);
        intervalGapLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        startPauseButton.setOnClickListener(this);
        floatingLayout.setOnClickListener(this);
        // The dial must exist before onStart, because loadValues and updateIntervalInfo call
        // progressView directly.
        rebuildProgressView();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (R.id.ll_preset == v.getId()) {
            // Every settings row ignores clicks while collapsed, so values cannot change during a
            // run.
            if (!settingsHidden) showPresetsDialog();
        } else if (R.id.ll_interval == v.getId()) {
            if (!settingsHidden) showTimePickerDialog(this, 1, totalIntervalMillis);
        } else if (R.id.ll_interval_count == v.getId()) {
            if (!settingsHidden) showCountPickerDialog(this, totalInterval);
        } else if (R.id.ll_interval_gap == v.getId()) {
            if (!settingsHidden) {
                // A gap only exists between intervals, so the gap picker needs a count above 1;
                // otherwise a warning is shown.
                if (1 < totalInterval) showTimePickerDialog(this, 2, gapMillis);
                else AppHelper.showMessage(getActivity(), R.string.warning_total_intervals);
            }
        } else if (R.id.btn_start_pause == v.getId()) {
            boolean allSet = true;
            // A zero-length interval blocks the button in every state, pause included.
            if (0 == totalIntervalMillis) {
                AppHelper.showMessage(getActivity(), R.string.select_valid_duration);
                allSet = false;
            }
            if (allSet) {
                // a running interval or gap gets paused, otherwise the timer is started
                if (101 == stateValue || 102 == stateValue) {
                    Intent intent = new Intent(LApplication.instance, TimerService.class);
                    intent.setAction("action_timer_pause");
                    LApplication.instance.startService(intent);
                    updateButtons();
                } else LApplication.checkNotificationPermission(getActivity(), 101);
            }
        } else if (R.id.ll_reset == v.getId()) {
            Intent intent = new Intent(LApplication.instance, TimerService.class);
            intent.setAction("action_timer_reset");
            LApplication.instance.startService(intent);
            // Set locally so the button turns back to Start and the reset row hides without
            // waiting for the service.
            stateValue = 100;
            updateButtons();
        } else if (R.id.ll_floating == v.getId()) {
            // When overlay permission is held or granted, onPermissionGranted starts the floating
            // timer.
            requestOverlayPermission(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A running service is asked for its values; the reply carries action_fetch_values, which
        // refreshes the texts and collapses the settings in onEvent(StatsRecord). Otherwise the
        // stored values are loaded and the screen starts idle.
        if (AppUtils.isServiceRunning(TimerService.class)) {
            Intent intent = new Intent(LApplication.instance, TimerService.class);
            intent.setAction("action_fetch_values");
            LApplication.instance.startService(intent);
        } else loadValues();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The paused blink stops with the screen; the fetch reply in onStart starts it again.
        blinkHandler.removeCallbacks(blinkRunnable);
    }

    public void rebuildProgressView() {
        try {
            // On the first call progressView is still null, so there is nothing to remove yet.
            if (null != progressLayout && null != progressView) progressLayout.removeView(progressView);
            // The skin type comes from the key_skin_type_timer preference, defaulting to 1; any
            // exception while building is printed and swallowed.
            final ProgressViewFactory viewFactory = new ProgressViewFactory(getContext(), true, PrefsStore.getIntPref("key_skin_type_timer", 1));
            progressView = viewFactory.createView();
            progressLayout.addView(progressView);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public final void hideSettings() {
        // The height is read before the settings shrink. For example, a 400 px settings block
        // makes the dial scale to 1.25 and move up 200 px over 350 ms.
        settingsHeight = settingsLayout.getHeight();
        final AnimatorBuilder setAnim = AnimationSet.create(settingsLayout);
        setAnim.addProperty("scaleX", 1f, 0f);
        setAnim.addProperty("scaleY", 1f, 0f);
        setAnim.parent.duration = 350;
        setAnim.start();
        final AnimatorBuilder progAnim = AnimationSet.create(progressLayout);
        progAnim.addProperty("scaleX", 1f, 1.25f);
        progAnim.addProperty("scaleY", 1f, 1.25f);
        progAnim.addProperty("translationY", 1f, -settingsHeight / 2f);
        progAnim.parent.duration = 350;
        progAnim.start();
        // Set at once rather than when the animation ends, so the settingsHidden guards used by
        // callers see the new value immediately.
        settingsHidden = true;
    }

    /**
     * Reverses hideSettings using the settingsHeight captured by the last hide.
     */
    public final void showSettings() {
        final AnimatorBuilder setAnim = AnimationSet.create(settingsLayout);
        setAnim.addProperty("scaleX", 0f, 1f);
        setAnim.addProperty("scaleY", 0f, 1f);
        setAnim.parent.duration = 350;
        setAnim.start();
        final AnimatorBuilder progAnim = AnimationSet.create(progressLayout);
        progAnim.addProperty("scaleX", 1.25f, 1f);
        progAnim.addProperty("scaleY", 1.25f, 1f);
        progAnim.addProperty("translationY", -settingsHeight / 2f, 1f);
        progAnim.parent.duration = 350;
        progAnim.start();
        settingsHidden = false;
    }

    public final void loadValues() {
        TablePreset activePreset = AppHelper.getActivePreset();
        presetName = activePreset.presetTitle;
        // The default preset keeps its values in preferences, which fall back to a 0 ms interval,
        // 1 interval and a 0 ms gap when unset. Other presets supply all three values from their
        // record.
        if (AppHelper.getActivePreset().isDefault) {
            totalIntervalMillis = PrefsStore.getLongPref("key_interval_millis", 0L);
            totalInterval = PrefsStore.getIntPref("key_interval_count", 1);
            gapMillis = PrefsStore.getLongPref("key_gap_millis", 0L);
        } else {
            totalIntervalMillis = activePreset.intervalDuration;
            totalInterval = activePreset.totalIntervals;
            gapMillis = activePreset.gapDuration;
        }
        // Loading always returns the screen to idle, with the full interval pending and interval
        // 0, and expands the settings if they were collapsed.
        stateValue = 100;
        pendingDuration = totalIntervalMillis;
        currentInterval = 0;
        updateIntervalInfo();
        refreshViews();
        updateButtons();
        if (settingsHidden) showSettings();
    }

    public final void refreshViews() {
        presetText.setText(presetName);
        intervalText.setText(AppUtils.formatTime(totalIntervalMillis));
        // The count is turned into text by string concatenation; passing the int itself to setText
        // would be read as a resource id.
        intervalCountText.setText("" + totalInterval);
        // With a single interval there is no gap, so the gap is forced to 0 and its row dimmed. Only
        // the default preset keeps its gap in the preferences, so only it persists the 0.
        if (1 < totalInterval) {
            intervalGapLayout.setAlpha(1f);
            intervalGapText.setText(AppUtils.formatTime(gapMillis));
        } else {
            intervalGapLayout.setAlpha(0.5f);
            intervalGapText.setText(AppUtils.formatTime(0L));
            gapMillis = 0L;
            if (AppHelper.getActivePreset().isDefault) PrefsStore.putLongPref("key_gap_millis", 0L);
        }
        updateFloatingButton();
    }

    public final void updateIntervalInfo() {
        // The idle and complete states both expand the settings; idle clears both info lines and
        // shows zero time.
        if (100 == stateValue) {
            if (settingsHidden) showSettings();
            resetProgress();
        } else if (104 == stateValue) {
            if (settingsHidden) showSettings();
            progressView.setTime(0, AppUtils.formatTimeRoundedUp(0));
            progressView.setIntervalInfo(getString(R.string.complete));
        } else if (101 == stateValue || 103 == stateValue) {
            progressView.setGapInfo("");
            progressView.setMax(totalIntervalMillis);
            progressView.setTime(pendingDuration, AppUtils.formatTimeRoundedUp(pendingDuration));
            // The "n/total" line is only shown when there is more than one interval; otherwise the
            // line is cleared, so a "Complete" from the last run does not stay.
            if (1 < totalInterval) {
                // For example, the third of five intervals shows as "Interval : 3/5".
                progressView.setIntervalInfo(getString(R.string.interval) + " : " + currentInterval + "/" + totalInterval);
            } else {
                progressView.setIntervalInfo("");
            }
        } else if (102 == stateValue) {
            progressView.setGapInfo(getString(R.string.gap_running));
            progressView.setMax(gapMillis);
            progressView.setTime(pendingDuration, AppUtils.formatTimeRoundedUp(pendingDuration));
            if (1 < totalInterval) {
                progressView.setIntervalInfo(getString(R.string.interval) + " : " + currentInterval + "/" + totalInterval);
            }
        } else if (105 == stateValue) {
            progressView.setGapInfo(getString(R.string.gap_running));
            progressView.setMax(gapMillis);
            progressView.setTime(pendingDuration, AppUtils.formatTimeRoundedUp(pendingDuration));
            if (1 < totalInterval) {
                progressView.setIntervalInfo(getString(R.string.interval) + " : " + currentInterval + "/" + totalInterval);
            }
        }
    }

    /**
     * Shared by the setting callbacks so that the dial shows zero after any edit.
     */
    public final void resetProgress() {
        progressView.setGapInfo("");
        progressView.setIntervalInfo("");
        progressView.setTime(0, AppUtils.formatTimeRoundedUp(0));
    }

    /**
     * Writes under the default preset's keys whichever preset is active; loadValues reads these
     * keys only for the default preset.
     */
    public final void saveValues() {
        PrefsStore.putIntPref("key_interval_count", totalInterval);
        PrefsStore.putLongPref("key_interval_millis", totalIntervalMillis);
        PrefsStore.putLongPref("key_gap_millis", gapMillis);
    }

    public final void updateButtons() {
        // The reset row is visible only in the paused states. Every state not listed, including
        // 101 and 102, shows Pause with the stop background.
        if (100 == stateValue || 104 == stateValue) {
            resetLayout.setVisibility(View.GONE);
            startPauseButton.setText(R.string.start);
            startPauseButton.setBackground(AppUtils.getDrawable(R.drawable.button_start));
        } else if (103 == stateValue || 105 == stateValue) {
            resetLayout.setVisibility(View.VISIBLE);
            startPauseButton.setText(R.string.resume);
            startPauseButton.setBackground(AppUtils.getDrawable(R.drawable.button_start));
        } else {
            startPauseButton.setText(R.string.pause);
            startPauseButton.setBackground(AppUtils.getDrawable(R.drawable.button_stop));
            resetLayout.setVisibility(View.GONE);
        }
        updateFloatingButton();
    }

    public final void updateFloatingButton() {
        // The button is hidden while the floating timer already runs or when no interval length is
        // set.
        floatingLayout.setVisibility(AppUtils.isServiceRunning(FloatingTimerService.class)
                || 0 >= totalIntervalMillis ? View.GONE : View.VISIBLE);
    }

    public final void toggleBlink() {
        // Removing first keeps a single blink loop, even when toggleBlink is called from both the
        // status event and the runnable.
        blinkHandler.removeCallbacks(blinkRunnable);
        // blink the remaining time while the timer is paused
        if (103 == stateValue || 105 == stateValue) {
            // Each 500 ms tick alternates the first setTime argument between 0 and pendingDuration
            // while the time text stays the same.
            if (blinkVisible) progressView.setTime(0, AppUtils.formatTimeRoundedUp(pendingDuration));
            else progressView.setTime(pendingDuration, AppUtils.formatTimeRoundedUp(pendingDuration));
            blinkVisible = !blinkVisible;
            blinkHandler.postDelayed(blinkRunnable, 500);
        }
    }

    @Override
    public void onPresetSelected(TablePreset preset) { loadValues(); }

    @Override
    public void onCountSet(int count) {
        totalInterval = count;
        intervalCountText.setText("" + count);
        // Only an exact count of 1 clears and persists the gap; a smaller count only dims the row
        // and keeps the gap.
        if (1 < totalInterval) intervalGapLayout.setAlpha(1f);
        else {
            intervalGapLayout.setAlpha(0.5f);
            if (1 == totalInterval) {
                intervalGapText.setText(AppUtils.formatTime(0));
                gapMillis = 0L;
                PrefsStore.putLongPref("key_gap_millis", 0L);
            }
        }
        // saveValues stores the new count together with the current interval and gap.
        saveValues();
        resetProgress();
    }

    @Override
    public void onGapSet(int hours, int minutes, int seconds) {
        // The picked hours, minutes and seconds are combined into milliseconds by
        // AppUtils.hmsToMillis, then shown and saved.
        gapMillis = AppUtils.hmsToMillis(hours, minutes, seconds);
        intervalGapText.setText(AppUtils.formatTime(gapMillis));
        saveValues();
        resetProgress();
    }

    @Override
    public void onIntervalSet(int hours, int minutes, int seconds) {
        totalIntervalMillis = AppUtils.hmsToMillis(hours, minutes, seconds);
        // The button falls back to the start background after an edit.
        startPauseButton.setBackground(AppUtils.getDrawable(R.drawable.button_start));
        intervalText.setText(AppUtils.formatTime(totalIntervalMillis));
        saveValues();
        resetProgress();
        // A first non-zero interval can make the floating button appear.
        updateFloatingButton();
    }

    @Override
    public void onPermissionGranted() {
        updateFloatingButton();
        // The floating service gets a snapshot of the current state and progress, so it continues
        // from the point this screen shows. The activity is then sent to the back and finished.
        // Nothing happens if the floating timer is already running.
        if (!AppUtils.isServiceRunning(FloatingTimerService.class)) {
            Intent floatingServiceIntent = new Intent(getContext(), FloatingTimerService.class);
            floatingServiceIntent.putExtra("current_state", stateValue);
            floatingServiceIntent.putExtra("total_interval_count", totalInterval);
            floatingServiceIntent.putExtra("total_interval_millis", totalIntervalMillis);
            floatingServiceIntent.putExtra("total_gap_millis", gapMillis);
            floatingServiceIntent.putExtra("current_duration_pending", pendingDuration);
            floatingServiceIntent.putExtra("current_interval_count", currentInterval);
            getContext().startService(floatingServiceIntent);
            getActivity().moveTaskToBack(true);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, after onCreateView has found adHolder.
        loadBannerAd();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagHolder holder) {
        // The parent's handling runs first; the banner is then reloaded only when the flag is
        // enabled.
        super.onEvent(holder);
        if (holder.enabled) loadBannerAd();
    }
}
