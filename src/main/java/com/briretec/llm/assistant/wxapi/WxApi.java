/*
 * Holds one process-wide WeChat SDK API object: init creates it from the application context,
 * registers it under APP_ID and publishes it, while getApi returns it and throws until init has
 * run.
 */
package com.briretec.llm.assistant.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 封装一个用于注册微信SDK的类,用于<b>SDK实例的单例获取</b>
 */
public final class WxApi {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";
    /**
     * volatile lets getApi read without locking and see the object only after init has fully
     * assigned it.
     */
    private static volatile IWXAPI msgApi;

    /**
     * 不允许实例化
     */
    private WxApi() {}

    /**
     * 获取IWXAPI实例
     *
     * @return SDK初始化的实例
     */
    public static IWXAPI getApi() {
        final IWXAPI api = msgApi;
        if (api == null) {
            throw new IllegalStateException("WxApi has not been initialized");
        }

        return api;
    }

    /**
     * 初始化SDK
     *
     * @param context 当前所处上下文
     */
    public static synchronized void init(final Context context) {
        // Repeated init calls return early, so the SDK object is created and registered once.
        if (msgApi != null) {
            return;
        }

        final IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
        // Published only after registerApp, so getApi never returns an unregistered instance.
        msgApi = api;
    }
}
