/*
 * Exercises the timer tab's presets list and creation form through Robolectric, along with the
 * preset table underneath them. Helpers open the list from the timer fragment, find a row by its
 * visible title and drive the nested time and count pickers. preset() and stored() write and read
 * the table directly, bypassing the dialogs. Every UI test calls launch() before touching the
 * fragment; the table test never launches, so it starts without the default "None" row. Assertions
 * check both the stored rows and what the timer fragment shows after a choice.
 */
package com.dalsavex.timerapp;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.db.TablePreset;
import app.prefs.PrefsStore;
import app.settings.ui.TimerFragment;
import app.util.AppHelper;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    @Rule
    public final TestHost host = new TestHost();
    /**
     * Both are set by launch(); calling it again replaces both, so the helpers act on the newest
     * activity and its timer fragment.
     */
    private MainActivity activity;
    private TimerFragment timer;

    private void launch() {
        activity = host.launch();
        timer = host.fragment(activity, TimerFragment.class);
    }

    /**
     * Clicks the fragment's preset row and returns the dialog that click shows; launch() must have
     * run first, or timer is null.
     */
    private AlertDialog openPresets() {
        host.click(timer.presetLayout);
        return (AlertDialog) host.latestDialog();
    }

    /**
     * Returns the view with the given id inside the list row whose title text equals title
     * exactly, so a stored title must already be trimmed to match. Only the child views the
     * RecyclerView currently holds are searched, and a title not among them fails the test with an
     * AssertionError instead of returning null.
     */
    private View row(AlertDialog presets, String title, int id) {
        RecyclerView list = presets.findViewById(R.id.rv_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * True when the row's check icon was created from the check_circle drawable, which is how the
     * list marks the selected preset; any other drawable counts as unchecked.
     */
    private boolean checked(AlertDialog presets, String title) {
        ImageView check = (ImageView) row(presets, title, R.id.iv_check);
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.check_circle;
    }

    /**
     * Opens the row's time picker, sets hour, minute and second and confirms; for example 0, 1, 30
     * is later stored as 90_000 ms.
     */
    private void pickTime(View row, int h, int m, int s) {
        host.click(row);
        AlertDialog picker = (AlertDialog) host.latestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(h);
        ((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(m);
        ((NumberPicker) picker.findViewById(R.id.np_second)).setValue(s);
        host.click(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Same pattern for the interval count: opens the count picker from the row, sets the count and
     * confirms with OK.
     */
    private void pickCount(View row, int count) {
        host.click(row);
        AlertDialog picker = (AlertDialog) host.latestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_count)).setValue(count);
        host.click(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Writes a preset straight into the table, skipping the form and its checks, with the current
     * time as its creation stamp; the returned object carries the key that save() assigned.
     */
    private static TablePreset preset(String title, long interval, int count, long gap) {
        TablePreset preset = new TablePreset();
        preset.presetTitle = title;
        preset.intervalDuration = interval;
        preset.totalIntervals = count;
        preset.gapDuration = gap;
        preset.createdMillis = System.currentTimeMillis();
        preset.save();
        return preset;
    }

    /**
     * Linear search of all stored presets by exact title, returning the first match or null; the
     * tests rely on null to prove a deletion.
     */
    private static TablePreset stored(String title) {
        for (TablePreset preset : AppHelper.getAllPresets()) {
            if (title.equals(preset.presetTitle)) return preset;
        }
        return null;
    }

    @Test
    public void userCreatesSelectsAndDeletesAPresetFromTheTimerTab() {
        launch();
        AlertDialog presets = openPresets();
        // The default "None" row hides its remove icon, so it cannot be deleted from the list.
        assertEquals(View.GONE, row(presets, "None", R.id.iv_remove).getVisibility());

        // The neutral button closes the list and opens the creation form in its place.
        host.click(presets, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(presets.isShowing());
        AlertDialog form = (AlertDialog) host.latestDialog();
        pickTime(form.findViewById(R.id.ll_interval), 0, 1, 30);
        pickCount(form.findViewById(R.id.ll_interval_count), 3);
        pickTime(form.findViewById(R.id.ll_interval_gap), 0, 0, 20);
        ((EditText) form.findViewById(R.id.et_title)).setText("  Legs ");
        // The title was typed with spaces around it; save trims them, because stored("Legs") below
        // finds the row.
        host.click(form, DialogInterface.BUTTON_POSITIVE);
        assertFalse(form.isShowing());

        // Save reopens the list, now with the new preset, not yet selected.
        presets = (AlertDialog) host.latestDialog();
        assertTrue(presets.isShowing());
        // Two items: the default "None" row plus the new preset.
        assertEquals(2, ((RecyclerView) presets.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        TablePreset legs = stored("Legs");
        // One minute 30 seconds from the picker becomes 60_000 + 30_000 = 90_000 ms, and the 20 s
        // gap becomes 20_000.
        assertEquals(90_000, legs.intervalDuration);
        assertEquals(3, legs.totalIntervals);
        assertEquals(20_000, legs.gapDuration);
        assertFalse(legs.isSelected || legs.isDefault);

        // Tapping a title selects that preset: the active preset changes, "None" loses its
        // selection, and the timer tab takes its duration, count and gap.
        host.click(row(presets, "Legs", R.id.tv_title));
        assertEquals("Legs", AppHelper.getActivePreset().presetTitle);
        assertFalse(stored("None").isSelected);
        assertEquals("Legs", timer.presetText.getText().toString());
        assertEquals(90_000, timer.totalIntervalMillis);
        assertEquals("3", timer.intervalCountText.getText().toString());
        assertEquals(20_000, timer.gapMillis);

        // Removing the selected preset deletes its row and falls back to "None", whose duration is
        // zero.
        host.click(row(presets, "Legs", R.id.iv_remove));
        assertNull(stored("Legs"));
        assertEquals("None", AppHelper.getActivePreset().presetTitle);
        assertEquals("None", timer.presetText.getText().toString());
        assertEquals(0, timer.totalIntervalMillis);
    }

    @Test
    public void presetTableSavesUpdatesAndDeletesRowsByKey() {
        // An object that was never saved has no row, so exists() is false.
        TablePreset unsaved = new TablePreset();
        assertFalse(unsaved.exists());
        TablePreset run = preset("Run", 60_000, 2, 5_000);
        TablePreset swim = preset("Swim", 30_000, 1, 0);
        // Keys are assigned on save, positive and increasing in save order.
        assertTrue(run.tableKey > 0 && swim.tableKey > run.tableKey);
        assertTrue(run.exists());

        // Changing fields and saving again updates the same row instead of adding one, as the size
        // check of two shows.
        run.isSelected = true;
        run.totalIntervals = 4;
        assertTrue(run.save());
        List<TablePreset> all = AppHelper.getAllPresets();
        assertEquals(2, all.size());
        // getActivePreset() returns the selected row, and every column, including the creation
        // stamp, reads back as written.
        TablePreset loaded = AppHelper.getActivePreset();
        assertEquals(run.tableKey, loaded.tableKey);
        assertEquals("Run", loaded.presetTitle);
        assertEquals(60_000, loaded.intervalDuration);
        assertEquals(4, loaded.totalIntervals);
        assertEquals(5_000, loaded.gapDuration);
        assertFalse(loaded.isDefault);
        assertEquals(run.createdMillis, loaded.createdMillis);

        // After delete the object no longer exists and no selected row remains, so
        // getActivePreset() returns null rather than a default.
        assertTrue(run.delete());
        assertFalse(run.exists());
        assertNull(AppHelper.getActivePreset());
        assertEquals("Swim", AppHelper.getAllPresets().get(0).presetTitle);
    }

    @Test
    public void selectionStaysSingleAndSurvivesDeletingAnUnselectedPreset() {
        // A stored count of 2 and gap of 5_000 ms before launch let the later check see whether
        // selecting a one-interval preset overwrites them.
        PrefsStore.putIntPref("key_interval_count", 2);
        PrefsStore.putLongPref("key_gap_millis", 5_000L);
        launch();
        // These are created after launch but before the list opens, so the list shows None, Run
        // and Swim.
        preset("Run", 60_000, 2, 5_000);
        preset("Swim", 30_000, 1, 0);
        AlertDialog presets = openPresets();
        // Run's check icon is tapped, then Swim's title twice: a second tap on the selected preset
        // keeps it selected rather than clearing it, and only one row ends up checked.
        host.click(row(presets, "Run", R.id.iv_check));
        host.click(row(presets, "Swim", R.id.tv_title));
        host.click(row(presets, "Swim", R.id.tv_title));
        assertFalse(checked(presets, "None") || checked(presets, "Run"));
        assertTrue(checked(presets, "Swim"));
        // Swim's single interval leaves the default preset's stored gap alone.
        assertEquals(5_000L, PrefsStore.getLongPref("key_gap_millis", 0L));

        // Deleting an unselected preset leaves the selection and the timer values unchanged, and
        // the list shrinks to None and Swim.
        host.click(row(presets, "Run", R.id.iv_remove));
        assertNull(stored("Run"));
        assertTrue(checked(presets, "Swim"));
        assertEquals("Swim", timer.presetText.getText().toString());
        assertEquals(30_000, timer.totalIntervalMillis);
        assertEquals(2, ((RecyclerView) presets.findViewById(R.id.rv_list)).getAdapter().getItemCount());

        // The selection is saved: a new start of the app shows it.
        launch();
        assertEquals("Swim", timer.presetText.getText().toString());
    }

    @Test
    public void newPresetNeedsAnIntervalAndANameAndAGapOnlyWithSeveralIntervals() {
        launch();
        // Saving an empty form is refused with a toast, and the form stays open.
        host.click(openPresets(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog form = (AlertDialog) host.latestDialog();
        host.click(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please select a valid duration", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        // With one interval the gap row is dimmed and opens nothing.
        host.click(form.findViewById(R.id.ll_interval_gap));
        assertSame(form, host.latestDialog());
        // The 45 seconds picked here is the duration the saved preset ends up with.
        pickTime(form.findViewById(R.id.ll_interval), 0, 0, 45);
        ((EditText) form.findViewById(R.id.et_title)).setText("   ");
        // A title made only of spaces counts as empty once trimmed.
        host.click(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a preset name", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        // Going back to one interval drops the gap chosen for several.
        pickCount(form.findViewById(R.id.ll_interval_count), 3);
        // Three intervals enable the gap row, so a 10 s gap can be picked.
        pickTime(form.findViewById(R.id.ll_interval_gap), 0, 0, 10);
        pickCount(form.findViewById(R.id.ll_interval_count), 1);
        // Setting the count back to 1 resets the gap display to zero, and the row saved below has
        // a gap of 0.
        assertEquals("00:00:00", ((TextView) form.findViewById(R.id.tv_interval_gap)).getText().toString());
        ((EditText) form.findViewById(R.id.et_title)).setText("Plank");
        host.click(form, DialogInterface.BUTTON_POSITIVE);
        TablePreset plank = stored("Plank");
        assertEquals(45_000, plank.intervalDuration);
        assertEquals(1, plank.totalIntervals);
        assertEquals(0, plank.gapDuration);
        // Two rows: the default "None" and Plank.
        assertEquals(2, AppHelper.getAllPresets().size());
    }

    /**
     * Runs the create path once and reports whether the form appeared (true) or the premium dialog
     * with its buy button (false). The shown dialog is dismissed so the next call starts again
     * from the list.
     */
    private boolean createOffersTheForm() {
        host.click(openPresets(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog shown = (AlertDialog) host.latestDialog();
        shown.dismiss();
        if (shown.findViewById(R.id.btn_buy) != null) return false;
        assertNotNull(shown.findViewById(R.id.et_title));
        return true;
    }

    @Test
    public void aSixthPresetIsRefusedWithThePremiumDialogUnlessAdsWereRemoved() {
        launch();
        // With the default "None" row plus P1 to P3, four presets exist, and creating another is
        // allowed.
        for (int i = 1; i <= 3; i++) preset("P" + i, 60_000, 1, 0);
        assertTrue(createOffersTheForm());
        // A fifth preset makes the next creation show the premium dialog instead.
        preset("P4", 60_000, 1, 0);
        assertFalse(createOffersTheForm());

        // 3 is the status a completed purchase stores in RemoveAdsTest; with it, the limit no
        // longer applies.
        PrefsStore.putIntPref("key_purchase_status", 3);
        assertTrue(createOffersTheForm());
    }
}
