/*
 * Uses the shared AboutUsActivity as this app's About Us screen, unchanged.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import com.albevo.common.activity.AboutUsActivity;

public class YoloAboutUsActivity extends AboutUsActivity {}
