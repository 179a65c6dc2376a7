/*
 * Draws a circular timer: an optional ring of 40 ticks, a full background circle, and a gradient
 * progress arc from the top, with centered time text and optional title and unit text. initPaints
 * turns diameter, progress width, tick length and dial gap into the arc rectangle, the center and
 * the paints, so most size and color setters call it again. setTime goes through animateTo, which
 * maps milliseconds to an arc angle against the maximum set by setMaxValues and animates toward
 * it.
 */
package ui.dial;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.common.AppUtils;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;

/**
 * 圆环进度条
 */
public class DialProgressView extends BaseProgressView {

    public Paint progressPaint;
    public Paint arcPaint;// 圆弧笔
    public Paint timePaint;// 文字笔
    public Paint unitPaint;// 文字笔
    public Paint titlePaint;// 文字笔
    public Paint tickPaint;

    public String unit;
    public String title;

    public float centerX;
    public float centerY;

    /**
     * reset replaces this with half the screen width, and the factory may override it through
     * setDiameter.
     */
    public float diameter = 20;// 圆环大小

    /**
     * 进度圆弧角度
     */
    public float sweepAngle = 270;
    /**
     * The angle the next animation starts from. animateTo moves it to each new target before the
     * animator starts.
     */
    public float currentAngle = sweepAngle;
    /**
     * Computed as 360 / maxSeconds in setMaxValues. For example, setMaxValues(60000) gives 60 s
     * and 6 degrees per second.
     */
    public float degreesPerSecond;
    /**
     * reset replaces these four stops with three: red, yellow, green.
     */
    public int[] colors = new int[]{Color.YELLOW, Color.YELLOW, Color.RED, Color.GREEN};
    /**
     * 最大时间 秒  默认1min
     */
    public float maxSeconds = 60;
    /**
     * 当前时间  秒
     */
    public float currentSeconds = 0;

    public boolean showTitle;
    public boolean showContent;
    public boolean showUnit;
    public boolean showDial;

    /**
     * 背景圆弧宽度
     */
    public float bgArcWidth = AppUtils.dpToPx(2.f);
    /**
     * 进度圆弧宽度
     */
    public float progressWidth = AppUtils.dpToPx(10);

    /**
     * 时间字体大小
     */
    public float timeTextSize = AppUtils.dpToPx(40);
    /**
     * 单位字体大小
     */
    public float intervalTextSize;
    /**
     * title字体大小
     */
    public float gapTextSize;

    /**
     * The square the arcs are drawn in, inset so the stroke and the ticks fit inside the measured
     * size.
     */
    public RectF arcRect;
    public int viewWidth;
    public int viewHeight;

    public PaintFlagsDrawFilter drawFilter;
    public ValueAnimator animator;
    public SweepGradient sweepGradient;
    public Matrix matrix;

    /**
     * 动画时长
     */
    public int animationDuration;

    /**
     * 长点高度
     */
    public float longDegreeHeight;
    /**
     * 短点高度
     */
    public float shortDegreeHeight;
    /**
     * 表盘/刻度间隙
     */
    public int dialDegreeGap;
    /**
     * 进度条背景色
     */
    public int trackColor;
    /**
     * The string drawn at the center. It is set by animateTo from the caller's display text.
     */
    public String timeText;

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * The second set of tick sizes (13, 5 and 8 dp) is the one kept. reset then sets the diameter
     * and colors, and initPaints builds the geometry and paints from them.
     */
    public DialProgressView(Context context) {
        super(context, null);

        longDegreeHeight = AppUtils.dpToPx(50);
        shortDegreeHeight = AppUtils.dpToPx(50);
        dialDegreeGap = AppUtils.dpToPx(50);
        intervalTextSize = getResources().getDimension(R.dimen.text_interval);
        gapTextSize = getResources().getDimension(R.dimen.text_gap);
        animationDuration = 1000;
        longDegreeHeight = AppUtils.dpToPx(13);
        shortDegreeHeight = AppUtils.dpToPx(5);
        dialDegreeGap = AppUtils.dpToPx(8);
        trackColor = Color.parseColor("#414141");
        timeText = "00:00:00";
        reset();
        initPaints();
    }

