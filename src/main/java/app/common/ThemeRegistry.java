/*
 * Fixed catalog of selectable themes, keyed by list position, plus a constant array of eleven hex
 * strings.
 */
package app.common;

import app.model.ads.LapRecord;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;

import java.util.HashMap;
import java.util.Map;

public class ThemeRegistry {
    /**
     * Keys 0 to 7 give the order. The second argument is the theme number ProgressViewFactory
     * switches on, so key and number differ: key 6 "Lined" is theme 4. Four entries pass true as
     * the last argument. The map is filled once, in an anonymous HashMap subclass, and remains
     * mutable.
     */
    public static final Map<Integer, LapRecord> themes = new HashMap<Integer, LapRecord>() {{
        put(0, new LapRecord("Classic", 1, R.drawable.theme_classic, false));
        put(1, new LapRecord("Classic Plain", 2, R.drawable.theme_plain, false));
        put(2, new LapRecord("Dotted", 3, R.drawable.theme_dotted, false));
        put(3, new LapRecord("Gradient Dotted", 6, R.drawable.theme_dotted_gradient, true));
        put(4, new LapRecord("Filled", 5, R.drawable.theme_filled, true));
        put(5, new LapRecord("Gradient Filled", 8, R.drawable.theme_filled_gradient, true));
        put(6, new LapRecord("Lined", 4, R.drawable.theme_lined, false));
        put(7, new LapRecord("Gradient Lined", 7, R.drawable.theme_lined_gradient, true));
    }};

    public static final String[] hashes = new String[]{
            "A0308C96FA45D032F4B9551E592BB3FE",
            "CB77DD29D2B240F22D6CB921C0A17F19",
            "794DB80F50FCD497F5C60AD107B83DE9",
            "06C018DA1E681AFFB0B06F88EF49EAA5",
            "64EB78F6947FF441E4371DDB62E88865",
            "68AAAE03454A206615019816CF7311BD",
            "837D10DA143992B322EA452ABB7AB2C9",
            "0D59F31A08B98BE3D5C8EB826EE6B286",
            "B68DF2622A19A5CF0BA4CF0F9173D5FD",
            "7A8C4D4621AE813045535744AF3D93AF",
            "4AFFDFA06B2166733353FB67C12D1E30"};
}
