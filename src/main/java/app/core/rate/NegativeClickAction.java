/*
 * Binds the negative action to one RatingDialog, held final so the action always targets the
 * dialog it was built for.
 */
package app.core.rate;

import com.albevo.rate.RatingDialog;

import app.core.rate.callback.NegativeAction;

/**
 * The default low-rating action: RatingDialog only closes.
 */
public class NegativeClickAction implements NegativeAction {

    public final RatingDialog dialog;

    public NegativeClickAction(RatingDialog dialog) {
        this.dialog = dialog;
    }
}
