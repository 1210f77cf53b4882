// Stand-in for the UCC SDK's Alipay OAuth (outside payment/sign-in service): Alipay is not on this device, so
// an authorisation fails.
package com.ali.user.open.oauth.alipay3;

import android.app.Activity;

import com.ali.user.open.oauth.AppCredential;
import com.ali.user.open.oauth.OauthCallback;

import java.util.Map;

public class AlipayOauthServiceProviderImpl {
    public void oauth(Activity activity, String oauthType, AppCredential config, Map<String, String> params, OauthCallback callback) {
        callback.onFail(oauthType, 10004, "支付宝未安装，无法授权");
    }
}
