/*
 * Static helpers over the ILoginProvider taken from AHProviderContainer, for reading login state
 * and starting a login.
 */
package com.briretec.router.core.util;

import androidx.annotation.Nullable;

import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.ILoginProvider;
import com.briretec.client.config.provider.callback.CallBack;

public class RouteLoginUtil {

    private RouteLoginUtil() {
        throw new UnsupportedOperationException("cannot be instantiated!");
    }


    /**
     * 是否登录
     */
    public static boolean isLogin() {
        // 获取登录状态出错时视为未登录
        try {
            // Any Throwable, including a NullPointerException from a null provider, is read as
            // logged out.
            return AHProviderContainer.getInstance().get(ILoginProvider.class).isLogin();
        } catch (Throwable e) {
            return false;
        }
    }


    /**
     * Unlike isLogin, failures here are not caught and reach the caller.
     */
    public static void login(@Nullable CallBack loginCallBack) {
        AHProviderContainer.getInstance().get(ILoginProvider.class).login(loginCallBack);

    }

}
