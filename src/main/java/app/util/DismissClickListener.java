/*
 * Holds one dialog for its whole life and dismisses it on a click, so any view inside that dialog
 * can close it.
 */
package app.util;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

/**
 * Closes the dialog.
 */
public class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
