/*
 * Forwards the AnimatorSet's start and end events to the set's optional listeners, and when the
 * set ends, starts the previous linked set.
 */
package ui.animation;

import android.animation.Animator;

public class AnimationSetListener implements Animator.AnimatorListener {
    public final AnimationSet animationSet;

    public AnimationSetListener(AnimationSet animationSet) {

        this.animationSet = animationSet;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (animationSet.startListener != null) {
            animationSet.startListener.onStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (animationSet.stopListener != null) {
            animationSet.stopListener.onStop();
        }

        if (animationSet.previous != null) {
            // Clearing next first makes previous.start() play its own animators rather than start
            // this set again.
            animationSet.previous.next = null;
            animationSet.previous.start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
