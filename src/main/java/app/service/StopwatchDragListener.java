/*
 * Makes the floating stopwatch window draggable. On touch down it records the window's current
 * position and the raw screen point of the finger; on each move it sets the position to the start
 * plus the finger's offset and applies it through the service's WindowManager. The LayoutParams
 * object is shared with the service, so the new position persists there.
 */
package app.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalsavex.timerapp.service.FloatingStopwatchService;

public class StopwatchDragListener implements View.OnTouchListener {

    public final WindowManager.LayoutParams layoutParams;
    
    public final FloatingStopwatchService service;

    public int initialX;
    
    public int initialY;
    
    public float touchStartX;
    
    public float touchStartY;

    public StopwatchDragListener(FloatingStopwatchService service, WindowManager.LayoutParams layoutParams) {
        this.service = service;
        this.layoutParams = layoutParams;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Save initial position and touch position
                initialX = layoutParams.x;
                initialY = layoutParams.y;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Update layout params based on movement
                layoutParams.x = initialX + (int) (event.getRawX() - touchStartX);
                layoutParams.y = initialY + (int) (event.getRawY() - touchStartY);
                // Update view position
                service.windowManager.updateViewLayout(service.floatingView, layoutParams);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
