/*
 * Operations shared by the DebugTools facade and the implementation it loads: setup, float window,
 * notification entry, Mtop hook and provider registration.
 */
package com.briretec.debug_tools;

import mtopsdk.mtop.intf.Mtop;

public interface IDebugTools {
    void init();

    IDebugTools initFloatWindow(int appCode);

    void showNotifyEnter();

    void hookMtop(Mtop mtop);

    /**
     * 设置浮窗按钮开关
     *
     * @return true 开启、反之不开启
     */
    boolean isFloatWindowSwitch();

    <T> IDebugTools register(Class<? super T> key, T provider);
}
