/*
 * Application class that stores itself in the static instance field at startup, then sets up
 * DBFlow, the StrictMode VM policy and the Mobile Ads SDK with its test-device list, and creates
 * an AppOpenManager. It also holds a static notification-permission check, which either posts an
 * IndexedFlag event on the default EventBus or starts a system permission request.
 */
package com.dalsavex.timerapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.model.IndexedFlag;

import app.common.ThemeRegistry;

import com.dalsavex.timerapp.utils.AppOpenManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LApplication extends Application {

    public static LApplication instance;

    /**
     * Posts IndexedFlag(id, true) and returns true at once when nothing needs asking. Otherwise it
     * requests the permission with id as the request code and returns false, and the answer comes
     * back through the activity's permission result callback. Only ids 101 and 102 can ask; any
     * other id always takes the true path.
     */
    public static boolean checkNotificationPermission(Activity activity, int id) {
        List<String> permissionsList = new ArrayList<>();
        if (id == 101 || id == 102) {
            // From API 33 (TIRAMISU) on, POST_NOTIFICATIONS is a runtime
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if (permissionsList.isEmpty()) {
            EventBus.getDefault().post(new IndexedFlag(id, true));
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[0]), id);
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, because AppUtils reads this field for resources and
        // system services.
        instance = this;

        FlowManager.init(new FlowConfig.Builder(this).build());

        // A VmPolicy built with no detection options replaces the VM policy with one that detects
        // nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Ad requests from devices whose IDs are in ThemeRegistry.hashes are served as test ads.
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(ThemeRegistry.hashes)).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        new AppOpenManager();
    }

}
