/*
 * The constructor builds one AnimatorSet but does not start it; the caller starts animator. Every
 * star is first reset to the disabled drawable, then each star below the rating gets a scale pop,
 * and the pops play one after another. listener is read only when the whole set ends, so it has to
 * be assigned before then.
 */
package app.core.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The stars up to the chosen one light up one after another; when the last has popped, the
 * listener gets the rating.
 */
public class StarAnimator {

    public static final long STEP_MS = 120L;

    public interface Listener {
        void onRatingSelected(int rating);
    }

    public Listener listener;

    public final AnimatorSet animator = new AnimatorSet();

    /** starDrawables: index 0 the disabled star, index 1 the enabled one. */
    public StarAnimator(List<ImageView> stars, int rating, int[] starDrawables) {
        List<Animator> steps = new ArrayList<>();
        for (int i = 0; i < stars.size(); i++) {
            ImageView star = stars.get(i);
            star.setImageResource(starDrawables[0]);
            // Only indices below rating animate: rating 3 with five stars pops stars 0, 1 and 2,
            // while 3 and 4 stay disabled.
            if (i < rating) {
                Animator pop = ObjectAnimator.ofPropertyValuesHolder(star,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f)).setDuration(STEP_MS);
                pop.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Swapping at start rather than at end lights each star as its pop begins.
                        star.setImageResource(starDrawables[1]);
                    }
                });
                steps.add(pop);
            }
        }
        // Sequential play makes the total length rating × STEP_MS, e.g. 3 × 120 = 360 ms.
        animator.playSequentially(steps);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires once after the last pop; with rating 0 the set is empty and ends right
                // after it starts.
                listener.onRatingSelected(rating);
            }
        });
    }
}
