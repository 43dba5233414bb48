/*
 * Cancels an AlertDialog that is still showing when the observed lifecycle owner is destroyed, and
 * detaches itself from that lifecycle so that it is not kept as an observer.
 */
package com.fast.secure.free.facade.util;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class DialogDismissObserver implements DefaultLifecycleObserver {
    public final AlertDialog dialog;

    public DialogDismissObserver(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
