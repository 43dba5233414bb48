/*
 * The constructor wires and starts both sets at once. Every star is reset to disabled, then popped
 * in turn and lit at each pop's start, and the wave's end turns them all dark again. The circle's
 * endless pulse is held back by a start delay equal to the wave's full length. Both sets stay
 * public so that the holder can cancel them.
 */
package app.core.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rating dialog's idle animation: the stars light up in a wave and go dark again (animator),
 * then a circle pulses over the last star until a star is chosen (loopAnimator). Both start here.
 */
public class StarsController {

    public static final long STEP_MS = 150L;

    public final ImageView circleView;

    public final AnimatorSet animator = new AnimatorSet();

    public final AnimatorSet loopAnimator = new AnimatorSet();

    /** starDrawables: index 0 the disabled star, index 1 the enabled one. */
    public StarsController(List<ImageView> stars, ImageView circle, int[] starDrawables) {
        circleView = circle;
        List<Animator> wave = new ArrayList<>();
        for (ImageView star : stars) {
            star.setImageResource(starDrawables[0]);
            Animator pop = ObjectAnimator.ofPropertyValuesHolder(star,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f)).setDuration(STEP_MS);
            pop.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    star.setImageResource(starDrawables[1]);
                }
            });
            wave.add(pop);
        }
        // The wave lasts stars × STEP_MS, e.g. 5 × 150 = 750 ms, which is also the loop's delay
        // below.
        animator.playSequentially(wave);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when the wave is cancelled or ended early, because AnimatorSet calls
                // onAnimationEnd in those cases too.
                for (ImageView star : stars) {
                    star.setImageResource(starDrawables[0]);
                }
            }
        });

        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(circle,
                PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1.4f),
                PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1.4f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(1000L);
        // Repeats until loopAnimator is cancelled; each one-second cycle grows from 0.6 to 1.4
        // while fading from opaque to clear.
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.play(pulse);
        // The loop waits for the wave instead of following its end, because ending the wave early
        // (a star was chosen) must not start it.
        loopAnimator.setStartDelay(STEP_MS * stars.size());

        // Alpha 0 before making the circle visible keeps it hidden during the start delay.
        circle.setAlpha(0f);
        circle.setVisibility(View.VISIBLE);
        animator.start();
        loopAnimator.start();
    }
}
