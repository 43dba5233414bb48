/*
 * Full-screen ad callback for the splash screen. It clears the activity's interstitialAd when the
 * ad closes or fails to show, moves on to the main activity on failure, and marks adShown when the
 * ad appears. The shared clicked flag is armed when the ad shows and disarmed by a click, so each
 * showing counts at most one click.
 */
package app.ui.util;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.util.AppUtilsKt;

import fast.secure.free.proxy.yolo.vpn.activity.SplashActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashAdCallback extends FullScreenContentCallback {
    public final SplashActivity.AdLoadHandler splashOwner;
    public final AtomicBoolean clicked;

    // 构造函数
    public SplashAdCallback(SplashActivity.AdLoadHandler owner, AtomicBoolean clickFlag) {
        splashOwner = owner;
        clicked = clickFlag;
    }

    // 广告点击事件回调
    @Override
    public void onAdClicked() {
        // getAndSet(false) lets only the first click after a showing increment the stored counter.
        if (clicked.getAndSet(false)) {
            AppUtilsKt.incrementCount("splash_ads_data_6_21");
        }
    }

    // 广告全屏内容关闭事件回调
    @Override
    public void onAdDismissedFullScreenContent() {
        splashOwner.getActivity().interstitialAd = null;
    }

    // 广告全屏内容展示失败事件回调
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        SplashActivity activity = splashOwner.getActivity();
        activity.interstitialAd = null;
        activity.goToMainActivity();
    }

    // 广告全屏内容展示成功事件回调
    @Override
    public void onAdShowedFullScreenContent() {
        splashOwner.getActivity().adShown = true;
        clicked.compareAndSet(false, true);
    }
}
