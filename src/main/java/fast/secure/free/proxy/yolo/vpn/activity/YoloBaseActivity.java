/*
 * Base for the app's activities. When creation fails on a missing resource or a failed layout
 * inflation, it shows an exit dialog instead of letting the exception end the app.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.InflateException;

import androidx.annotation.Nullable;

import com.albevo.common.BaseActivity;

import app.util.AppUtilsKt;

public abstract class YoloBaseActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only Resources.NotFoundException and InflateException are caught here; any other
        // exception from the superclass onCreate still propagates.
        try {
            super.onCreate(savedInstanceState);
        } catch (Resources.NotFoundException | InflateException e) {
            AppUtilsKt.showExitDialog(this);
        }
    }
}
