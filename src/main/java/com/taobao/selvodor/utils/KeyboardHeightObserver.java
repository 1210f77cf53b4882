package com.taobao.selvodor.utils;

/**
 * 键盘高度变化观察者接口
 */
public interface KeyboardHeightObserver {
    /**
     * 键盘高度回调
     * @param height 键盘高度
     * @param orientation 屏幕方向
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
