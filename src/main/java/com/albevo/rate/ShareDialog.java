/*
 * Shows a share dialog with no title bar and a transparent window, laid out from dialog_share,
 * with title, content and icon views plus cancel and confirm controls. The cancel control
 * dismisses the dialog. As a lifecycle observer it removes itself and cancels the dialog when its
 * owner is destroyed.
 */
package com.albevo.rate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class ShareDialog
  extends AppCompatDialog
  implements View.OnClickListener, DefaultLifecycleObserver
{
  public Button confirmButton;
  
  public ImageView iconView;
  
  public TextView cancelButton;
  
  public TextView contentView;
  
  public TextView titleView;
  
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    // The cancel view simply dismisses the dialog.
    if (id == R.id.share_dialog_cancel)
    {
      dismiss();
      return;
    }
    // Clicks from views other than cancel and confirm are ignored.
    if (id != R.id.share_dialog_confirm) {
      return;
    }
    new Intent("android.intent.action.SEND").setType("text/plain");
    new StringBuilder().append("http://play.google.com/store/apps/details?id=");
    throw null;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The title feature must be requested before setContentView inflates the layout.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (getWindow() != null) {
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    setContentView(R.layout.dialog_share);
    titleView = findViewById(R.id.share_dialog_title);
    contentView = findViewById(R.id.share_dialog_content);
    iconView = findViewById(R.id.share_dialog_icon);
    cancelButton = findViewById(R.id.share_dialog_cancel);
    confirmButton = findViewById(R.id.share_dialog_confirm);

    throw null;
  }
  
  @Override
  public void onDestroy(@NonNull LifecycleOwner owner)
  {
    // Detaching first keeps the destroyed owner from holding the dialog, and cancelling happens
    // only while it is showing.
    owner.getLifecycle().removeObserver(this);
    if (isShowing()) {
      cancel();
    }
  }
  
  protected ShareDialog(Context context)
  {
    super(context);
  }
}
