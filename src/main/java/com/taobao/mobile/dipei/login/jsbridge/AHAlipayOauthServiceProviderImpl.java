/*
 * Wraps the inherited Alipay authorization and forwards its result to the caller's callback.
 * Success passes through as is, and failures keep their code. On a bind request, a failure message
 * that contains 支付 is replaced with null.
 */
package com.taobao.mobile.dipei.login.jsbridge;

import android.app.Activity;

import com.ali.user.open.oauth.AppCredential;
import com.ali.user.open.oauth.OauthCallback;
import com.ali.user.open.oauth.alipay3.AlipayOauthServiceProviderImpl;

import java.util.Map;

/**
 * 绑定支付宝时，若错误提示中含有“支付”，则不透传该错误提示
 */
public class AHAlipayOauthServiceProviderImpl extends AlipayOauthServiceProviderImpl {

    @Override
    public void oauth(final Activity activity, final String oauthType, final AppCredential config, final Map<String, String> params, final OauthCallback oauthCallback) {
        super.oauth(activity, oauthType, config, params, new OauthCallback() {
            @Override
            public void onSuccess(String oauthType, Map userInfo) {
                oauthCallback.onSuccess(oauthType, userInfo);
            }

            @Override
            public void onFail(String oauthType, int code, String msg) {
                // The message is blanked only when all three checks pass: the params map captured
                // from oauth has isBind equal to "1", msg is non-null, and msg contains 支付. In
                // every other case the message is forwarded unchanged.
                if ("1".equals(params.get("isBind")) && msg != null && msg.contains("支付")) {
                    oauthCallback.onFail(oauthType, code, null);
                } else {
                    oauthCallback.onFail(oauthType, code, msg);
                }
            }
        });
    }
}
