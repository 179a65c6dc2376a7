/*
 * Saves the timer ticking-sound switch state to PrefsStore under key_ticking_sound_timer each time
 * the switch is toggled.
 */
package app.settings.ui;

import android.widget.CompoundButton;

import app.prefs.PrefsStore;

public class TimerTickingListener implements CompoundButton.OnCheckedChangeListener {

    public TimerTickingListener(final SettingsFragment2 fragment){ }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsStore.putBooleanPref("key_ticking_sound_timer", isChecked);
    }
}
