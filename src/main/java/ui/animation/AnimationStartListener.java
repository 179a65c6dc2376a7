/*
 * Callback run when an AnimationSet's animators begin playing.
 */
package ui.animation;

public interface AnimationStartListener {
    void onStart();
}