    /**
     * Full display width in pixels, read through WindowManager. reset uses it to size the
     * diameter.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        return width;
    }

    /**
     * 添加文字表述
     * @param isNeedTitle true: 需要title，默认为true
     */
    private void setIsNeedTitle(boolean isNeedTitle) {
        showTitle = isNeedTitle;
    }

    /**
     * 设置title
     *
     * @param title
     */
    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置底部文字信息
     *
     * @param unit
     */
    private void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * ms is the remaining or elapsed time in milliseconds. The text is shown as given.
     */
    @Override
    public void setTime(float ms, String displayTime) {
        animateTo(ms, displayTime);
    }

    /**
     * 还原重置
     */
    public final void reset() {
        // Animates to the current value, sets the maximum, and restores the flags, widths, texts
        // and colors. The animateTo and setMaxValues pair runs again at the end, after
        // currentSeconds and maxSeconds have been reset.
        animateTo(currentSeconds, "00:00:00");
        setMaxValues(maxSeconds);
        bgArcWidth = progressWidth = AppUtils.dpToPx(10);
        showTitle = true;
        showContent = true;
        showUnit = true;
        showDial = true;

        unit = "";
        title = "";

        currentSeconds = 0;
        maxSeconds = 60;

        // Half the screen width. For example, a 1080 px wide screen gives a 540 px diameter.
        diameter = (getScreenWidth() * 2.5f) / 5.f;

        colors = new int[]{Color.parseColor("#ff0000"), Color.parseColor("#ffff00"), Color.parseColor("#00ff00")};
        animateTo(currentSeconds, "00:00:00");
        setMaxValues(maxSeconds);
    }

