/*
 * Builds the disconnect confirmation dialog and ties it to the activity's lifecycle before showing
 * it.
 */
package com.fast.secure.free.facade.util;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fast.secure.free.facade.R;

public final class DialogUtil {

    /**
     * Asks before disconnecting: confirming hands the button to the listener, cancelling does
     * nothing. The dialog is cancelled if the activity is destroyed while it shows.
     */
    public static void showDisconnectDialog(AppCompatActivity activity, View.OnClickListener listener) {
        // The positive button's own view goes to the listener, so the same OnClickListener can
        // also serve an ordinary view. A null negative listener still closes the dialog, as
        // AlertDialog buttons do.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.disconnect_dialog_message)
                .setPositiveButton(R.string.disconnect_dialog_confirm,
                        (d, which) -> listener.onClick(((AlertDialog) d).getButton(which)))
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        // The observer is added before show, so a destroy at any moment while the dialog is up is
        // seen.
        activity.getLifecycle().addObserver(new DialogDismissObserver(dialog));
        dialog.show();
    }
}
