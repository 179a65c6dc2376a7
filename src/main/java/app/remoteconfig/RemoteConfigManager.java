/*
 * Fetches and activates Firebase Remote Config values, then reports on the default EventBus
 * whether the config version went up. The constructor binds the shared Remote Config instance and
 * limits real fetches to one per hour. fetchConfig first notes the active version, then registers
 * the XML defaults and runs fetchAndActivate. Only on success does it post a FlagHolder, which
 * carries true when the activated version is higher.
 */
package app.remoteconfig;

import android.app.Activity;

import app.model.FlagHolder;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.greenrobot.eventbus.EventBus;

public class RemoteConfigManager {

    public final FirebaseRemoteConfig remoteConfig;

    public final Activity activity;

    public RemoteConfigManager(Activity activity) {
        this.activity = activity;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // 3600 seconds means any fetch within an hour of the last one is served from the cached
        // values, so the version usually stays unchanged and false is posted.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build());
    }

    public void fetchConfig() {
        // Read before defaults are set and before the fetch, so this is the version active
        // beforehand; a missing key reads as 0.
        long previousVersion = remoteConfig.getLong("remote_config_version");
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // Posts whether the activated config version is newer than the one before the fetch
                            if (remoteConfig.getLong("remote_config_version") > previousVersion) {
                                EventBus.getDefault().post(new FlagHolder(true));
                            } else {
                                EventBus.getDefault().post(new FlagHolder(false));
                            }
                        }
                    }
                });
    }
}
