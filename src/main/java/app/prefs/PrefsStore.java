/*
 * Static wrapper over one private SharedPreferences file opened through the application instance.
 * Typed getters return the caller's default when a key is absent, and each setter writes one
 * value. The prefs field is built when the class first loads, so LApplication.instance must
 * already be set by then.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsavex.timerapp.LApplication;

public class PrefsStore {
    public static final SharedPreferences prefs = LApplication.instance.getSharedPreferences("com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.progress", Context.MODE_PRIVATE);

    /**
     * A key stored with a different type throws ClassCastException instead of returning def.
     */
    public static boolean getBooleanPref(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static int getIntPref(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static long getLongPref(String key, long def) {
        return prefs.getLong(key, def);
    }

    public static String getStringPref(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void putIntPref(String key, int value) {
        // apply updates memory at once and writes to disk in the background, reporting no failure.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLongPref(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putStringPref(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
