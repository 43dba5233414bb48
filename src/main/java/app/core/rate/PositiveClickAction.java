/*
 * Binds the positive action to one RatingDialog, held final so the action always works on the
 * dialog it was built for.
 */
package app.core.rate;

import com.albevo.rate.RatingDialog;

import app.core.rate.callback.PositiveAction;

/**
 * The default high-rating action: RatingDialog opens the store from this dialog's context.
 */
public class PositiveClickAction implements PositiveAction {

    public final RatingDialog dialog;

    public PositiveClickAction(RatingDialog dialog) {
        this.dialog = dialog;
    }
}
