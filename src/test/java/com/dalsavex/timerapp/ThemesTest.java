/*
 * Tests for clock themes: picking one through the Settings theme grid and the tab dialog, the
 * new-themes grid shown once at launch, the ProgressViewFactory mapping from theme type to dial or
 * bar, and the pixels a bar draws. pickTheme drives the UI path and checks the name and picture at
 * a grid position before answering the tab question. The tests then read the skin-type preferences
 * and the views the Timer and Stopwatch fragments hold. create and px build views and sizes from
 * LApplication.instance without an activity. drawnBoundary renders a bar off screen and scans one
 * row of pixels to find where the theme colour gives way to the track.
 */
package com.dalsavex.timerapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ProgressViewFactory;
import app.prefs.PrefsStore;
import app.settings.ui.SettingsFragment2;
import app.settings.ui.StopwatchFragment;
import app.settings.ui.TimerFragment;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ui.dial.BarProgressView;
import ui.dial.BaseProgressView;
import ui.dial.DialProgressView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    @Rule
    public final TestHost host = new TestHost();
    /**
     * Set by each test that launches, so pickTheme can reach the Settings fragment.
     */
    private MainActivity activity;

    /**
     * Keeps only dialogs still showing that contain the theme grid, so a count of zero means none
     * is on screen.
     */
    private static List<Dialog> shownThemeGrids() {
        List<Dialog> grids = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.rv_themes) != null) grids.add(dialog);
        }
        return grids;
    }

    /** Opens Settings, Clock Themes, taps the theme at that grid position and answers the tab question. */
    private AlertDialog pickTheme(int position, String name, int picture, int tabChoice) {
        host.click(host.fragment(activity, SettingsFragment2.class).getView().findViewById(R.id.ll_theme));
        AlertDialog grid = (AlertDialog) host.latestDialog();
        RecyclerView themes = grid.findViewById(R.id.rv_themes);
        assertEquals(8, themes.getAdapter().getItemCount());
        // Scrolling and then idling makes the grid bind the wanted position; otherwise
        // findViewHolderForAdapterPosition would return null.
        themes.scrollToPosition(position);
        host.idle();
        View item = themes.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) item.findViewById(R.id.tv_theme)).getText().toString());
        // Compares the resource id Robolectric recorded for the drawable, not its pixels.
        assertEquals(picture, shadowOf(((ImageView) item.findViewById(R.id.iv_theme)).getDrawable()).getCreatedFromResId());
        host.click(item);
        ListView tabs = ((AlertDialog) host.latestDialog()).getListView();
        assertEquals(3, tabs.getCount());
        // As the tests show, choice 0 sets the timer, 1 the stopwatch and 2 both.
        tabs.performItemClick(tabs.getChildAt(tabChoice), tabChoice, tabChoice);
        host.idle();
        return grid;
    }

    private static BaseProgressView create(int type) {
        Context context = LApplication.instance;
        return new ProgressViewFactory(context, false, type).createView();
    }

    /**
     * The dimension in pixels, truncated to an int.
     */
    private static int px(int dimen) {
        return (int) LApplication.instance.getResources().getDimension(dimen);
    }

    @Test
    public void userPicksTheFilledBarForBothTabs() {
        activity = host.launch();
        TimerFragment timer = host.fragment(activity, TimerFragment.class);
        StopwatchFragment stopwatch = host.fragment(activity, StopwatchFragment.class);
        // Filled at grid position 4 is stored as skin type 5, for both tabs.
        AlertDialog grid = pickTheme(4, "Filled", R.drawable.theme_filled, 2);

        assertEquals(5, PrefsStore.getIntPref("key_skin_type_timer", 0));
        assertEquals(5, PrefsStore.getIntPref("key_skin_type_stopwatch", 0));
        assertEquals("Theme changed", ShadowToast.getTextOfLatestToast());
        assertFalse(grid.isShowing());
        assertEquals(1, ((BarProgressView) timer.progressView).style);
        assertEquals(1, ((BarProgressView) stopwatch.clockView).style);
        // One child in each container: the new clock replaced the old one rather than being added
        // beside it.
        assertEquals(1, timer.progressLayout.getChildCount());
        assertEquals(1, stopwatch.progressContainer.getChildCount());

        // The running stopwatch lights the whole bar; paused, the bar blinks.
        activity.viewPager.setCurrentItem(1);
        host.click(stopwatch.startPauseButton);
        host.advance(1000);
        BarProgressView bar = (BarProgressView) stopwatch.clockView;
        // After a second of running, the filled bar shows a fraction of exactly 1.
        assertEquals(1f, bar.fraction(), 0f);
        host.click(stopwatch.startPauseButton);
        float shown = bar.fraction();
        host.advance(500);
        // Half a second later the two fractions sum to exactly 1, e.g. lit at 1 and dark at 0.
        assertEquals(1f, shown + bar.fraction(), 0f);
    }

    @Test
    public void aThemeForOneTabLeavesTheOtherClockAlone() {
        activity = host.launch();
        TimerFragment timer = host.fragment(activity, TimerFragment.class);
        StopwatchFragment stopwatch = host.fragment(activity, StopwatchFragment.class);
        // Choice 0 changes only the timer: Dotted is stored as 3 there, and the stopwatch keeps 0,
        // the dial.
        pickTheme(2, "Dotted", R.drawable.theme_dotted, 0);
        assertEquals(3, PrefsStore.getIntPref("key_skin_type_timer", 0));
        assertEquals(0, PrefsStore.getIntPref("key_skin_type_stopwatch", 0));
        assertTrue(timer.progressView instanceof BarProgressView);
        assertTrue(stopwatch.clockView instanceof DialProgressView);

        // Lined for the stopwatch stores 4 there and leaves the timer at 3, so one bar gets the
        // line height and the other the dot height.
        pickTheme(6, "Lined", R.drawable.theme_lined, 1);
        assertEquals(4, PrefsStore.getIntPref("key_skin_type_stopwatch", 0));
        assertEquals(3, PrefsStore.getIntPref("key_skin_type_timer", 0));
        assertEquals(px(R.dimen.fragment_line_height), ((BarProgressView) stopwatch.clockView).dotHeight, 0);
        assertEquals(px(R.dimen.fragment_dot_height), ((BarProgressView) timer.progressView).dotHeight, 0);
    }

    @Test
    public void aUserWithASavedIntervalSeesTheNewThemesGridOnce() {
        // The interval is stored before the first launch, and that launch shows one new-themes
        // grid.
        PrefsStore.putLongPref("key_interval_millis", 60_000L);
        // All three tabs extend SettingsFragment; only the first one started posts the news.
        host.launch();
        List<Dialog> grids = shownThemeGrids();
        assertEquals(1, grids.size());
        assertEquals("New Themes!", ((TextView) grids.get(0).findViewById(R.id.tv_title)).getText().toString());
        grids.get(0).dismiss();
        host.launch();
        // After the dismissal a second launch shows none, so the grid appears only once.
        assertEquals(0, shownThemeGrids().size());
    }

    @Test
    public void aUserWithoutASavedIntervalIsNotToldLater() {
        host.launch();
        // The interval is stored only after the first launch, and the second launch still shows no
        // grid.
        PrefsStore.putLongPref("key_interval_millis", 60_000L);
        host.launch();
        assertEquals(0, shownThemeGrids().size());
    }

    @Test
    public void factoryBuildsDialsAndBarsByThemeType() {
        // Types 1 and 2 are dials, with and without the dial drawn.
        assertTrue(((DialProgressView) create(1)).showDial);
        assertFalse(((DialProgressView) create(2)).showDial);
        // Types 3, 6, 4 and 7 are bars in style 0; 4 and 7 take the line sizes, 3 and 6 the dot
        // sizes.
        for (int type : new int[]{3, 6, 4, 7}) {
            BarProgressView bar = (BarProgressView) create(type);
            boolean lined = type == 4 || type == 7;
            assertEquals(0, bar.style);
            assertEquals(px(lined ? R.dimen.fragment_line_width : R.dimen.fragment_dot_width), bar.dotWidth, 0);
            assertEquals(px(lined ? R.dimen.fragment_line_height : R.dimen.fragment_dot_height), bar.dotHeight, 0);
        }
        // Types 5 and 8 are style 1; only 8 adds a NORMAL blur, shader 1 and two colours.
        BarProgressView filled = (BarProgressView) create(5);
        assertEquals(1, filled.style);
        assertNull(filled.blurStyle);
        BarProgressView gradient = (BarProgressView) create(8);
        assertEquals(1, gradient.style);
        assertEquals(BlurMaskFilter.Blur.NORMAL, gradient.blurStyle);
        assertEquals(1, gradient.shader);
        assertEquals(2, gradient.colors.length);

        // Overlays ask for their own sizes: service dots, and a bar of the size they give.
        BarProgressView overlay = (BarProgressView) new ProgressViewFactory(LApplication.instance, false,
                170, 120, 22, 10, 10, true, 3).createView();
        assertEquals(px(R.dimen.service_dot_width), overlay.dotWidth, 0);
        // Measured with 0, 0 specs, the overlay still reports the 170 × 120 given to the factory.
        overlay.measure(0, 0);
        assertEquals(170, overlay.getMeasuredWidth());
        assertEquals(120, overlay.getMeasuredHeight());
    }

    /** The x of the last pixel in the theme colour and of the first in the track colour, across the bar's middle. */
    private static int[] drawnBoundary(BarProgressView bar, int barColor, int trackColor) {
        // measure(0, 0) passes UNSPECIFIED specs, so the bar takes its own preferred size.
        bar.measure(0, 0);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Scans the row at 60% of the height; lastLit keeps the rightmost pixel in the bar colour
        // and firstTrack the leftmost in the track colour, each -1 if none.
        int lastLit = -1, firstTrack = -1, y = (int) (bar.getHeight() * 0.6f);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int pixel = bitmap.getPixel(x, y);
            if (pixel == barColor) lastLit = x;
            if (pixel == trackColor && firstTrack < 0) firstTrack = x;
        }
        return new int[]{lastLit, firstTrack};
    }

    /**
     * Native graphics mode makes draw produce real pixels for the scan.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barFillsItsShareOfTheMaxInTheThemeColourOverTheTrack() {
        int track = LApplication.instance.getColor(R.color.colorTimerBackground);
        BarProgressView filled = (BarProgressView) create(5);
        filled.setMax(60_000);
        // 15 000 of 60 000 is a quarter, so the track starts within 3 px of width / 4, and the
        // last lit pixel lies past width / 8 but before the track.
        filled.setTime(15_000, "00:00:15");
        int[] edge = drawnBoundary(filled, LApplication.instance.getColor(R.color.theme_reddit), track);
        int width = filled.getWidth();
        assertTrue(edge[0] > width / 8 && edge[0] < edge[1]);
        assertEquals(width / 4, edge[1], 3);

        BarProgressView dotted = (BarProgressView) create(3);
        dotted.setMax(60_000);
        dotted.setTime(45_000, "00:00:45");
        edge = drawnBoundary(dotted, LApplication.instance.getColor(R.color.theme_bright_yellow), track);
        assertTrue(edge[0] > width / 2 && edge[0] < edge[1]);
        // At 45 of 60 s the switch is near three quarters of the filled bar's width; gaps between
        // dots widen the tolerance to two dot widths.
        assertEquals(width * 3 / 4, edge[1], 2 * dotted.dotWidth);
    }
}
