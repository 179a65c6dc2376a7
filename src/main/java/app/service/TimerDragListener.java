/*
 * Lets the user move the floating timer window by dragging it. Touch down stores the window's
 * position and the finger's raw screen point; each move adds the finger's travel to that stored
 * position and applies it through the service's WindowManager, updating the LayoutParams the
 * service also holds.
 */
package app.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalsavex.timerapp.service.FloatingTimerService;

public class TimerDragListener implements View.OnTouchListener {

    public final WindowManager.LayoutParams layoutParams;
    
    public final FloatingTimerService service;

    public int initialX;
    
    public int initialY;
    
    public float touchStartX;
    
    public float touchStartY;

    public TimerDragListener(FloatingTimerService service, WindowManager.LayoutParams layoutParams) {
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
        // The event is not consumed, so click listeners on the floating view keep working.
        return false;
    }
}
