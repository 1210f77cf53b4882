// Stand-in for the sign-in SDK's WeChat OAuth reply handler (outside sign-in service): the reply ends the entry screen.
package com.ali.user.open.oauth.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WechatAuthRespHandler {
    private static final WechatAuthRespHandler INSTANCE = new WechatAuthRespHandler();

    public static WechatAuthRespHandler getInstance() {
        return INSTANCE;
    }

    /** No WeChat sign-in is carried out here: the screen that received the reply closes. */
    public void handleWechatAuthResp(Activity activity, BaseResp resp) {
        activity.finish();
    }
}
