/*
 * Plays alert tones and optional vibration through one lazily created shared instance.
 * playToneForCode maps a code to a preference key and a bundled default tone URI, then hands off
 * to playRingtone. playRingtone stops any tone still playing and cancels vibration, then starts
 * the new tone on the music stream. Afterward it vibrates once if the vibration preference is on
 * and the caller asked for it. The ringtone and vibrator fields carry over between calls, which is
 * what lets a new tone cut off the previous one.
 */
package app.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import app.prefs.PrefsStore;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;

public class SoundPlayer {

    /**
     * Android vibration patterns alternate off and on, so this is no delay, 150 ms buzz, 150 ms
     * pause, 150 ms buzz; repeat index -1 plays it once.
     */
    public static final long[] vibrationPattern = {0, 150, 150, 150};

    public Ringtone ringtone;

    public Vibrator vibrator;

    public static SoundPlayer instance;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * A code other than 101, 102 or 104 leaves tone empty, so the method returns without sound.
     */
    public void playToneForCode(Context context, int code) {
        String tone = "";
        String defaultUri = "";
        // 101, 102 and 104 select the regular, gap and completion tones
        if (code == 101) {
            defaultUri = new StringBuilder("android.resource://").append(LApplication.instance.getPackageName()).append("/")
                    .append(R.raw.default_tone).toString();
            tone = PrefsStore.getStringPref("key_tone_uri", defaultUri);

        } else if (code == 102) {
            defaultUri = new StringBuilder("android.resource://").append(LApplication.instance.getPackageName()).append("/")
                    .append(R.raw.default_tone_gap).toString();
            tone = PrefsStore.getStringPref("key_tone_uri_gap", defaultUri);

        } else if (code == 104) {
            defaultUri = new StringBuilder("android.resource://").append(LApplication.instance.getPackageName()).append("/")
                    .append(R.raw.default_tone_complete).toString();
            tone = PrefsStore.getStringPref("key_tone_uri_complete", defaultUri);
        }
        // A blank stored URI means silence was chosen, so nothing plays and no vibration happens
        // either.
        if (tone == null || tone.trim().isEmpty()) {
            return;
        }
        playRingtone(context, tone, defaultUri, true);
    }

    public void playRingtone(Context context, String tone, String defaultTone, boolean checkVibration) {
        try {
            Uri alert;
            try {
                // If the given string cannot be parsed, the default URI is used instead.
                alert = Uri.parse(tone);
            } catch (Exception ex) {
                alert = Uri.parse(defaultTone);
            }
            if (ringtone != null && ringtone.isPlaying()) {
                try {
                    // Cancel and stop have separate try blocks, so a vibrator never created here
                    // does not keep the old tone from being stopped.
                    vibrator.cancel();
                } catch (Exception ignore) {
                }
                try {
                    ringtone.stop();
                } catch (Exception ignore) {
                }
            }
            // Any failure from here on skips playback but does not skip the vibration step below.
            ringtone = RingtoneManager.getRingtone(context, alert);
            ringtone.setStreamType(AudioManager.STREAM_MUSIC);
            ringtone.play();
        } catch (Exception ignore) {
        }

        boolean isVibrationEnable = PrefsStore.getBooleanPref("key_vibration_enabled", false);
        // Tick callers pass false, so ticking sounds never vibrate.
        if (isVibrationEnable && checkVibration) {
            try {
                if (vibrator == null) {
                    // The system vibrator is fetched once and cached for later calls.
                    vibrator = (Vibrator) LApplication.instance.getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(vibrationPattern, -1);
                }
            } catch (Exception ignore) {
            }
        }
    }
}
