/*
 * Runs the settings screen's dialogs: a theme grid, a per-mode theme chooser, time and count
 * pickers, a new-preset form and a preset list, plus banner ads and the overlay-permission
 * request. The theme, time, count and preset-list dialogs share the single `dialog` field, and
 * each opener returns early while it is showing, so only one of them is up at a time. The
 * new-preset form uses `presetDialog` instead, so the pickers it opens are not blocked. Pickers
 * report back through PickerListener into intervalTimer, intervalRepetition and intervalGap, which
 * Save copies into a TablePreset. Theme choices go to PrefsStore and out over EventBus, and the
 * fragment receives bus events only between onStart and onStop.
 */
package app.settings.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FlagHolder;
import app.model.IdLabel;
import app.model.IndexHolder;
import app.model.MarkerRecord;
import app.model.NameHolder;
import app.model.PresetLimitEvent;
import app.model.StopwatchSkinEvent;
import app.model.ads.LapRecord;
import app.model.ads.AdEntry;
import app.db.TablePreset;
import app.prefs.DefaultValues;
import app.prefs.PrefsStore;
import app.common.AppUtils;
import app.remoteconfig.RemoteConfigManager;
import app.main.adapters.PresetAdapter;
import app.main.adapters.ThemeAdapter;
import app.util.AppHelper;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends Fragment implements PresetAdapter.PresetListener {

    /**
     * Single slot for the theme, time, count and preset-list dialogs; each opener checks that it
     * is not showing before replacing it, and button handlers dismiss whatever it holds at click
     * time.
     */
    public AlertDialog dialog;
    /**
     * Rows of the new-preset form, bound again each time showNewPresetDialog inflates it; the
     * picker callbacks reach them through these fields.
     */
    public LinearLayout llIntervalTimer, LLIntervalCount, LLIntervalGap;
    /**
     * Value labels for those rows; durations are shown through AppUtils.formatTime and the count
     * as a plain number.
     */
    public TextView tvIntervalTimer, tvIntervalCount, tvIntervalGap;
    /**
     * Interval and gap lengths in milliseconds for the preset being built; both are reset to 0
     * whenever the form opens.
     */
    public long intervalTimer, intervalGap;
    /**
     * Interval count for the preset being built, 1 to 100 as the count picker allows; at 1 the gap
     * row is dimmed and ignores taps.
     */
    public int intervalRepetition;

    /**
     * Picker callbacks; each caller implements all three, but only the one matching the picker it
     * opened does anything.
     */
    public interface PickerListener {
        void onIntervalSet(int hours, int minutes, int seconds);
        void onCountSet(int count);
        void onGapSet(int hours, int minutes, int seconds);
    }

    /**
     * Kept apart from `dialog` so the time and count pickers, which guard on `dialog`, can open on
     * top of the new-preset form.
     */
    public AlertDialog presetDialog;

    /**
     * Created in onActivityCreated; addAdView dereferences it, so ads can only be added after that
     * point.
     */
    public RemoteConfigManager remoteConfigManager;

    /**
     * Builds an AdEntry whose title later serves as the ad unit id; size picks one of three AdSize
     * values, and any other string leaves adSize unset, which makes addAdView skip the entry.
     */
    public AdEntry createAdConfig(String title, String size){
        AdEntry adConfig = new AdEntry();
        adConfig.title = title;

        com.google.android.gms.ads.AdSize adSize = null;

        // Intercept size
        if(size.equals("adaptive_banner")){
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Adaptive banners take their width in dp, found as pixels divided by density and
            // truncated; for example, 1080 px at density 2.75 gives 392 dp.
            int adWidth = (int) (widthPixels / density);
            adSize = com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
        }
        else if(size.equals("smart_banner")){
            adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
        }
        else if(size.equals("banner")){
            adSize = com.google.android.gms.ads.AdSize.BANNER;
        }

        // adSize specified
        if(null  != adSize){
            adConfig.adSize = adSize;
        }

        return adConfig;
    }

    /**
     * Adds at most one banner, and only when remote config enables ads, key_app_open_count has
     * reached min_count_for_showing_ads and the entry has a size.
     */
    public void addAdView(final LinearLayout bannerContainer, AdEntry adEntity){

        if(!AppUtils.shouldShowAds(remoteConfigManager)){
            return;
        }

        if(PrefsStore.getIntPref("key_app_open_count", 0) < remoteConfigManager.remoteConfig
                .getLong("min_count_for_showing_ads")){
            return;
        }

        if(null == adEntity.adSize){
            return;
        }

        // Exit if an ad view was already added
        if(1 == bannerContainer.getChildCount()){
            return;
        }

        final AdView mAdView = new AdView(getActivity());
        com.google.android.gms.ads.AdSize adSize = adEntity.adSize;
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(adEntity.title);
        // Hidden until onAdLoaded shows it, so a failed load leaves no empty banner space in the
        // container.
        mAdView.setVisibility(View.GONE);
        bannerContainer.addView(mAdView);

        AdListener adListener =
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
                    }
                };
        mAdView.setAdListener(adListener);

        AdRequest adRequest = AppUtils.createAdRequest();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        remoteConfigManager = new RemoteConfigManager(getActivity());
        remoteConfigManager.fetchConfig();
    }

    ////////////////////////////////////
    ///          Theme           ///
    ///////////////////////////////

    public void showThemeDialog(String title){

        // Returns while any dialog in the shared slot is showing, so a repeated NameHolder event
        // cannot stack theme grids.
        if(null != dialog && dialog.isShowing()){
            return;
        }

        View view = LayoutInflater.from(LApplication.instance).inflate(R.layout.layout_theme, null);

        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(getContext(), R.style.ProgressDialogDark);
        dialogAlert.setView(view);
        // A back press or an outside tap posts IndexHolder(-1); the close button below calls
        // dismiss, which does not run this cancel listener, so it posts nothing.
        dialogAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EventBus.getDefault().post(new IndexHolder(-1));
            }
        });

        // UI
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        RecyclerView recyclerView =  view.findViewById(R.id.rv_themes);
        // Tapping a theme opens showThemeOptions over this grid; that chooser closes the grid once
        // a target is chosen.
        recyclerView.setAdapter(new ThemeAdapter(new ThemeAdapter.ThemeListener() {
            @Override
            public void onItemSelected(LapRecord item) {
                selectTheme(SettingsFragment.this, item);
            }
        }));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        dialog = dialogAlert.create();
        dialog.show();
    }

    /////////////////////
    ///      Time     ///
    //////////////////////
    public void showTimePickerDialog(final PickerListener listener, final int opType,
                                      long currentMillis) {
        // opType 1 means interval and reports through onIntervalSet; any other value means gap and
        // reports through onGapSet. currentMillis seeds the wheels.
        if(null != dialog && dialog.isShowing()){
            return;
        }

        final View dialogView = getLayoutInflater().inflate(R.layout.timepicker_layout, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDark);
        dialogBuilder.setView(dialogView);

        final NumberPicker npHours = dialogView.findViewById(R.id.np_hour);
        final NumberPicker npMinutes = dialogView.findViewById(R.id.np_minute);
        final NumberPicker npSeconds = dialogView.findViewById(R.id.np_second);

        // Hours run 0 to 24 and minutes and seconds 0 to 59; the minimums stay at NumberPicker's
        // default of 0.
        npHours.setMaxValue(24);
        npMinutes.setMaxValue(59);
        npSeconds.setMaxValue(59);

        // Splits currentMillis into wheel values: 3725000 ms is 3725 s, which gives hour 1, minute
        // 2 and second 5; any part below a whole second is dropped.
        int currentSeconds = (int) (currentMillis / 1000);
        int sec = currentSeconds % 60;
        int min = (currentSeconds / 60) % 60;
        int hour = (currentSeconds / 3600);
        npHours.setValue(hour);
        npMinutes.setValue(min);
        npSeconds.setValue(sec);

        // Empty on purpose; the real handler is attached to the button after show.
        dialogBuilder.setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialog = dialogBuilder.create();
        dialog.show();
        // Attached after show because getButton returns the button only once the dialog has been
        // shown. This View listener replaces the default one that dismisses, so the picker stays
        // open when input is rejected.
        dialog.getButton(Dialog.BUTTON_POSITIVE)
                .setOnClickListener(view -> {
                    int hours = npHours.getValue();
                    int minutes = npMinutes.getValue();
                    int seconds = npSeconds.getValue();
                    // A zero duration is rejected only in interval mode; a gap of 0:00:00 is
                    // accepted.
                    if ((0 == hours) && (0 == minutes) && (0 == seconds) && (1 == opType)) {
                        // invalid time
                        AppHelper.showMessage(getActivity(), R.string.select_valid_duration);
                    } else {

                        if (1 == opType) {
                            listener.onIntervalSet(hours, minutes, seconds);
                        } else {
                            listener.onGapSet(hours, minutes, seconds);
                        }

                        // Dismisses the shared field, which still holds this picker because
                        // openers skip while it is showing.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Count picker limited to 1 through 100 and seeded with current; the chosen value goes to
     * onCountSet without further checks.
     */
    public void showCountPickerDialog(final PickerListener listener, final int current) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }

        final View dialogView = getLayoutInflater().inflate(R.layout.count_picker_layout, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDark);
        dialogBuilder.setView(dialogView);

        final NumberPicker npCount = dialogView.findViewById(R.id.np_count);

        npCount.setMinValue(1);
        npCount.setMaxValue(100);
        npCount.setValue(current);

        dialogBuilder.setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int count = npCount.getValue();
                listener.onCountSet(count);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the new-preset form. The interval, count and gap rows open pickers whose callbacks
     * update the fields and labels, and Save validates, stores a TablePreset and reopens the
     * preset list.
     */
    public void showNewPresetDialog(){

        if(null != presetDialog && presetDialog.isShowing()){
            return;
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        final View dialogView = layoutInflater.inflate(R.layout.dialog_new_preset, null);
        llIntervalTimer = dialogView.findViewById(R.id.ll_interval);
        tvIntervalTimer = dialogView.findViewById(R.id.tv_interval);
        LLIntervalCount = dialogView.findViewById(R.id.ll_interval_count);
        tvIntervalCount = dialogView.findViewById(R.id.tv_interval_count);
        LLIntervalGap = dialogView.findViewById(R.id.ll_interval_gap);
        tvIntervalGap = dialogView.findViewById(R.id.tv_interval_gap);
        final EditText etTitle = dialogView.findViewById(R.id.et_title);

        // init data
        intervalTimer = 0;
        // Reset on every opening so values from an earlier form do not carry into a new preset.
        intervalRepetition = 1;
        intervalGap = 0;

        // init UI
        LLIntervalGap.setAlpha(0.5f);

        // Listener
        llIntervalTimer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the picker in interval mode (1), seeded with the current interval so
                // reopening shows the last choice.
                showTimePickerDialog(new PickerListener() {
                    @Override
                    public void onIntervalSet(int hours, int minutes, int seconds) {
                        // hmsToMillis turns the wheel values into the millisecond value that Save
                        // stores.
                        intervalTimer = AppUtils.hmsToMillis(hours, minutes, seconds);
                        tvIntervalTimer.setText(AppUtils.formatTime(intervalTimer));
                    }

                    @Override
                    public void onCountSet(int count) {
                        // Do nothing.
                    }

                    @Override
                    public void onGapSet(int hours, int minutes, int seconds) {
                        // Do nothing.
                    }
                }, 1, SettingsFragment.this.intervalTimer);
            }
        });

        LLIntervalCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountPickerDialog(new PickerListener() {
                    @Override
                    public void onIntervalSet(int hours, int minutes, int seconds) {
                        // Do nothing
                    }

                    @Override
                    public void onCountSet(int count) {
                        // The count drives the gap row: above 1 the row is enabled at full
                        // opacity, and back at 1 it is dimmed and the gap reset to 0, so a
                        // single-interval preset never keeps an old gap.
                        intervalRepetition = count;
                        tvIntervalCount.setText(count + "");

                        // Gap
                        if (1 < intervalRepetition) {
                            LLIntervalGap.setAlpha(1.0f);
                        } else {
                            LLIntervalGap.setAlpha(0.5f);
                            tvIntervalGap.setText(AppUtils.formatTime(0));
                            intervalGap =  0;
                        }
                    }

                    @Override
                    public void onGapSet(int hours, int minutes, int seconds) {
                        // Do nothing.
                    }
                }, SettingsFragment.this.intervalRepetition);
            }
        });

        LLIntervalGap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A gap has no meaning with one interval, so the row ignores taps until the count
                // is above 1.
                if (1 == SettingsFragment.this.intervalRepetition) {
                    return;
                }

                // Gap mode (2), which unlike interval mode accepts 0:00:00.
                showTimePickerDialog(new PickerListener() {
                    @Override
                    public void onIntervalSet(int hours, int minutes, int seconds) {
                        // Do nothing
                    }

                    @Override
                    public void onCountSet(int count) {
                        // Do nothing
                    }

                    @Override
                    public void onGapSet(int hours, int minutes, int seconds) {
                        intervalGap = AppUtils.hmsToMillis(hours, minutes, seconds);
                        tvIntervalGap.setText(AppUtils.formatTime(intervalGap));
                    }
                }, 2, SettingsFragment.this.intervalGap);
            }
        });

        // update UI
        tvIntervalTimer.setText(AppUtils.formatTime(0));
        // These labels match the values reset above: zero durations and a count of 1.
        tvIntervalCount.setText("1");
        tvIntervalGap.setText(AppUtils.formatTime(0));

        // Build dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDark);
        dialogBuilder.setView(dialogView);

        // As with the pickers, the real Save handler is attached after show so that failed
        // validation keeps the form open.
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        dialogBuilder.setNegativeButton("Cancel", null);

        presetDialog = dialogBuilder.create();
        // Not cancelable, so a back press or an outside tap cannot discard entries; only Cancel or
        // a successful Save closes the form.
        presetDialog.setCancelable(false);
        presetDialog.show();
        presetDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validate
                if (0 == intervalTimer) {
                    AppHelper.showMessage(getActivity(), R.string.select_valid_duration);
                } else if (etTitle.getText().toString().trim().isEmpty()) {
                    AppHelper.showMessage(getActivity(), R.string.enter_preset_name);
                } else {

                    // Add config to presets
                    TablePreset preset = new TablePreset();
                    // The title is trimmed both for the emptiness check and for storage.
                    preset.presetTitle = etTitle.getText().toString().trim();
                    preset.intervalDuration = intervalTimer;
                    preset.totalIntervals = intervalRepetition;
                    preset.gapDuration = intervalGap;
                    preset.createdMillis = System.currentTimeMillis();
                    // Saved before the list is reopened below, and that list loads presets through
                    // AppHelper.getAllPresets when it is built.
                    preset.save();

                    // Closed before showPresetsDialog, which guards only the shared slot, so the
                    // list is left as the only dialog.
                    presetDialog.dismiss();

                    // Show presets dialog
                    showPresetsDialog();
                }
            }
        });
    }

    /////////////////////////////////////////////
    ///      Preset Adapter Listener       ///
    ////////////////////////////////////////////
    @Override
    public void onPresetSelected(TablePreset table) {

    }

    ////////////////////////////////////
    ///          Presets           ///
    ///////////////////////////////

    public void showPresetsDialog(){

        // Shared-slot guard; when Save reopens the list, the slot holds at most a dismissed
        // picker, so the list opens.
        if(null != dialog && dialog.isShowing()){
            return;
        }

        final View presetView = getLayoutInflater().inflate(R.layout.dialog_presets, null);

        RecyclerView recyclerView =  presetView.findViewById(R.id.rv_list);
        // The adapter gets the presets as they stand at opening and this fragment as its
        // PresetListener.
        PresetAdapter adapter = new PresetAdapter(AppHelper.getAllPresets(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDark);
        dialogBuilder.setView(presetView);

        dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        });

        // Closes the list first, then opens either the new-preset form or the limit path below.
        dialogBuilder.setNeutralButton("Create New Preset", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // dismiss prev dialog
             SettingsFragment.this.dialog.dismiss();

                // Allowed for purchase status 3 or with fewer than 5 presets
                if( ( 3 == PrefsStore.getIntPref("key_purchase_status", 1)) ||
                        ( 5 > AppHelper.getAllPresets().size())) {
                    showNewPresetDialog();
                }
                else{
                    // Reached, for example, with the default purchase status 1 and five or more
                    // saved presets; the form is not opened and other subscribers handle the
                    // event.
                    EventBus.getDefault().post(new PresetLimitEvent());
                }
            }
        });

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Asks whether the chosen theme applies to the timer, the stopwatch or both, stores
     * theme.index under the matching skin keys, posts the matching refresh events and then closes
     * the theme grid if it is still showing.
     */
    public final void showThemeOptions(final LapRecord theme) {
        // Show Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogDark);
        builder.setTitle(getResources().getString(R.string.theme_message));

        String typeTimer = getResources().getString(R.string.theme_set_timer);
        String typeStopWatch = getResources().getString(R.string.theme_set_stopwatch);
        String typeAll = getResources().getString(R.string.theme_set_all);
        // The item order fixes the which values handled below: 0 for timer, 1 for stopwatch, 2 for
        // both.
        final CharSequence[] types = {typeTimer, typeStopWatch, typeAll};
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        // timer
                        PrefsStore.putIntPref("key_skin_type_timer", theme.index);
                        EventBus.getDefault().post(new MarkerRecord());
                        // Posted after the skin event and carries the theme index with the chosen
                        // target.
                        EventBus.getDefault().post(new IdLabel(theme.index, "Timer"));
                        break;
                    case 1:
                        // stopwatch
                        PrefsStore.putIntPref("key_skin_type_stopwatch", theme.index);
                        EventBus.getDefault().post(new StopwatchSkinEvent());
                        EventBus.getDefault().post(new IdLabel(theme.index, "Stopwatch"));
                        break;

                    case 2:
                        // both
                        PrefsStore.putIntPref("key_skin_type_stopwatch", theme.index);
                        PrefsStore.putIntPref("key_skin_type_timer", theme.index);
                        EventBus.getDefault().post(new MarkerRecord());
                        EventBus.getDefault().post(new StopwatchSkinEvent());
                        EventBus.getDefault().post(new IdLabel(theme.index, "Both"));
                        break;
                }
                // Show a toast
                AppHelper.showMessage(getActivity(), R.string.message_theme_changed);

                // Dialog
                if (null != SettingsFragment.this.dialog && SettingsFragment.this.dialog.isShowing()) {
                    SettingsFragment.this.dialog.dismiss();
                }
            }
        });

        // Kept in a local instead of the shared field, so it opens over the theme grid without
        // tripping that grid's guard.
        android.app.Dialog infoDialog = builder.create();
        infoDialog.show();
    }

    /////////////////////////////////
    ///     Overlay Permission   ///
    ////////////////////////////////
    public void requestOverlayPermission(boolean display) {

                // On API 23 and above without overlay permission, display true only shows a
                // message and display false opens the system overlay settings for this package
                // with request code 1001. Below API 23, or with the permission already given,
                // onPermissionGranted runs directly.
                if((Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) && !Settings.canDrawOverlays(getContext())) {
                    if(display){
                        AppHelper.showMessage(getActivity(), R.string.please_allow_overlay_permissions);
                    }
                    else{
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            startActivityForResult(
                                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getContext().getPackageName())), 1001);
                        }
                        else{
                            onPermissionGranted();
                        }
                    }
                }
                else{
                    onPermissionGranted();
                }
    }

    public void onPermissionGranted(){

        // Called when overlays may be drawn or no permission is needed.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from the overlay settings, this rechecks with display true: a permission still
        // missing yields a message instead of reopening settings, and a granted one reaches
        // onPermissionGranted.
        if(1001 == requestCode){
            requestOverlayPermission(true);
        }
    }

    /////////////////////////////
    ///      Event Subscribers ///
    ////////////////////////////

    /**
     * Shows the theme options for the given theme.
     */
    public static void selectTheme(SettingsFragment fragment, LapRecord item) {
        fragment.showThemeOptions(item);
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread after the post call returns, so a NameHolder
     * posted from onStart opens the theme grid only after onStart has finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(NameHolder name){
        showThemeDialog(name.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagHolder flagHolder){
    }

    ///////////////////////
    ///      Default    ///
    ///////////////////////

    /** Register in bus. */
    @Override
    public void onStart() {
        super.onStart();
        // Registered before the check below so that the NameHolder it may post reaches this
        // fragment.
        EventBus.getDefault().register(this);

        // Announce new themes once per feature version
        if(7 > PrefsStore.getIntPref("key_last_version_new_feature", 0)){

            // The announcement is posted only when key_interval_millis is nonzero, but the version
            // key is set to 7 either way, so this branch runs just once.
            if(0 != PrefsStore.getLongPref("key_interval_millis", 0)){
                EventBus.getDefault().post(new NameHolder("New Themes!"));
            }

            PrefsStore.putIntPref("key_last_version_new_feature", 7);
        }
        else{
            // A theme id left in DefaultValues, where -1 means none; it is shown once and then
            // cleared so later starts do not show it again.
            int pendingTheme = DefaultValues.savedThemeId;
            if(-1 != pendingTheme){
                showThemeOptions(new LapRecord(pendingTheme));
                DefaultValues.savedThemeId = -1;
            }
        }
    }

    /** Unregister from bus. */
    @Override
    public void onStop(){
        super.onStop();
        // Unregistered on stop, so events posted while the fragment is stopped are not delivered
        // to it.
        EventBus.getDefault().unregister(this);
    }
}
