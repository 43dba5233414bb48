/*
 * Uses the shared ShareActivity as this app's share screen, unchanged.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import com.albevo.common.activity.ShareActivity;

public class YoloShareActivity extends ShareActivity {}
