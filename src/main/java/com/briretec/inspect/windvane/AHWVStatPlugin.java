/*
 * JS bridge plugin that answers the "getStatTimestamp" action with the calling WebView's load,
 * onStart and onFinish times, serialized by fastjson from its AHWVStat entry.
 */
package com.briretec.inspect.windvane;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import com.alibaba.fastjson.JSON;
import com.uc.webview.export.WebView;

public class AHWVStatPlugin extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if ("getStatTimestamp".equals(action)) {
            if (callback != null && callback.getWebview() != null &&
                    callback.getWebview() instanceof WebView) {
                AHWVStat.WebPageStat webPageStat = AHWVStat.getInstance().get((WebView) callback.getWebview());

                if (webPageStat != null) {
                    callback.success(new WVResult(JSON.toJSONString(webPageStat)));
                } else {
                    callback.error("stat not exist");
                }
            }

            // The action counts as handled even when there is no callback or the view is not a UC
            // WebView; in that case no reply is sent. Any other action returns false.
            return true;
        }

        return false;
    }
}