    /**
     * Builds a new rectangle, new paints, a new gradient and a new matrix from the current fields.
     * Changes to sizes, colors or text sizes show only after this runs.
     */
    public void initPaints() {
        arcRect = new RectF();
        // The inset is longDegreeHeight + progressWidth / 2 + dialDegreeGap. With 13, 10 and 8 dp
        // that is 26 dp, so the stroke's outer edge meets the inner ends of the ticks.
        arcRect.top = longDegreeHeight + progressWidth / 2 + dialDegreeGap;
        arcRect.left = longDegreeHeight + progressWidth / 2 + dialDegreeGap;

        arcRect.right = longDegreeHeight + progressWidth / 2 + dialDegreeGap + diameter;
        arcRect.bottom = longDegreeHeight + progressWidth / 2 + dialDegreeGap + diameter;

        // Half of the side reported by onMeasure. For example, 26 dp + diameter / 2, which is also
        // the middle of arcRect.
        centerX = (2 * longDegreeHeight + progressWidth + diameter + 2 * dialDegreeGap) / 2;
        centerY = (2 * longDegreeHeight + progressWidth + diameter + 2 * dialDegreeGap) / 2;

        tickPaint = new Paint();
        tickPaint.setColor(Color.parseColor("#515151"));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);    // 抗锯齿
        arcPaint.setStyle(Paint.Style.STROKE); // 设置画笔为空心
        arcPaint.setStrokeWidth(bgArcWidth); // 画笔宽度
        arcPaint.setColor(trackColor); // 画笔颜色
        arcPaint.setStrokeCap(Paint.Cap.ROUND);    // 半圆形

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);    //抗锯齿
        progressPaint.setStyle(Paint.Style.STROKE); //设置空心
        progressPaint.setStrokeWidth(progressWidth); // 画笔宽度
        progressPaint.setColor(Color.GREEN); //画笔颜色

        timePaint = new Paint();
        timePaint.setTextSize(timeTextSize);
        timePaint.setColor(Color.WHITE);
        timePaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new Paint();
        unitPaint.setTextSize(intervalTextSize);
        unitPaint.setColor(Color.parseColor("#fefefe"));
        unitPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setTextSize(gapTextSize);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The first argument (0) clears no flags. The second turns on anti-aliasing and bitmap
        // filtering for every draw on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // A null positions array spreads the colors evenly around the full circle, starting at 3
        // o'clock until the matrix in onDraw rotates it.
        sweepGradient = new SweepGradient(centerX, centerY, colors, null);
        matrix = new Matrix();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (showDial) {
            // 40 ticks at 9 degrees each make a full turn. Every fifth tick is long, which gives 8
            // long ticks 45 degrees apart. The short ticks are centered within the long length by
            // the offset (long - short) / 2, which is 4 dp for 13 and 5 dp.
            for (int i = 0; i < 40; i++) {
                if (i % 5 == 0) {
                    tickPaint.setStrokeWidth(AppUtils.dpToPx(2));
                    tickPaint.setColor(Color.parseColor("#515151"));
                    canvas.drawLine(centerX,
                            centerY - diameter / 2 - progressWidth / 2 - dialDegreeGap,
                            centerX,
                            centerY - diameter / 2 - progressWidth / 2 - dialDegreeGap - longDegreeHeight, tickPaint);
                } else {
                    tickPaint.setStrokeWidth(AppUtils.dpToPx(1.4f));
                    tickPaint.setColor(Color.parseColor("#515151"));
                    canvas.drawLine(centerX,
                            centerY - diameter / 2 - progressWidth / 2 - dialDegreeGap - (longDegreeHeight - shortDegreeHeight) / 2,
                            centerX,
                            centerY - diameter / 2 - progressWidth / 2 - dialDegreeGap - (longDegreeHeight - shortDegreeHeight) / 2 - shortDegreeHeight, tickPaint);
                }
                // The rotations add up to 360 degrees, so the canvas is back at its start angle
                // before the arcs are drawn.
                canvas.rotate(9, centerX, centerY);
            }
        }
        //画一个背景的圆弧
        canvas.drawArc(arcRect, 270, 360, false, arcPaint);

        // Rotates the gradient by 270 degrees so its first color sits at the top, where the arcs
        // start.
        matrix.setRotate(270, centerX, centerY);
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);

        //画进度圆弧，这里Paint为渐变色
        canvas.drawArc(arcRect, 270, sweepAngle, false, progressPaint);

        //画时间
        if (showContent) {
            // Shifting the baseline by a third of the text size roughly centers the digits
            // vertically.
            canvas.drawText(timeText, centerX, centerY + timeTextSize / 3, timePaint);
        } else {
            canvas.drawText("", centerX, centerY + timeTextSize / 3, timePaint);
        }
        //画单位文字
        if (showUnit) {
            // The offset grows with the view width in dp. For example, 300 dp gives 300 * 12 =
            // 3600, and the int division by 100 makes 36 px below the time text offset.
            int width = getWidth();
            float size = AppUtils.pxToDp(getContext(), width);
            float result = size * 12;
            canvas.drawText(unit, centerX, centerY + (int) result / 100 + 2 * timeTextSize / 3, unitPaint);
        }

        //画title文字
        if (showTitle) {
            // Same scheme above the time text, using 4 instead of 12. For example, 300 dp gives 12
            // px.
            int width = getWidth();
            float size = AppUtils.pxToDp(getContext(), width);
            float result = size * 4;
            canvas.drawText(title, centerX, centerY - 2 * timeTextSize / 3 - (int) result / 100, titlePaint);
        }
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The side is 2 * longDegreeHeight + progressWidth +
        // diameter + 2 * dialDegreeGap. For example, 52 dp plus the diameter with the default 13,
        // 10 and 8 dp.
        setMeasuredDimension(
                (int) (longDegreeHeight * 2 + progressWidth + diameter + 2 * dialDegreeGap),
                (int) (longDegreeHeight * 2 + progressWidth + diameter + 2 * dialDegreeGap));
    }

    /**
     * 设置最大时间
     *
     * @param millis
     */
    public void setMaxValues(float millis) {
        // The argument is in milliseconds. 60000 gives 60 seconds, and degreesPerSecond becomes
        // 360 / 60 = 6.
        this.maxSeconds = millis / 1000f;
        degreesPerSecond = 360 / maxSeconds;
    }

    public void setAnimation(int duration) {
        animationDuration = duration;
    }

    @Override
    public void setBackgroundTrackColor(int color) {
        trackColor = color;
        initPaints();
    }

    public void setBgArcWidth(int bgArcWidth) {
        this.bgArcWidth = bgArcWidth;
    }

    /**
     * Rounds up to whole seconds and clamps to the range 0 to maxSeconds. For example, with a 60 s
     * maximum, 14200 ms becomes 15 s, and 15 × 6 = 90 degrees.
     */
    public final void animateTo(float ms, String displayTime) {
        float seconds = (float) Math.ceil(ms / 1000f);
        seconds = seconds > maxSeconds ? maxSeconds : seconds;
        seconds = seconds < 0 ? 0 : seconds;
        timeText = displayTime;
        currentSeconds = seconds;

        sweepAngle = seconds * degreesPerSecond;

        // A zero time shows the 270-degree arc instead of an empty one.
        if (sweepAngle == 0) {
            sweepAngle = 270;
        }

        animator = ValueAnimator.ofFloat(currentAngle,sweepAngle);
        animator.setDuration(animationDuration);
        animator.setTarget(sweepAngle);
        animator.addUpdateListener(new DialAnimationListener(this));
        // currentAngle is set to the target immediately. A call made during a running animation
        // therefore starts from that animation's target, not from what is on screen. It is set
        // before start(), whose first update already writes the start value to sweepAngle.
        currentAngle = sweepAngle;
        // start animator
        animator.start();
    }

    @Override
    public void setColors(int[] colors) {
        // The gradient is built from these colors in initPaints, so the array is used as given.
        this.colors = colors;
        initPaints();
    }

    /**
     * The arc rectangle and the center move, but onMeasure reflects the new size only on the next
     * layout.
     */
    public void setDiameter(int diameter) {
        this.diameter = diameter;
        initPaints();
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
        initPaints();
    }

    public void setIsContent(boolean content) {
        showContent = content;
    }

    public void setIsNeedDial(boolean needDail) {
        showDial = needDail;
    }

    public void setTextSize(int size) {
        timeTextSize = size;
        initPaints();
    }

    public void setHintSize(int size) {
        intervalTextSize = size;
        initPaints();
    }

    public void setLongdegreeHeight(int longdegreeHeight) {
        // The argument is taken as dp and converted to pixels before initPaints uses it.
        this.longDegreeHeight = AppUtils.dpToPx(longdegreeHeight);
        initPaints();
    }

    public void setShortdegreeHeight(int shortdegreeHeight) {
        this.shortDegreeHeight = AppUtils.dpToPx(shortdegreeHeight);
        initPaints();
    }

    public void setDialThickness(int dialThickness) {
        // Sets the background and progress strokes to the same width, converted from dp.
        progressWidth = bgArcWidth = AppUtils.dpToPx(dialThickness);
        initPaints();
    }

    public void setDistanceBetweenDialAndDegree(int distance) {
        dialDegreeGap = AppUtils.dpToPx(distance);
        initPaints();
    }

    public void setIsNeedUnit(boolean unit) {
        showUnit = unit;
    }

    @Override
    public void setMax(float max) {
        setMaxValues(max);
    }

    @Override
    public void setTimeTextSize(int size) {
        setTextSize(size);
    }

    @Override
    public void setIntervalTextSize(int size) {
        setHintSize(size);
    }

    @Override
    public void setIntervalInfo(String info) {
        setUnit(info);
    }

    @Override
    public void setGapTextSize(int size) {
        // Unlike the other text setters, this one does not call initPaints, so titlePaint keeps
        // its old size until the next initPaints.
        gapTextSize = size;
    }

    @Override
    public void setGapInfo(String info) {
        setTitle(info);
    }
}
