/*
 * Shows or loads an app-open ad each time the whole process comes to the foreground. As a process
 * lifecycle observer it gets onStart once per foregrounding, and as an activity lifecycle callback
 * it tracks the current activity and builds a fresh RemoteConfigManager on each activity start.
 * onStart counts foregroundings and, past a remote frequency, either shows a held ad under four
 * hours old or starts a load through AppOpenLoadCallback. This class never assigns a loaded ad to
 * appOpenAd or updates appOpenAdLoadTime itself; the load and show callbacks receive this
 * instance.
 */
package com.dalsavex.timerapp.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.prefs.PrefsStore;
import app.remoteconfig.RemoteConfigManager;
import app.common.AppOpenCallback;
import app.common.AppOpenLoadCallback;
import app.common.AppUtils;

import com.dalsavex.timerapp.LApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    public Activity currentActivity;
    /**
     * Static, so it is shared by every instance; a held ad is not shown while it is true.
     */
    public static boolean isShowingAd = false;
    public AppOpenAd appOpenAd = null;
    public RemoteConfigManager remoteConfigManager;
    public long appOpenAdLoadTime = 0;


    /**
     * Needs LApplication.instance to be set already, since registration goes through it.
     */
    public AppOpenManager() {
        LApplication.instance.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public boolean appOpenAdAvailable(){
        // Usable only if an ad is held, it loaded under 4 hours ago, and config has been created.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4) && remoteConfigManager != null;
    }

    /** Check if ad was loaded less than n hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // An ad loaded 3h59m ago gives 14,340,000 ms, under 4 × 3,600,000 = 14,400,000, so it is
        // still usable; with the initial load time of 0 the difference is huge and the check
        // fails.
        long dateDifference = (new Date()).getTime() - appOpenAdLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        //Open only when app used for more than n hit
        PrefsStore.putIntPref("key_app_resume_count",
                PrefsStore.getIntPref("key_app_resume_count",0) + 1);
        // The resume count goes up even when no config exists yet, so foregroundings before the
        // first activity start still count.
        if (remoteConfigManager == null){
            return;
        }
        //Show Ad
        if (PrefsStore.getIntPref("key_app_resume_count",0) > remoteConfigManager.remoteConfig.getLong("ad_app_open_frequency")){
            // With a frequency of 3, ads are tried from the fourth foregrounding on; a usable ad
            // is not shown while isShowingAd is true.
            if (!isShowingAd && appOpenAdAvailable()){
                FullScreenContentCallback fullScreenContentCallback =
                        new AppOpenCallback(this);

                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);
            } else if (!appOpenAdAvailable()) {
                // With no usable ad, a load starts only if show_app_open_ads is true and ads are
                // allowed; this start shows nothing, because loading is asynchronous.
                boolean isShowAppOpenAd =
                        remoteConfigManager == null ? false : remoteConfigManager.remoteConfig.getBoolean("show_app_open_ads") &&
                                AppUtils.shouldShowAds(remoteConfigManager);
                if (!isShowAppOpenAd){
                    return;
                }
                AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenLoadCallback(this);
                AdRequest request = AppUtils.createAdRequest();
                String adId =  remoteConfigManager.remoteConfig.getString("ad_id_app_open_2");
                AppOpenAd.load(LApplication.instance, adId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // A new config object is made and fetched on every activity start, so values can change
        // between foregroundings.
        remoteConfigManager =  new RemoteConfigManager(activity);
        remoteConfigManager.fetchConfig();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, whether or not it was the current one.
        currentActivity = null;
    }
}
