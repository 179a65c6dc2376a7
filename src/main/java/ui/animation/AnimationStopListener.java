/*
 * Callback run when an AnimationSet's animators finish playing.
 */
package ui.animation;

public interface AnimationStopListener {
    void onStop();
}
