package ui.dial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A clock face that ProgressViewFactory builds for a theme. Times and maxima are in milliseconds.
 */
public abstract class BaseProgressView extends View {

    public BaseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows ms against the maximum and displayTime as the time text.
     */
    public abstract void setTime(float ms, String displayTime);

    public abstract void setMax(float max);

    public abstract void setColors(int[] colors);

    public abstract void setBackgroundTrackColor(int color);

    public abstract void setTimeTextSize(int size);

    public abstract void setIntervalTextSize(int size);

    public abstract void setGapTextSize(int size);

    /**
     * The line below the time, such as "Interval : 2/5".
     */
    public abstract void setIntervalInfo(String info);

    /**
     * The line above the time, such as "Gap running".
     */
    public abstract void setGapInfo(String info);
}
