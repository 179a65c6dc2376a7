package ui.dial;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;

/**
 * A horizontal bar clock: the gap line on top, the time text, the bar and the interval line under
 * it. Style 0 draws the bar as a row of dots or lines of dotWidth x dotHeight, style 1 as one
 * filled bar. The filled part shows progress against max in the theme's colours, as a gradient
 * from the first to the last colour; the rest of the bar shows the track colour.
 */
public class BarProgressView extends BaseProgressView {

    public float dotWidth;
    public float dotHeight;
    public int viewWidth;
    public int viewHeight;
    public int[] colors = new int[]{0xFFFF9800, 0xFFFF9800};
    public int trackColor = 0xFF414141;
    public int style;
    /**
     * 0 spreads the colours over the whole bar, 1 over the filled part only.
     */
    public int shader;
    public BlurMaskFilter.Blur blurStyle;
    /**
     * The stopwatch never sets a maximum: it passes 1 to light the whole bar and 0 to empty it.
     */
    public float max = 1;
    public float progress;
    public String timeText = "00:00:00";
    public String intervalInfo = "";
    public String gapInfo = "";
    public Paint trackPaint, progressPaint, timePaint, infoPaint, gapPaint;

    public BarProgressView(Context context) {
        super(context, null);
        timePaint = textPaint(getResources().getDimension(R.dimen.text_progress));
        infoPaint = textPaint(getResources().getDimension(R.dimen.text_interval));
        gapPaint = textPaint(getResources().getDimension(R.dimen.text_gap));
        init();
    }

    private static Paint textPaint(float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        return paint;
    }

    /**
     * Applies the colours, style and blur set so far.
     */
    public void init() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(colors[0]);
        if (blurStyle != null) {
            // Mask filters are drawn only in software.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            progressPaint.setMaskFilter(new BlurMaskFilter(Math.max(1f, barHeight() / 4), blurStyle));
        }
        invalidate();
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setBlurStyle(BlurMaskFilter.Blur blurStyle) {
        this.blurStyle = blurStyle;
    }

    public void setShader(int shader) {
        this.shader = shader;
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        init();
    }

    @Override
    public void setBackgroundTrackColor(int color) {
        trackColor = color;
        init();
    }

    @Override
    public void setTime(float ms, String displayTime) {
        progress = ms;
        timeText = displayTime;
        invalidate();
    }

    @Override
    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    @Override
    public void setTimeTextSize(int size) {
        timePaint.setTextSize(size);
    }

    @Override
    public void setIntervalTextSize(int size) {
        infoPaint.setTextSize(size);
    }

    @Override
    public void setGapTextSize(int size) {
        gapPaint.setTextSize(size);
    }

    @Override
    public void setIntervalInfo(String info) {
        intervalInfo = info;
        invalidate();
    }

    @Override
    public void setGapInfo(String info) {
        gapInfo = info;
        invalidate();
    }

    /**
     * The filled share of the bar, from 0 to 1; 0 while max is not positive.
     */
    public float fraction() {
        return max > 0 ? Math.max(0f, Math.min(1f, progress / max)) : 0f;
    }

    private float barHeight() {
        return style == 1 || dotHeight <= 0 ? Math.max(8f, viewHeight / 8f) : dotHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth > 0 ? viewWidth : getSuggestedMinimumWidth(), viewHeight > 0 ? viewHeight : getSuggestedMinimumHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float barHeight = barHeight();
        float barTop = height * 0.6f - barHeight / 2;
        float filled = width * fraction();
        progressPaint.setShader(new LinearGradient(0, 0, shader == 1 && filled > 0 ? filled : width, 0,
                colors, null, Shader.TileMode.CLAMP));

        canvas.drawText(gapInfo, width / 2, gapPaint.getTextSize(), gapPaint);
        canvas.drawText(timeText, width / 2, barTop - timePaint.getTextSize() / 3, timePaint);
        canvas.drawText(intervalInfo, width / 2, barTop + barHeight + infoPaint.getTextSize() * 1.5f, infoPaint);

        if (style == 1) {
            RectF bar = new RectF(0, barTop, width, barTop + barHeight);
            canvas.drawRoundRect(bar, barHeight / 2, barHeight / 2, trackPaint);
            if (filled > 0) {
                bar.right = filled;
                canvas.drawRoundRect(bar, barHeight / 2, barHeight / 2, progressPaint);
            }
            return;
        }
        // Dots or lines spaced by one dot width; a dot whose start lies in the filled part is lit.
        float dot = Math.max(1f, dotWidth);
        int count = Math.max(1, (int) ((width + dot) / (2 * dot)));
        float start = (width - (count * 2 - 1) * dot) / 2;
        for (int i = 0; i < count; i++) {
            float left = start + i * 2 * dot;
            RectF rect = new RectF(left, barTop, left + dot, barTop + barHeight);
            canvas.drawRoundRect(rect, dot / 2, dot / 2, left < filled ? progressPaint : trackPaint);
        }
    }
}
