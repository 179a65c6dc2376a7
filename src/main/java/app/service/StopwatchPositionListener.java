/*
 * Places the floating stopwatch near the top-right corner once, after its first layout pass, when
 * its measured width is known. The service's positioned flag makes every later layout callback
 * return early, so later layout passes leave the window where the user put it.
 */
package app.service;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.dalsavex.timerapp.service.FloatingStopwatchService;

public class StopwatchPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    public final FloatingStopwatchService service;

    public final WindowManager.LayoutParams layoutParams;

    public StopwatchPositionListener(FloatingStopwatchService serviceContext, WindowManager.LayoutParams layoutParams) {
        this.service = serviceContext;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onGlobalLayout() {
        if (service.positioned) return;
        service.positioned = true;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Gravity TOP|START makes x and y offsets from the top-left; screen width 1080 and view
        // width 240 give x = 1080 - (240 + 40) = 800 and y = 60.
        layoutParams.x = service.displayMetrics.widthPixels - (service.floatingView.getMeasuredWidth()
                + service.floatingView.getMeasuredWidth() / 6);
        layoutParams.y = service.floatingView.getMeasuredWidth() / 4;
        service.windowManager.updateViewLayout(service.floatingView, layoutParams);
    }
}
