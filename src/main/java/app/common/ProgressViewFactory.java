/*
 * Builds the timer progress view for a numbered theme. Both constructors read the same fixed pixel
 * sizes from the application's dimension resources. The first takes the view and text sizes from
 * those resources; the second takes them from the caller, along with a customSize flag. createView
 * picks a DialProgressView or a BarProgressView by themeType and feeds it sizes and the colors
 * from getThemeColors. When customSize is set, it finally overrides the three text sizes. The
 * theme numbers it handles (1 to 8) are the same as the second argument of the ThemeRegistry
 * entries.
 */
package app.common;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;
import com.dalsavex.timerapp.LApplication;

import ui.dial.BarProgressView;
import ui.dial.BaseProgressView;
import ui.dial.DialProgressView;

/**
 * Holds no shared state. Each instance keeps one theme and one size set, and every createView call
 * builds a new, independent view from them.
 */
public class ProgressViewFactory {
    /**
     * The tick lengths and the dial gap are converted from dp to pixels by AppUtils. All the other
     * fixed sizes below come from dimension resources. None of them changes after construction.
     */
    public final int longDegreeHeightPx;
    public final int shortDegreeHeightPx;

    public final int dialDegreeGapPx;
    public final int colorArchWidthPx;
    public final int colorArchDiameterPx;
    public final int serviceDotWidthPx;
    public final int serviceDotHeightPx;
    public final int serviceLineWidthPx;
    public final int serviceLineHeightPx;
    public final int fragmentDotWidthPx;
    public final int fragmentDotHeightPx;
    public final int fragmentLineWidthPx;
    public final int fragmentLineHeightPx;
    public final int progressBarHeightPx;
    public final int progressBarWidthPx;
    public final int textProgressPx;
    public final int textGapPx;
    public final int textIntervalPx;
    public final Context context;
    public final boolean animate;
    /**
     * The view size and the three text sizes. The first constructor sets them from the resource
     * sizes; the second takes them from the caller. createView reads them only when it is called.
     */
    public int currentWidth;
    public int currentHeight;
    public int timeTextSize;
    public int intervalTextSize;
    public int gapTextSize;
    /**
     * When true, createView uses the service dot, line and arch sizes instead of the fragment or
     * resource ones, and applies the three caller text sizes at the end.
     */
    public boolean customSize = false;
    public final int themeType;


