/*
 * Dismisses the dialog it was built with and then starts YoloShareActivity from the given
 * activity. Because the dismiss comes first, the share screen opens with no dialog left over it.
 * Both the activity and the dialog are fixed at construction, so one listener serves exactly one
 * dialog.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import fast.secure.free.proxy.yolo.vpn.activity.YoloShareActivity;

/**
 * Closes the dialog and shares the app, as the drawer's share item does.
 */
public class ShareClickListener implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;

    public ShareClickListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, YoloShareActivity.class));
    }
}
