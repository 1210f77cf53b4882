/*
 * Intercepts the bridge's uccBind action and registers the custom Alipay provider with the shared
 * factory before the inherited handler runs. Every other action goes straight to the superclass.
 */
package com.taobao.mobile.dipei.login.jsbridge;

import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.ali.user.open.jsbridge.UccJsBridge;
import com.ali.user.open.oauth.OauthServiceProviderFactory;

/**
 * uccBind时用AHAlipayOauthServiceProviderImpl替换默认的支付宝授权实现
 */
public class AHUccJsBridge extends UccJsBridge {

    private AHAlipayOauthServiceProviderImpl oauthServiceProvider;

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        if ("uccBind".equals(action)) {
            // The provider is created once per bridge and then reused on each uccBind call.
            if (oauthServiceProvider == null) {
                oauthServiceProvider = new AHAlipayOauthServiceProviderImpl();
            }
            // Registration has to come before super.execute, so that the inherited bind flow finds
            // this provider under "alipay" in the factory.
            OauthServiceProviderFactory.getInstance().putOauthServiceProvider("alipay", oauthServiceProvider);
        }
        return super.execute(action, params, callbackContext);
    }
}
