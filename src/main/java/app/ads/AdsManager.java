/*
 * Supplies ads to the VPN service. The constructor builds an interstitial manager that reads its
 * settings through a config loader, and loadAds starts loading every configured layout id that has
 * no stored ad yet. A countdown latch sized to the layout list marks a load round as in progress.
 * The shared loadAllowed flag is then cleared, so repeated calls return at once while it stays
 * false.
 */
package app.ads;

import android.content.Context;

import ads.interstitial.AdDisplay;
import ads.interstitial.AdEventSink;
import ads.interstitial.AdState;
import ads.interstitial.InterstitialManager;

import app.ads.config.ConfigLoader;
import app.vpn.service.AdsProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdsManager implements AdsProvider {

    /**
     * Static and atomic, so every instance and thread reads and sets the same flag.
     */
    public static final AtomicBoolean adShowing = new AtomicBoolean(false);

    // 广告加载器接口
    public final AdDisplay adLoader;

    // 构造函数
    public AdsManager(Context context) {
        // 初始化广告加载器
        adLoader = new InterstitialManager(context, new AdEventSink() {
        }, new ConfigLoader(context, getConfigFileName()));
    }

    // 获取配置文件名称
    public static String getConfigFileName() {
        return "release.ads.json";
    }

    // 重写 loadAds 方法，用于加载广告
    @Override
    public void loadAds() {
        InterstitialManager manager = (InterstitialManager) adLoader;
        if (AdState.loadAllowed.get()) {
            CountDownLatch latch = manager.latch;
            // 仅在没有进行中的加载时才重新加载尚未加载的广告
            if (latch == null || latch.getCount() <= 0L) {
                // The latch counts every layout id, including ids skipped below because an ad is
                // already stored for them.
                manager.latch = new CountDownLatch(manager.layoutIds.length);
                AdState.setLoadAllowed(false);
                for (String layoutId : manager.layoutIds) {
                    if (manager.ads.get(layoutId) == null) {
                        manager.loadAd(manager.context, layoutId);
                    }
                }
            }
        }
    }

}
