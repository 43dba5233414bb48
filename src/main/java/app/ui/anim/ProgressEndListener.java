/*
 * Forwards the end of the watched animation to progressAnimator's listener as onComplete, reading
 * the listener at that moment. A cancelled animation also reaches onAnimationEnd, so cancelling
 * completes too.
 */
package app.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends a connection's progress: when the bar's last fill to 10000 ends, the listener completes.
 */
public class ProgressEndListener extends AnimatorListenerAdapter {
    public final ProgressAnimator progressAnimator;

    public ProgressEndListener(ProgressAnimator progressAnimator) {
        this.progressAnimator = progressAnimator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        progressAnimator.listener.onComplete();
    }
}
