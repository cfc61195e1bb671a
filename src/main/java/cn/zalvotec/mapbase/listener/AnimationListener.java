package cn.zalvotec.mapbase.listener;

/**
 * Callback for the end of a marker animation.
 */
public interface AnimationListener {
    /**
     * 动画结束回调
     */
    void animationEnd();
}
