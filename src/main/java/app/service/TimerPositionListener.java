/*
 * Positions the floating timer near the top-right corner on its first layout, using the measured
 * view width. Setting the service's positioned flag before moving makes every later layout
 * callback a no-op, which keeps the window where the user dragged it.
 */
package app.service;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.dalsavex.timerapp.service.FloatingTimerService;

public class TimerPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    public final FloatingTimerService service;

    public final WindowManager.LayoutParams layoutParams;

    public TimerPositionListener(FloatingTimerService serviceContext, WindowManager.LayoutParams layoutParams) {
        this.service = serviceContext;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onGlobalLayout() {
        if (service.positioned) return;
        service.positioned = true;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // With gravity TOP|START the offsets count from the top-left; screen 720 wide and view 180
        // wide give x = 720 - (180 + 30) = 510, y = 45.
        layoutParams.x = service.displayMetrics.widthPixels - (service.floatingView.getMeasuredWidth()
                + service.floatingView.getMeasuredWidth() / 6);
        layoutParams.y = service.floatingView.getMeasuredWidth() / 4;
        service.windowManager.updateViewLayout(service.floatingView, layoutParams);
    }
}
