/*
 * Wraps a LottieAnimationView and configures it once in the constructor, setting the
 * connect_button raw animation and 0.7 times normal speed.
 */
package app.ui.anim;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;

import fast.secure.free.proxy.yolo.vpn.R;

public class LottieController {
    // 全局动画视图对象，用于显示 Lottie 动画
    public final LottieAnimationView animation;

    // 构造函数，用于初始化 LottieController 对象
    public LottieController(@NonNull LottieAnimationView lottieAnimationView) {
        // 将传入的 LottieAnimationView 对象赋值给全局动画视图对象
        this.animation = lottieAnimationView;

        // 设置动画资源 ID
        lottieAnimationView.setAnimation(R.raw.connect_button);
        this.animation.setSpeed(0.7f);
    }
}