    /**
     * The default constructor. customSize stays false, so createView uses the fragment dot and
     * line sizes, and the text sizes are never pushed onto the view.
     */
    public ProgressViewFactory(Context context, boolean animate, int theme_type) {
        this.longDegreeHeightPx = AppUtils.dpToPx(2.5f);
        this.shortDegreeHeightPx = AppUtils.dpToPx(1f);
        this.dialDegreeGapPx = AppUtils.dpToPx(1f);
        // getDimension returns pixels as a float, and the int cast truncates the value. For
        // example, 12.75 px becomes 12.
        this.colorArchWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_color_arch_width);
        this.colorArchDiameterPx = (int) LApplication.instance.getResources().getDimension(R.dimen.color_arch_service_diameter);
        this.serviceDotWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_dot_width);
        this.serviceDotHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_dot_height);
        this.serviceLineWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_line_width);
        this.serviceLineHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_line_height);
        this.fragmentDotWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.fragment_dot_width);
        this.fragmentDotHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.fragment_dot_height);
        this.fragmentLineWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.fragment_line_width);
        this.fragmentLineHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.fragment_line_height);
        this.progressBarHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.progressbar_height);
        this.progressBarWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.progressbar_width);
        this.textProgressPx = (int) LApplication.instance.getResources().getDimension(R.dimen.text_progress);
        this.textGapPx = (int) LApplication.instance.getResources().getDimension(R.dimen.text_gap);
        this.textIntervalPx = (int) LApplication.instance.getResources().getDimension(R.dimen.text_interval);
        // By default the view takes the progress-bar dimensions. The text sizes take the
        // text_progress, text_interval and text_gap resources.
        this.currentWidth = progressBarWidthPx;
        this.currentHeight = progressBarHeightPx;
        this.timeTextSize = textProgressPx;
        this.intervalTextSize = textIntervalPx;
        this.gapTextSize = textGapPx;
        this.animate = animate;
        this.context = context;
        this.themeType = theme_type;
    }

    /**
     * Caller-sized constructor. The fixed sizes are read exactly as in the other constructor; only
     * the mutable sizes and customSize come from the arguments.
     */
    public ProgressViewFactory(Context context, boolean animate, int currentWidth, int currentHeight, int timeTextSize, int intervalTextSize, int gapTextSize, boolean customSize, int theme_type) {
        this.longDegreeHeightPx = AppUtils.dpToPx(2.5f);
        this.shortDegreeHeightPx = AppUtils.dpToPx(1f);
        this.dialDegreeGapPx = AppUtils.dpToPx(1f);
        this.colorArchWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_color_arch_width);
        this.colorArchDiameterPx = (int) LApplication.instance.getResources().getDimension(R.dimen.color_arch_service_diameter);
        this.serviceDotWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_dot_width);
        this.serviceDotHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_dot_height);
        this.serviceLineWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_line_width);
        this.serviceLineHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.service_line_height);
        this.fragmentDotWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.fragment_dot_width);
        this.fragmentDotHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.fragment_dot_height);
        this.fragmentLineWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.fragment_line_width);
        this.fragmentLineHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.fragment_line_height);
        this.progressBarHeightPx = (int) LApplication.instance.getResources().getDimension(R.dimen.progressbar_height);
        this.progressBarWidthPx = (int) LApplication.instance.getResources().getDimension(R.dimen.progressbar_width);
        this.textProgressPx = (int) LApplication.instance.getResources().getDimension(R.dimen.text_progress);
        this.textGapPx = (int) LApplication.instance.getResources().getDimension(R.dimen.text_gap);
        this.textIntervalPx = (int) LApplication.instance.getResources().getDimension(R.dimen.text_interval);
        this.animate = animate;
        this.context = context;
        this.currentHeight = currentHeight;
        this.currentWidth = currentWidth;
        this.timeTextSize = timeTextSize;
        this.intervalTextSize = intervalTextSize;
        this.gapTextSize = gapTextSize;
        this.customSize = customSize;
        this.themeType = theme_type;
    }

    /**
     * Returns a new array on each call. Themes 2 to 5 repeat one resource color three times, so
     * any blend across the stops stays one hue. Theme 8 has only two stops. Any number outside 1
     * to 8, 0 included, falls through to the same red, yellow, green order as theme 1.
     */
    public final int[] getThemeColors() {
        switch (themeType) {
            case 1:
                return new int[]{Color.RED, Color.YELLOW, Color.GREEN};
            case 2:
                return new int[]{context.getResources().getColor(R.color.colorAccent), context.getResources().getColor(R.color.colorAccent), context.getResources().getColor(R.color.colorAccent)};
            case 3:
                return new int[]{context.getResources().getColor(R.color.theme_bright_yellow), context.getResources().getColor(R.color.theme_bright_yellow), context.getResources().getColor(R.color.theme_bright_yellow)};
            case 4:
                return new int[]{context.getResources().getColor(R.color.theme_green), context.getResources().getColor(R.color.theme_green), context.getResources().getColor(R.color.theme_green)};
            case 5:
                return new int[]{context.getResources().getColor(R.color.theme_reddit), context.getResources().getColor(R.color.theme_reddit), context.getResources().getColor(R.color.theme_reddit)};
            case 6:
                return new int[]{context.getResources().getColor(R.color.theme_gradient_from), context.getResources().getColor(R.color.theme_gradient_mid), context.getResources().getColor(R.color.theme_gradient_to)};
            case 7:
                return new int[]{Color.GREEN, Color.RED, Color.YELLOW};
            case 8:
                return new int[]{Color.parseColor("#ec9f05"), Color.parseColor("#ff4e00")};
        }
        return new int[]{Color.RED, Color.YELLOW, Color.GREEN};
    }

    /**
     * Themes 1 and 2, and any unlisted number, get a DialProgressView; theme 2 reaches it through
     * default. Themes 3 to 8 get a BarProgressView. Each bar branch calls its setters and ends
     * with init(). On the dial, most size and color setters rebuild the paints as they are called.
     */
    public BaseProgressView createView() {
        BaseProgressView view;
        switch (themeType) {
            case 1:
                view = new DialProgressView(context);
                // The dial fills its parent. Its own onMeasure ignores the measure specs and
                // reports a square built from its diameter and tick sizes.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((DialProgressView) view).setViewHeight(currentHeight);
                view.setColors(getThemeColors());
                ((DialProgressView) view).setViewWidth(currentWidth);
                ((DialProgressView) view).setDiameter((int) LApplication.instance.getResources().getDimension(R.dimen.color_arch_width));
                // A zero duration makes the dial's animator jump straight to the target angle on
                // each setTime.
                if (animate == false) {
                    ((DialProgressView) view).setAnimation(0);
                }

                // Replaces the color_arch_width diameter set just above with the service arch
                // diameter. Each of these dial setters calls initPaints, so the rectangle and
                // center are recomputed after every one.
                if (customSize) {
                    ((DialProgressView) view).setDiameter(colorArchDiameterPx);
                    ((DialProgressView) view).setProgressWidth(colorArchWidthPx);
                    ((DialProgressView) view).setLongdegreeHeight(longDegreeHeightPx);
                    ((DialProgressView) view).setShortdegreeHeight(shortDegreeHeightPx);
                    ((DialProgressView) view).setDialThickness(colorArchWidthPx);
                    ((DialProgressView) view).setGapTextSize(gapTextSize);
                    ((DialProgressView) view).setDistanceBetweenDialAndDegree(dialDegreeGapPx);
                }


                break;
            // Dotted themes, plain and gradient. Style 0, the timer background track color, and a
            // dot size that depends on customSize.
            case 3:
            case 6:
                view = new BarProgressView(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(currentWidth, currentHeight));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(6, 6, 6, 6);
                ((BarProgressView) view).setViewHeight(currentHeight);
                ((BarProgressView) view).setViewWidth(currentWidth);

                // The dot sizes are written straight into the dotWidth and dotHeight fields. For
                // example, with customSize true these are serviceDotWidthPx and
                // serviceDotHeightPx; otherwise they are the fragment values.
                float dot_width = customSize ? serviceDotWidthPx : fragmentDotWidthPx;
                float dot_height = customSize ? serviceDotHeightPx : fragmentDotHeightPx;
                ((BarProgressView) view).dotWidth = dot_width;
                ((BarProgressView) view).dotHeight = dot_height;
                ((BarProgressView) view).setColors(getThemeColors());
                ((BarProgressView) view).setBackgroundTrackColor(context.getResources().getColor(R.color.colorTimerBackground));
                ((BarProgressView) view).setStyle(0);
                ((BarProgressView) view).init();
                break;

            // Lined themes, plain and gradient. Same flow as the dotted branch, but the dot fields
            // receive the line dimensions.
            case 4:
            case 7:
                view = new BarProgressView(context);
                ((BarProgressView) view).setViewHeight(currentHeight);
                ((BarProgressView) view).setViewWidth(currentWidth);
                view.setLayoutParams(new ViewGroup.LayoutParams(currentWidth, currentHeight));
                ((BarProgressView) view).setColors(getThemeColors());
                ((BarProgressView) view).setStyle(0);
                ((BarProgressView) view).setBackgroundTrackColor(context.getResources().getColor(R.color.colorTimerBackground));
                float line_width,line_height;

                // The service line size is used for a caller-sized view, the fragment line size
                // otherwise.
                if (customSize) {
                    line_width = serviceLineWidthPx;
                    line_height = serviceLineHeightPx;
                } else {
                    line_width = fragmentLineWidthPx;
                    line_height = fragmentLineHeightPx;
                }

                ((BarProgressView) view).dotWidth = line_width;
                ((BarProgressView) view).dotHeight = line_height;
                ((BarProgressView) view).init();
                break;
            // Filled theme. Style 1 and the background track color; no dot or line size is
            // assigned in this branch.
            case 5:
                view = new BarProgressView(context);
                ((BarProgressView) view).setViewHeight(currentHeight);
                ((BarProgressView) view).setViewWidth(currentWidth);
                view.setLayoutParams(new ViewGroup.LayoutParams(currentWidth, currentHeight));
                ((BarProgressView) view).setBackgroundTrackColor(context.getResources().getColor(R.color.colorTimerBackground));
                ((BarProgressView) view).setStyle(1);
                ((BarProgressView) view).setColors(getThemeColors());
                ((BarProgressView) view).init();
                break;
            //gradient solid
            case 8:
                view = new BarProgressView(context);
                ((BarProgressView) view).setViewHeight(currentHeight);
                ((BarProgressView) view).setViewWidth(currentWidth);
                view.setLayoutParams(new ViewGroup.LayoutParams(currentWidth, currentHeight));
                ((BarProgressView) view).setStyle(1);
                ((BarProgressView) view).setBlurStyle(BlurMaskFilter.Blur.NORMAL);
                ((BarProgressView) view).setColors(getThemeColors());
                ((BarProgressView) view).setShader(1);
                ((BarProgressView) view).init();
                break;
            // Dial without tick marks. Its diameter ends as the color_arch_width resource,
            // overwriting the currentWidth value set just before. initPaints is called explicitly
            // after the colors.
            default:
                view = new DialProgressView(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((DialProgressView) view).setDiameter(currentWidth);
                ((DialProgressView) view).setViewHeight(currentHeight);
                ((DialProgressView) view).setDiameter((int) LApplication.instance.getResources().getDimension(R.dimen.color_arch_width));
                ((DialProgressView) view).setIsNeedDial(false);
                ((DialProgressView) view).setColors(getThemeColors());
                ((DialProgressView) view).initPaints();
                if (animate == false) {
                    ((DialProgressView) view).setAnimation(0);
                }

                // Same service-size overrides as theme 1, applied after the dial was set up
                // without ticks.
                if (customSize) {
                    ((DialProgressView) view).setDiameter(colorArchDiameterPx);
                    ((DialProgressView) view).setProgressWidth(colorArchWidthPx);
                    ((DialProgressView) view).setLongdegreeHeight(longDegreeHeightPx);
                    ((DialProgressView) view).setShortdegreeHeight(shortDegreeHeightPx);
                    ((DialProgressView) view).setDialThickness(colorArchWidthPx);
                    ((DialProgressView) view).setGapTextSize(gapTextSize);
                    ((DialProgressView) view).setDistanceBetweenDialAndDegree(dialDegreeGapPx);
                }
        }


        // Runs after every branch, so these caller sizes win over anything set earlier. On a dial,
        // the time and interval setters also rebuild the paints.
        if (customSize) {

            view.setTimeTextSize(timeTextSize);
            view.setIntervalTextSize(intervalTextSize);
            view.setGapTextSize(gapTextSize);
        }
        return view;
    }
}
