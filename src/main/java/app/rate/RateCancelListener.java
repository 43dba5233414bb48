/*
 * Registered as the dialog's cancel listener. The dialog is itself an observer of the activity's
 * Lifecycle, so removing it here is what detaches it. A plain dismiss() does not call onCancel and
 * leaves the dialog observing.
 */
package app.rate;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.albevo.rate.RatingDialog;

/**
 * A cancelled rating dialog (a star chosen, Back or a tap outside) stops following the activity's
 * lifecycle, so the activity's next start doesn't restart the idle loop of a closed dialog.
 */
public class RateCancelListener implements DialogInterface.OnCancelListener {

    public final RateManager rateManager;

    public final AppCompatActivity activity;

    public final RatingDialog dialog;

    public RateCancelListener(RateManager rateManager, AppCompatActivity activity, RatingDialog dialog) {
        this.rateManager = rateManager;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Runs on the thread that delivers the cancel, the main thread for a dialog, which
        // Lifecycle requires for removeObserver.
        activity.getLifecycle().removeObserver(dialog);
    }
}
