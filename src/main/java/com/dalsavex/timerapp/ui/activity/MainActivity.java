/*
 * Hosts the three-page home screen (timer, stopwatch, settings) and ties it to the running timer
 * and stopwatch services and to ads. onCreate seeds a default preset, builds the pager and its
 * custom tab headers, bumps open counters in PrefsStore, starts ad setup and records whether the
 * launch came from a notification. The first onStart after creation reads those flags once to
 * choose a tab for a running service and to decide on a rating prompt, then clears them. onStart
 * and onStop tell running services to hide or show their notifications, and showAds prepares a
 * native ad dialog that onBackPressed shows.
 */
package com.dalsavex.timerapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.main.AdInitTask;
import app.main.BannerAdListener;
import app.main.FinishClickListener;
import app.main.NativeAdLoadListener;
import app.main.RemoveAdsActivity;
import app.main.pager.HomeTabPageListener;
import app.model.AdSettingsChangedEvent;
import app.model.FlagHolder;
import app.prefs.PrefsStore;
import app.settings.ui.SettingsFragment2;
import app.settings.ui.StopwatchFragment;
import app.settings.ui.TimerFragment;
import app.db.TablePreset;
import app.util.AppHelper;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.dalsavex.timerapp.service.FloatingStopwatchService;
import com.dalsavex.timerapp.service.FloatingTimerService;
import com.dalsavex.timerapp.service.StopwatchService;
import com.dalsavex.timerapp.service.TimerService;
import com.google.android.gms.ads.AdLoader;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends RemoveAdsActivity {


    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Set in onCreate when the launch intent has is_from_notification, so onStart leaves the tab
     * the notification chose; cleared at the end of the next onStart.
     */
    public boolean openedFromNotification;
    /**
     * True from onCreate until the end of the following onStart, so a running service picks the
     * tab only on the first start after creation, not each time the app returns from background.
     */
    public boolean initialTabPending;
    /**
     * Read by onBackPressed, where 2 is the settings page, the third adapter position.
     */
    public int currentTab;


    /**
     * Back shows the prepared native ad dialog only when ads are allowed, the dialog exists and
     * isn't showing, and bannerAdLoaded is true. On the settings page back goes to the timer page
     * instead. Elsewhere the default back handling runs only if no ad dialog was just shown, so
     * the dialog's buttons decide whether to leave.
     */
    @Override
    public void onBackPressed() {
        boolean isToShowAd = false;
        if (AppUtils.shouldShowAds(remoteConfig) && dialog != null && !dialog.isShowing() && bannerAdLoaded) {
            dialog.show();
            isToShowAd = true;
        }

        if (2 == currentTab) {
            try {
                viewPager.setCurrentItem(0);
            } catch (Exception ex) {
                //Ignore
            }
        } else if (!isToShowAd) {
            getOnBackPressedDispatcher().onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // The theme is set before super.onCreate so it applies before any view is inflated.
        setTheme(R.style.AppThemeDark);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_main);
        // The screen stays on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Set Default Preset
        if (AppHelper.getAllPresets().isEmpty()){
            // When no preset exists, one is saved titled "None" with one zero-length interval and
            // no gap, marked default and selected, so the preset list is never empty after the
            // first launch.
            TablePreset tablePreset = new TablePreset();
            tablePreset.presetTitle = "None";
            tablePreset.intervalDuration = 0L;
            tablePreset.totalIntervals = 1;
            tablePreset.gapDuration = 0L;
            tablePreset.isDefault = true;
            tablePreset.isSelected = true;
            tablePreset.createdMillis = System.currentTimeMillis();
            tablePreset.save();
        }

        //Setup Content
        viewPager = findViewById(R.id.vp_main);
        tabLayout = findViewById(R.id.tl_main);
        // The adapter has three pages, and setupWithViewPager makes one tab per page from
        // getPageTitle; requireNonNull below throws if fewer than three tabs exist.
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new HomeTabPageListener(this));
        // A limit of 2 keeps all three fragments alive, since with three pages no page is more
        // than two away from the shown one.
        viewPager.setOffscreenPageLimit(2);

        View timerHeader = LayoutInflater.from(this).inflate(R.layout.tab_heading_text,null);
        View stopwatchHeader = LayoutInflater.from(this).inflate(R.layout.tab_heading_text,null);
        // The settings header uses the icon layout and gets no title text.
        View settingsHeader = LayoutInflater.from(this).inflate(R.layout.tab_heading_icon,null);
        TextView timerTitle = timerHeader.findViewById(R.id.tv_title);
        TextView stopwatchTitle = stopwatchHeader.findViewById(R.id.tv_title);
        timerTitle.setText(R.string.timer);
        stopwatchTitle.setText(R.string.stopwatch);

        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(null);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(null);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(null);

        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(timerHeader);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(stopwatchHeader);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(settingsHeader);


        //Tab widths: timer and stopwatch wide, settings icon narrow
        LinearLayout timerTab = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(0);
        // The TabLayout's first child is its strip of tab views in order; these casts throw
        // ClassCastException if the strip or a tab view is not a LinearLayout.
        LinearLayout.LayoutParams timerTabParams = (LinearLayout.LayoutParams) timerTab.getLayoutParams();
        timerTabParams.weight = 5;
        timerTab.setLayoutParams(timerTabParams);
        LinearLayout stopwatchTab = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(1);
        LinearLayout.LayoutParams stopwatchTabParams = (LinearLayout.LayoutParams) stopwatchTab.getLayoutParams();
        stopwatchTabParams.weight = 5;
        stopwatchTab.setLayoutParams(stopwatchTabParams);
        LinearLayout settingsTab = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(2);
        LinearLayout.LayoutParams settingsTabParams = (LinearLayout.LayoutParams) settingsTab.getLayoutParams();
        // Weights 5, 5 and 2 out of 12 give each text tab about 42% of the strip width and the
        // icon tab about 17%.
        settingsTabParams.weight = 2;
        settingsTab.setLayoutParams(settingsTabParams);

        Log.i("Brightleaf Studio", getString(R.string.app_name)+" app is designed & developed by Brightleaf Studio");

        //Increment AppOpenCount
        int appOpenCount = PrefsStore.getIntPref("key_app_open_count",0) + 1;
        // This counts activity creations, not resumes. The update count runs on its own, so
        // "Maybe later" can restart it.
        PrefsStore.putIntPref("key_app_open_count",appOpenCount);
        PrefsStore.putIntPref("key_app_open_count_for_update",PrefsStore.getIntPref("key_app_open_count_for_update",0) + 1);
        // onStart shows the rating dialog when this counter is a positive multiple of the remote
        // rating_threshold_count: with a threshold of 5 that is on creations 5, 10, 15 and so on.
        PrefsStore.putIntPref("key_rating_threshold_count",PrefsStore.getIntPref("key_rating_threshold_count",0) + 1);

        //Initialize Ads
        taskRunner.execute(new AdInitTask(this));

        //Set Tab Position to corresponding services
        boolean isFromNotification = getIntent().getBooleanExtra("is_from_notification",false);
        if (isFromNotification){
            // Without the extra the index is 0, the timer page; a failure from setCurrentItem is
            // ignored and the flag is still set.
            int fragmentItem = getIntent().getIntExtra("fragment_index",0);
            try {
                viewPager.setCurrentItem(fragmentItem);
            } catch (Exception ex){
                //Ignore
            }
            openedFromNotification = true;
        }

        // Set on every creation, whether or not the launch came from a notification.
        initialTabPending = true;

        //Initialize Tone Preferences
        if (!PrefsStore.getBooleanPref("key_is_tone_updated",false)){
            // One-time step guarded by key_is_tone_updated: if the single tone title is "None",
            // the gap and complete tones also become "None" with empty URIs; the flag is set
            // either way, so it runs at most once.
            if (PrefsStore.getStringPref("key_tone_title","").equals("None")){
                PrefsStore.putStringPref("key_tone_title_gap","None");
                PrefsStore.putStringPref("key_tone_uri_gap","");
                PrefsStore.putStringPref("key_tone_title_complete","None");
                PrefsStore.putStringPref("key_tone_uri_complete","");
            }
            PrefsStore.putBooleanPref("key_is_tone_updated",true);
        }
    }

    /**
     * Page count comes from tabTitles (three); getItem gives settings for any position other than
     * 0 and 1. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown fragment reaches the
     * resumed state while the others stay started.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        public final int[] tabTitles = {R.string.timer, R.string.stopwatch, R.string.settings};

        public TabsAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TimerFragment();
                case 1:
                    return new StopwatchFragment();
                default:
                    return new SettingsFragment2();
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return getString(tabTitles[position]);
        }

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagHolder flagHolder){
        super.onEvent(flagHolder);
        if (!flagHolder.enabled){
            return;
        }
        showAds();
    }

    @Override
    public void onResume() {
        // Each time the activity comes to the foreground it stops whichever floating service is
        // running; exceptions from the check or the stop are swallowed.
        super.onResume();
        try {
            if (AppUtils.isServiceRunning(FloatingTimerService.class)){
                stopService(new Intent(this,FloatingTimerService.class));
            }
            if (AppUtils.isServiceRunning(FloatingStopwatchService.class)){
                stopService(new Intent(this,FloatingStopwatchService.class));
            }
        } catch (Exception ex){
            //Ignore
        }
    }

    @Override
    public void onStart() {
        // A timer running on the first start after creation selects page 0 and keeps a running
        // stopwatch from selecting page 1. With both services running, the timer page is shown and
        // no rating dialog appears. Any running service blocks the rating dialog.
        super.onStart();
        boolean toShowStopwatch = true;
        boolean toShowRating = true;
        if (AppUtils.isServiceRunning(TimerService.class)){
            Intent timerService = new Intent(LApplication.instance, TimerService.class);
            timerService.setAction("action_hide_notification");
            LApplication.instance.startService(timerService);
            if (!openedFromNotification && initialTabPending) {
                try {
                    viewPager.setCurrentItem(0);
                } catch (Exception ex){
                    //Ignore
                }
                toShowStopwatch = false;
            }
            toShowRating = false;
        }
        if (AppUtils.isServiceRunning(StopwatchService.class)){
            Intent stopwatchService = new Intent(LApplication.instance, StopwatchService.class);
            stopwatchService.setAction("action_hide_notification");
            LApplication.instance.startService(stopwatchService);
            if (!openedFromNotification && toShowStopwatch && initialTabPending) {
                try {
                    viewPager.setCurrentItem(1);
                } catch (Exception ex){
                    //Ignore
                }
            }
            toShowRating = false;
        }
        //Show Rating Dialog
        if (toShowRating && !PrefsStore.getBooleanPref("key_is_rating_given",false) &&
                PrefsStore.getIntPref("key_rating_threshold_count",0) > 0 &&
                PrefsStore.getIntPref("key_rating_threshold_count",0) % remoteConfig.remoteConfig.getLong("rating_threshold_count") == 0){
            showRateDialog();
        }
        // Clearing both makes later starts, such as returning from background, leave the selected
        // tab alone.
        initialTabPending = false;
        openedFromNotification = false;
    }

    @Override
    public void onStop() {
        // Mirrors onStart: once the activity leaves the screen, each running service is asked to
        // show its notification again.
        super.onStop();
        if (AppUtils.isServiceRunning(StopwatchService.class)){
            Intent stopwatchService = new Intent(LApplication.instance, StopwatchService.class);
            stopwatchService.setAction("action_show_notification");
            LApplication.instance.startService(stopwatchService);
        }
        if (AppUtils.isServiceRunning(TimerService.class)){
            Intent timerService = new Intent(LApplication.instance, TimerService.class);
            timerService.setAction("action_show_notification");
            LApplication.instance.startService(timerService);
        }
    }

    /**
     * The interstitial attempt always runs. The native dialog is built at most once while
     * bannerAdLoading stays true, never while another dialog is showing, and is shown from
     * onBackPressed.
     */
    public final void showAds() {
        loadInterstitial(remoteConfig.remoteConfig.getString("ad_id_interstitial_home_2"), "key_home_tab_navigation_count");
        // The native dialog also needs the show_native_ad_home config to be true, and it needs no
        // earlier load still in flight.
        if (AppUtils.shouldShowAds(remoteConfig) && remoteConfig.remoteConfig.getBoolean("show_native_ad_home") && !bannerAdLoading) {
            if (dialog == null || !dialog.isShowing()) {
                // Setting bannerAdLoading before the load stops later events from starting a
                // second load and building a second dialog.
                bannerAdLoading = true;
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_native_ads, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogDark);
                builder.setView(dialogView);
                builder.setNegativeButton(R.string.close, null);
                builder.setPositiveButton(R.string.exit_app, new FinishClickListener(MainActivity.this));

                String adId = remoteConfig.remoteConfig.getString("ad_id_native_home_2");
                // The ad loads into dialogView asynchronously while the dialog is created at once;
                // onBackPressed shows the dialog only after bannerAdLoaded is true.
                new AdLoader.Builder(MainActivity.this, adId)
                        .forNativeAd(new NativeAdLoadListener(MainActivity.this, dialogView))
                        .withAdListener(new BannerAdListener(this)).build().loadAd(AppUtils.createAdRequest());
                dialog = builder.create();
                // The dialog can't be dismissed with back or an outside touch; only Close or the
                // exit_app button, handled by FinishClickListener, ends it.
                dialog.setCancelable(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(AdSettingsChangedEvent event){
        if (AppUtils.shouldShowAds(remoteConfig)){
            showAds();
        }
    }

}
