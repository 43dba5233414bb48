/*
 * Extends the shared settings screen with openAboutUs, which opens YoloAboutUsActivity; its View
 * parameter matches the XML onClick signature.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import android.content.Intent;
import android.view.View;

import com.albevo.common.activity.SettingsActivity;

public class YoloSettingsActivity extends SettingsActivity {
    public void openAboutUs(View view) {
        startActivity(new Intent(this, YoloAboutUsActivity.class));
    }
}
