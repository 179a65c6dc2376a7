/*
 * Collects property animators from one or more AnimatorBuilders and plays them together as one
 * AnimatorSet, with shared duration, delay, interpolator and repeat settings. AnimationSet.create
 * returns a builder; its addProperty calls fill the animator list, and its start calls back into
 * start here. Sets can be linked through next and previous: the set in next plays first, and when
 * it ends AnimationSetListener clears the link and starts this one.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet {

    public List<AnimatorBuilder> builders = new ArrayList<>();

    public AnimatorSet animatorSet;
    public AnimationStartListener startListener;
    public AnimationStopListener stopListener;
    /**
     * Defaults to 3000 ms and is passed to the AnimatorSet, which applies it to every child
     * animator.
     */
    public long duration = 3000;
    public long startDelay = 0;
    public Interpolator interpolator = null;
    public int repeatCount = 0;
    public int repeatMode = ValueAnimator.RESTART;

    public View targetView = null;

    public AnimationSet next = null;
    public AnimationSet previous = null;

    public static AnimatorBuilder create(View... views) {
        AnimationSet animationSet = new AnimationSet();
        AnimatorBuilder builder = new AnimatorBuilder(animationSet, views);
        animationSet.builders.add(builder);
        return builder;
    }

    public void start() {
        // a linked set has to run first; this one is started from its end listener
        if (next != null) {
            next.start();
            return;
        }

        List<Animator> list = new ArrayList<>();
        for (AnimatorBuilder builder : builders) {
            List<Animator> animators = builder.animators;
            // A builder's own interpolator goes on each of its animators. A set-level interpolator
            // given below is applied by the AnimatorSet to all children and so takes its place.
            if (builder.interpolator != null) {
                animators.forEach(x -> x.setInterpolator(builder.interpolator));
            }
            list.addAll(animators);
        }

        for (Animator animator : list) {
            // Repeat settings exist only on ValueAnimator, so they are set on each child; the
            // ObjectAnimators from addProperty qualify.
            if (animator instanceof ValueAnimator) {
                ValueAnimator valueAnimator = ((ValueAnimator) animator);
                valueAnimator.setRepeatCount(repeatCount);
                valueAnimator.setRepeatMode(repeatMode);
            }

        }

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(list);
        animatorSet.setDuration(duration);
        animatorSet.setStartDelay(startDelay);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.addListener(new AnimationSetListener(this));

        if (targetView != null){
            // wait until the target view is about to be drawn
            targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    animatorSet.start();
                    targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels this drawing pass, and removing the listener keeps
                    // the set from starting again on later draws.
                    return false;
                }
            });
        } else {
            animatorSet.start();
        }
    }

}
