/*
 * Builds the settings screen: it inflates the layout, binds the checkboxes to stored preferences,
 * and routes row taps to event-bus posts, external activities or a tone chooser. Tone editing
 * shares state across calls. onClick records the tapped tone slot in toneType, and showToneDialog
 * reads and writes that slot's title and URI preferences. The ringtone picker's reply arrives
 * later in onActivityResult, which uses toneType again to pick the keys. Banner ads load when the
 * activity is created and on two bus events, and the pro header switches to its purchased look
 * when the purchase status is 3.
 */
package app.settings.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import app.model.AdSettingsChangedEvent;
import app.model.FlagHolder;
import app.model.PlaceholderRecord;
import app.model.PresetLimitEvent;
import app.model.RateAppFragment;
import app.model.ShareAppFragment;

import app.common.AppUtils;
import app.prefs.PrefsStore;
import app.service.SoundPlayer;
import app.util.AppHelper;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on the inherited remoteConfigManager, addAdView, createAdConfig and FlagHolder handler,
 * and acts as the click listener for every settings row.
 */
public class SettingsFragment2 extends SettingsFragment implements View.OnClickListener {

    // 1 = tone, 2 = gap tone, 3 = complete tone, 0 = none
    public int toneType;
    /**
     * Index into the tone dialog's five-row list, set only when row 0, 1, 2 or 4 is tapped.
     */
    public int selectedToneIndex;
    /**
     * URI string for that row: an android.resource address for rows 0 to 2, empty for None.
     */
    public String toneUri;

    public ImageView proIcon;
    public TextView proTitle;
    public TextView proDescription;
    public LinearLayout removeAdsLayout;
    public LinearLayout adHolderLayout;

    public TextView toneTitle;
    public TextView toneTitleGap;
    public TextView toneTitleComplete;

    public AppCompatCheckBox vibrateCheckBox;
    public AppCompatCheckBox tickingTimerCheckBox;
    public AppCompatCheckBox tickingStopwatchCheckBox;

    /**
     * Kept so that a second tap while the dialog shows is ignored, and so the row handler can
     * dismiss it when it launches the picker.
     */
    public AlertDialog toneDialog;

