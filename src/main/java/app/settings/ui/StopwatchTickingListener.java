/*
 * Saves the stopwatch ticking-sound switch state to PrefsStore under key_ticking_sound_stopwatch
 * each time the switch is toggled.
 */
package app.settings.ui;

import android.widget.CompoundButton;

import app.prefs.PrefsStore;

public class StopwatchTickingListener implements CompoundButton.OnCheckedChangeListener {

    public StopwatchTickingListener(final SettingsFragment2 fragment){

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsStore.putBooleanPref("key_ticking_sound_stopwatch", isChecked);
    }
}
