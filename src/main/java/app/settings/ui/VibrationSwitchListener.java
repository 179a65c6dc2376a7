/*
 * Saves the vibration switch state to PrefsStore under key_vibration_enabled each time the switch
 * is toggled.
 */
package app.settings.ui;

import android.widget.CompoundButton;

import app.prefs.PrefsStore;

public class VibrationSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public VibrationSwitchListener(final SettingsFragment2 fragment){ }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsStore.putBooleanPref("key_vibration_enabled", isChecked);
    }
}
