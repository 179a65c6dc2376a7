/*
 * Static helpers for the app. Most of them reach resources, preferences and system services
 * through the static LApplication.instance, so they need the application's onCreate to have run
 * first. They convert between dp and px and format milliseconds as zero-padded HH:MM:SS text. They
 * also build a plain-text share intent with the timer result and its laps, check whether a service
 * class is running, decide from preferences and remote config whether ads may be shown, and build
 * an AdMob request.
 */
package app.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.model.ads.TimeRange;
import app.prefs.PrefsStore;
import app.remoteconfig.RemoteConfigManager;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    public static int dpToPx(float dp) {
        // Adds 0.5 in the direction of the sign before the int cast truncates toward zero, so the
        // result rounds half away from zero. For example, 10 dp at density 2.625 gives 26.25 + 0.5
        // = 26.75, which casts to 26, and -10 dp gives -26.75, which casts to -26.
        return (int) (dp * LApplication.instance.getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(LApplication.instance, id);
    }

    public static Intent buildShareIntent(long currentTime, List<TimeRange> list) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, LApplication.instance.getString(R.string.app_name));
        StringBuilder extraText = new StringBuilder();
        // With a zero time the lap list is never read, and the text holds only the share message
        // and the download link.
        if (currentTime != 0L) {
            extraText.append("My time is: ").append(formatTime(currentTime)).append("\n\n");
            if (!list.isEmpty()) {
                extraText.append("Lap Details:\n");
                // Laps come newest first; a reversed copy numbers them from the first lap and
                // leaves the caller's list as it was.
                list = new ArrayList<>(list);
                Collections.reverse(list);
                for (int i = 0; i < list.size(); i++) {
                    extraText.append("#").append(i + 1).append("  ").append(formatTime(list.get(i).lapMillis)).append("\n");
                }
                extraText.append("\n");
            }
        }
        // The stored share text may contain a backslash followed by n, which is turned into a real
        // line break before the download link is appended.
        String extraTextString = extraText.append(PrefsStore.getStringPref("key_share_app_text", "Timer Stopwatch App\n\nDownload the app from here:\n").replace("\\n", "\n")).append(PrefsStore.getStringPref("key_download_app_url", "https://timer-app.example/timer-stopwatch/download/")).toString();
        intent.putExtra(Intent.EXTRA_TEXT, extraTextString);
        return intent;
    }

    public static boolean isServiceRunning(Class<?> cls) {
        Iterator<ActivityManager.RunningServiceInfo> it = ((ActivityManager) LApplication.instance.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
        while (it.hasNext()) {
            // Compares the fully qualified class name with each running service's component class
            // name.
            if (cls.getName().equals(it.next().service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowAds(RemoteConfigManager remoteConfigManager) {
        boolean isFirebaseTestLab = false;
        try {
            isFirebaseTestLab = "true".equals(Settings.System.getString(LApplication.instance.getContentResolver(), "firebase.test.lab"));
        } catch (Exception e) {
            // ignore
        }
        // Ads are shown only when all three hold: the device is not marked as Firebase Test Lab (a
        // failure reading that setting counts as not marked), the last rewarded-ad time plus the
        // remote removal duration has passed, and the stored purchase status is not 3. A missing
        // purchase status counts as 1.
        return !isFirebaseTestLab &&
                System.currentTimeMillis() > PrefsStore.getLongPref("key_reward_ad_millis", 0L) + remoteConfigManager.remoteConfig.getLong("rewarded_ads_removal_duration_millis") &&
                3 != PrefsStore.getIntPref("key_purchase_status", 1);
    }

    public static long hmsToMillis(int h, int m, int s) {
        // For example, 1, 2, 3 gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
        return TimeUnit.HOURS.toMillis(h) + TimeUnit.MINUTES.toMillis(m) + TimeUnit.SECONDS.toMillis(s);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static String formatTime(long millis) {
        // Drops any partial second, and hours do not wrap at 24. For example, 61,500 ms gives 61
        // s, shown as 00:01:01, and 90,000,000 ms gives 25:00:00.
        int seconds = (int) (millis / 1000f);
        int secondsOnly = seconds % 60;
        int minutes = seconds / 60 % 60;
        int hours = seconds / 60 / 60;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, secondsOnly);
    }

    public static String formatTimeRoundedUp(long millis) {
        // Rounds any partial second up, so 61,001 ms gives 62 s, shown as 00:01:02.
        int seconds = (int) Math.ceil(millis/1000f);
        int secondsOnly = seconds % 60;
        int minutes = seconds / 60 % 60;
        int hours = seconds / 60 / 60;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, secondsOnly);
    }

    public static AdRequest createAdRequest() {
        Bundle extras = new Bundle();

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }
}
