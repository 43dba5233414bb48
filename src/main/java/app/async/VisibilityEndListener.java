/*
 * Animator listener that applies a stored visibility to a stored view when an animation ends, so
 * the visibility change waits until the animation has finished.
 */
package app.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class VisibilityEndListener extends AnimatorListenerAdapter {
    public final View view;
    public final int visibility;

    public VisibilityEndListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override public void onAnimationEnd(Animator animation) {
        view.setVisibility(visibility);
    }
}
