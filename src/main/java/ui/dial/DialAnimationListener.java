package ui.dial;

import android.animation.ValueAnimator;

/**
 * Moves the drawn arc along the animator, from the previous angle to the new one.
 */
public class DialAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final DialProgressView view;

    public DialAnimationListener(DialProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.sweepAngle = (float) animation.getAnimatedValue();
        view.invalidate();
    }
}
