/*
 * Drives a ProgressBar's progress property through three chained animations: a 1-second rise to a
 * random 4000–6000, a 14-second easing to a random 8500–9000, then a 25-second slowdown to 10000.
 * The constructor only builds the set and registers this object as its listener. listener must be
 * assigned before the set starts, because onAnimationStart calls it directly.
 */
package app.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import app.locale.LocaleUtils;

public class ProgressAnimator implements Animator.AnimatorListener {

    public final ProgressBar progressBar;
    public final AnimatorSet animatorSet;

    public ProgressListener listener;

    public interface ProgressListener {
        void onFinished(boolean isCancel);

        void onProgressStart();

        void onComplete();
    }

    public ProgressAnimator(ProgressBar progressBar) {
        this.progressBar = progressBar;
        animatorSet = new AnimatorSet();

        // Phase 1: 随机 40%~60%
        int p1End = LocaleUtils.randomInt(4000, 6000);
        ObjectAnimator a1 = ObjectAnimator.ofInt(progressBar, "progress", 0, p1End);
        a1.setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator());

        // Phase 2: 随机 85%~90% (持续 14s)
        int p2End = LocaleUtils.randomInt(8500, 9000);
        // Each phase starts at the previous phase's end value, so the bar never jumps between
        // phases.
        ObjectAnimator a2 = ObjectAnimator.ofInt(progressBar, "progress", p1End, p2End);
        a2.setDuration(14000).setInterpolator(new DecelerateInterpolator());

        // Phase 3: 在 25s 内减速到达 100%
        int p3End = 10000;
        ObjectAnimator a3 = ObjectAnimator.ofInt(progressBar, "progress", p2End, p3End);
        a3.setDuration(25000).setInterpolator(new DecelerateInterpolator());

        // playSequentially runs the phases back to back, about 40 seconds in all.
        animatorSet.playSequentially(a1, a2, a3);
        animatorSet.addListener(this);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onProgressStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