    @Override
    public void onClick(View v) {
        // Reset first, so any row other than the three tone rows leaves 0 and goes to the non-tone
        // branch below instead of opening the dialog.
        toneType = 0;

        if (R.id.ll_tone == v.getId()) {
            toneType = 1;
        } else if (R.id.ll_tone_gap == v.getId()) {
            toneType = 2;
        } else if (R.id.ll_tone_complete == v.getId()) {
            toneType = 3;
        } else if (R.id.ll_vibrate == v.getId()) {
            // Toggles the checkbox as if it were tapped, so its change listener runs. The return
            // keeps this row out of the dispatch below.
            vibrateCheckBox.performClick();
            return;
        }

        if (0 == toneType) { // not a tone type item
            if (R.id.ll_remove_ads == v.getId()) {
                // The purchase status defaults to 1 when it was never stored.
                if (3 == PrefsStore.getIntPref("key_purchase_status", 1)) { // already purchased
                    return;
                }

                EventBus.getDefault().post(new PresetLimitEvent());
            } else if (R.id.ll_rate_app == v.getId()) {
                EventBus.getDefault().post(new RateAppFragment());
            } else if (R.id.ll_send_feedback == v.getId()) {
                EventBus.getDefault().post(new PlaceholderRecord());
            } else if (R.id.ll_share_app == v.getId()) {
                EventBus.getDefault().post(new ShareAppFragment());
            } else if (R.id.ll_about_us == v.getId()) {
                // Opens the configured about page through ACTION_VIEW. If reading or parsing the
                // address throws, or no activity can handle it, the generic error is shown and the
                // screen stays as it is.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse(remoteConfigManager.remoteConfig.getString("about_us_url")));
                } catch (Exception e) {
                    AppHelper.showMessage(getActivity(), R.string.something_went_wrong);
                    return;
                }

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    AppHelper.showMessage(getActivity(), R.string.something_went_wrong);
                }
            } else if (R.id.ll_other_apps == v.getId()) {
                // Same two-step handling as the about row, using the other-apps address.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse(remoteConfigManager.remoteConfig.getString("our_other_apps_url")));
                } catch (Exception e) {
                    AppHelper.showMessage(getActivity(), R.string.something_went_wrong);
                    return;
                }

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    AppHelper.showMessage(getActivity(), R.string.something_went_wrong);
                }
            } else if (R.id.ll_theme == v.getId()) {
                showThemeDialog("Clock Themes");
                return;
            } else if (R.id.ll_run_in_background == v.getId()) {
                try {
                    // Acts only when the manufacturer string matches, which is also the only case
                    // in which the row is visible. It then opens that vendor's permission editor
                    // for this package. If that activity is missing, startActivity throws and the
                    // background error message is shown.
                    if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                        Intent xiaomiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        xiaomiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        xiaomiIntent.putExtra("extra_pkgname", getActivity().getPackageName());
                        startActivity(xiaomiIntent);
                    }
                } catch (Exception exception){
                    AppHelper.showMessage(getActivity(), R.string.allow_in_background_error);
                }
            }

            // Every non-tone row ends here, so showToneDialog is reached only when toneType is 1,
            // 2 or 3.
            return;
        }

        showToneDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        proIcon = view.findViewById(R.id.iv_pro);
        proTitle = view.findViewById(R.id.tv_pro_title);
        proDescription = view.findViewById(R.id.tv_pro_description);
        removeAdsLayout = view.findViewById(R.id.ll_remove_ads);
        adHolderLayout = view.findViewById(R.id.ll_ad_holder);

        toneTitle = view.findViewById(R.id.tv_tone_title);
        toneTitleGap = view.findViewById(R.id.tv_tone_title_gap);
        toneTitleComplete = view.findViewById(R.id.tv_tone_title_complete);

        vibrateCheckBox = view.findViewById(R.id.cb_vibrate);
        tickingTimerCheckBox = view.findViewById(R.id.cb_ticking_timer);
        tickingStopwatchCheckBox = view.findViewById(R.id.cb_ticking_stopwatch);

        // All twelve rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.ll_theme).setOnClickListener(this);
        view.findViewById(R.id.ll_tone).setOnClickListener(this);
        view.findViewById(R.id.ll_tone_gap).setOnClickListener(this);
        view.findViewById(R.id.ll_tone_complete).setOnClickListener(this);
        view.findViewById(R.id.ll_vibrate).setOnClickListener(this);
        view.findViewById(R.id.ll_remove_ads).setOnClickListener(this);
        view.findViewById(R.id.ll_send_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_rate_app).setOnClickListener(this);
        view.findViewById(R.id.ll_about_us).setOnClickListener(this);
        view.findViewById(R.id.ll_share_app).setOnClickListener(this);
        view.findViewById(R.id.ll_other_apps).setOnClickListener(this);
        view.findViewById(R.id.ll_run_in_background).setOnClickListener(this);

        try {
            // The background row is shown only for the matching manufacturer, and the empty catch
            // keeps a failure here from stopping view creation.
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                view.findViewById(R.id.ll_run_in_background).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ll_run_in_background).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // Fills the three tone labels from preferences before the view is returned.
        updateToneTitles();

        // Each checkbox gets its stored state before its listener is attached, so setting the
        // initial value does not fire the listener.
        vibrateCheckBox.setChecked(PrefsStore.getBooleanPref("key_vibration_enabled", false));
        vibrateCheckBox.setOnCheckedChangeListener(new VibrationSwitchListener(this));

        tickingTimerCheckBox.setChecked(PrefsStore.getBooleanPref("key_ticking_sound_timer", false));
        tickingTimerCheckBox.setOnCheckedChangeListener(new TimerTickingListener(this));

        tickingStopwatchCheckBox.setChecked(PrefsStore.getBooleanPref("key_ticking_sound_stopwatch", false));
        tickingStopwatchCheckBox.setOnCheckedChangeListener(new StopwatchTickingListener(this));


        return view;
    }

    @Override
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FlagHolder flagHolder) {
        // Lets the parent handle the flag first, then loads the banner only when the flag is
        // enabled.
        super.onEvent(flagHolder);

        if (!flagHolder.enabled) {
            return;
        }

        loadBannerAd();
    }

    public void loadBannerAd() {
        // Refreshes the pro header first, then has the parent add a banner to the holder, using
        // the ad id and ad type read from remote config.
        updateProStatus();

        addAdView(adHolderLayout, createAdConfig(remoteConfigManager.remoteConfig.getString("ad_id_banner_settings_2"), remoteConfigManager.remoteConfig.getString("ad_type_banner_settings")));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the banner once the host activity exists. FlagHolder and AdSettingsChangedEvent
        // events can trigger further loads later.
        loadBannerAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored, so neither preferences nor labels change.
        if (Activity.RESULT_OK == resultCode) {
            // 4008 is the request code that showToneDialog passes when it launches the ringtone
            // picker.
            if (4008 == requestCode) { // ringtone picker result
                Uri uri;
                try {
                    uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    String toneTitle = RingtoneManager.getRingtone(getActivity(), uri).getTitle(getActivity());

                    // toneType still holds the slot set by the click that opened the dialog, so
                    // the picked title and URI go to that slot's keys. With toneType 0, nothing is
                    // stored.
                    if (1 == toneType) {
                        PrefsStore.putStringPref("key_tone_title", toneTitle);
                        PrefsStore.putStringPref("key_tone_uri", uri.toString());
                    } else if (2 == toneType) {
                        PrefsStore.putStringPref("key_tone_title_gap", toneTitle);
                        PrefsStore.putStringPref("key_tone_uri_gap", uri.toString());
                    } else if (3 == toneType) {
                        PrefsStore.putStringPref("key_tone_title_complete", toneTitle);
                        PrefsStore.putStringPref("key_tone_uri_complete", uri.toString());
                    }
                } catch (Exception e) {
                    // Any exception while reading the pick, such as null result data, stores the
                    // None label and a null URI for the slot being edited.
                    if (1 == toneType) {
                        PrefsStore.putStringPref("key_tone_title", getString(R.string.none));
                        PrefsStore.putStringPref("key_tone_uri", null);
                    } else if (2 == toneType) {
                        PrefsStore.putStringPref("key_tone_title_gap", getString(R.string.none));
                        PrefsStore.putStringPref("key_tone_uri_gap", null);
                    } else if (3 == toneType) {
                        PrefsStore.putStringPref("key_tone_title_complete", getString(R.string.none));
                        PrefsStore.putStringPref("key_tone_uri_complete", null);
                    }
                }
            }

            // Labels are refreshed for every OK result, whatever the request code.
            updateToneTitles();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(AdSettingsChangedEvent adSettingsChangedEvent) {
        // If ads are still due, the banner is reloaded. Otherwise the holder is hidden and the
        // header refreshed, which changes the header only when the purchase status is 3.
        if (AppUtils.shouldShowAds(remoteConfigManager)) {
            loadBannerAd();
        } else {
            adHolderLayout.setVisibility(View.GONE);
            updateProStatus();
        }
    }


    public void updateProStatus() {
        int purchaseStatus = PrefsStore.getIntPref("key_purchase_status", 1);

        // Only status 3 changes the header. Any other status leaves the views as the layout
        // inflated them.
        if (3 == purchaseStatus) {
            proIcon.setImageResource(R.drawable.ic_king_yellow);
            proTitle.setText("You're a Pro User!");
            proDescription.setVisibility(View.GONE);
        }
    }


    public final void showToneDialog() {
        // Prevents a second dialog from stacking on one that is already showing.
        if (null != toneDialog && toneDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDark);
        builder.setTitle("Select");

        final ArrayList<String> tones = new ArrayList<>();

        // Row order is fixed: indexes 0 to 2 are the bundled tones, 3 opens the picker and 4 is
        // None. The click handler and the stored-title lookup below both rely on these positions.
        tones.add("Default tone 1");
        tones.add("Default tone 2");
        tones.add("Default tone 3");
        tones.add("Custom tone (Select)");
        tones.add("None");

        int selection = 3;
        String selected = "";
        // The slot's stored title, or that slot's default label when nothing is stored, decides
        // which row starts checked.
        if (1 == toneType) {
            selected = PrefsStore.getStringPref("key_tone_title", "Default tone 1");
        } else if (2 == toneType) {
            selected = PrefsStore.getStringPref("key_tone_title_gap", "Default tone 2");
        } else if (3 == toneType) {
            selected = PrefsStore.getStringPref("key_tone_title_complete", "Default tone 3");
        }

        // Matching is by exact label. A stored "Default tone 2" gives index 1, while a picked
        // ringtone title such as "Chime" is not in the list and gives -1.
        selection = tones.indexOf(selected);

        if (-1 == selection) { // custom tone
            // Row 3 is relabeled to show the custom tone, for example "Custom tone: Chime
            // (Change)", and is checked.
            tones.set(3, "Custom tone: " + selected + " (Change)");
            selection = 3;
        }

        final String[] tonesArray = tones.toArray(new String[tones.size()]);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.layout_radio, tonesArray);

        // Reset each time the dialog opens. The OK handler saves the label at this index and this
        // URI once a row was tapped; with none tapped it keeps the stored tone.
        selectedToneIndex = -1;
        toneUri = "";

        builder.setSingleChoiceItems(adapter, selection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 3 hands off to the system picker for notification sounds and closes this
                // dialog. The choice returns through onActivityResult with request code 4008, so
                // selectedToneIndex and the OK handler play no part.
                if (3 == which) {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select));
                    try {
                        // The edited row's stored URI is preselected. With none stored, Uri.parse(null)
                        // throws, and the catch passes a null existing URI so nothing is preselected.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(PrefsStore.getStringPref(1 == toneType ? "key_tone_uri" : 2 == toneType ? "key_tone_uri_gap" : "key_tone_uri_complete", null)));
                    } catch (Exception e) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
                    }

                    startActivityForResult(intent, 4008);

                    toneDialog.dismiss();
                } else {
                    selectedToneIndex = which;

                    if (0 == which) { // default 1
                        toneUri = "android.resource://" + LApplication.instance.getPackageName() + "/" + R.raw.default_tone;
                    } else if (1 == which) { // default 2
                        toneUri = "android.resource://" + LApplication.instance.getPackageName() + "/" + R.raw.default_tone_gap;
                    } else if (2 == which) { // default 3
                        toneUri = "android.resource://" + LApplication.instance.getPackageName() + "/" + R.raw.default_tone_complete;
                    } else {
                        // None clears the URI and skips the preview. Because selectedToneIndex is
                        // already 4, OK will store the None label with an empty URI.
                        if (4 == which) { // none
                            toneUri = "";
                        }
                        return;
                    }

                    // Previews the tapped bundled tone at once, before OK is pressed, and again on
                    // each tap.
                    SoundPlayer.getInstance().playRingtone(getActivity(), toneUri, toneUri, false);
                }
            }
        });

        // Cancel has no handler, so closing the dialog this way saves nothing, even after
        // previews.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (-1 == selectedToneIndex) {
                    return;
                }
                if (1 == toneType) {
                    // The saved title is the row label, which lets indexOf find the same row the
                    // next time the dialog opens.
                    PrefsStore.putStringPref("key_tone_title", tones.get(selectedToneIndex));
                    PrefsStore.putStringPref("key_tone_uri", toneUri);
                } else if (2 == toneType) {
                    PrefsStore.putStringPref("key_tone_title_gap", tones.get(selectedToneIndex));
                    PrefsStore.putStringPref("key_tone_uri_gap", toneUri);
                } else if (3 == toneType) {
                    PrefsStore.putStringPref("key_tone_title_complete", tones.get(selectedToneIndex));
                    PrefsStore.putStringPref("key_tone_uri_complete", toneUri);
                }

                updateToneTitles();
            }
        });

        toneDialog = builder.create();
        // Tapping outside closes the dialog the same way Cancel does, saving nothing.
        toneDialog.setCanceledOnTouchOutside(true);

        toneDialog.show();
    }

    public final void updateToneTitles() {
        // Each label falls back to a string resource when its key was never written. This runs on
        // creation, after the picker returns and after OK.
        toneTitle.setText(PrefsStore.getStringPref("key_tone_title", getString(R.string.default_tone_1)));
        toneTitleGap.setText(PrefsStore.getStringPref("key_tone_title_gap", getString(R.string.default_tone_2)));
        toneTitleComplete.setText(PrefsStore.getStringPref("key_tone_title_complete", getString(R.string.default_tone_3)));
    }
}
