/*
 * Fluent builder that turns property values into one ObjectAnimator per view and keeps them in a
 * list, which the parent AnimationSet reads when it starts.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimatorBuilder {
    public final AnimationSet parent;
    public final View[] views;
    public final List<Animator> animators = new ArrayList<>();
    public boolean useDpValues = false;
    public Interpolator interpolator = null;

    public AnimatorBuilder(AnimationSet parent, View... views) {
        this.parent = parent;
        this.views = views;
    }

    public AnimatorBuilder addProperty(String propertyName, float... values) {
        // Each call adds one animator per view, so repeating a property adds more animators
        // instead of replacing the earlier ones.
        for (View view : views) {
            float[] propertyValues;
            if (!useDpValues) {
                propertyValues = values;
            } else {
                // values are given in dp; convert them to px with the first view's density
                propertyValues = new float[values.length];
                for (int i = 0; i < values.length; i++) {
                    // For example, 8 dp at density 3.0 becomes 24 px.
                    propertyValues[i] = values[i] * views[0].getContext().getResources().getDisplayMetrics().density;
                }
            }
            animators.add(ObjectAnimator.ofFloat(view, propertyName, propertyValues));
        }
        return this;
    }

    /**
     * Returns the parent set rather than this builder, which ends the builder chain.
     */
    public AnimationSet start() {
        parent.start();
        return parent;
    }
}
