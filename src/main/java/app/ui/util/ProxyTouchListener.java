/*
 * Singleton touch listener that hands every event to ProxyFilterActivity.consumeTouch and reports
 * it as handled.
 */
package app.ui.util;

import android.view.MotionEvent;
import android.view.View;

import fast.secure.free.proxy.yolo.vpn.activity.ProxyFilterActivity;

/**
 * Because onTouch always returns true, the view's own onTouchEvent, and with it any click
 * listener, never receives these events.
 */
public final class ProxyTouchListener implements View.OnTouchListener {
    // 单例实例
    public static final ProxyTouchListener INSTANCE = new ProxyTouchListener();

    // 私有构造函数
    private ProxyTouchListener() {
    }

    // 重写 onTouch 方法
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // 调用 ProxyFilterActivity.consumeTouch 方法
        ProxyFilterActivity.consumeTouch(view, motionEvent);

        // 返回 true，表示已处理触摸事件
        return true;
    }
}
