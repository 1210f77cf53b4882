/*
 * Handles the ShareItems bridge action by passing the page's custom share items and an audit
 * status to the hosting browser activity. Other actions return false.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.selvodor.webview.BrowserActivity;

/**
 * 分享
 */
public class WebShareInterface extends WVApiPlugin {


    @Override
    public boolean execute(String action, String param, WVCallBackContext context) {
        if("ShareItems".equals(action)){
            // No callback is sent, and the action is reported handled even when the context is not
            // a browser activity.
            setShareCustomItem(param);
            return true;
        }
        return false;
    }

    private void setShareCustomItem(String param) {
        JSONObject jsonObject = JSON.parseObject(param);
        if (jsonObject != null) {
            if (mContext != null && mContext instanceof BrowserActivity) {
                // customItems is passed on in its string form.
                String customItems = jsonObject.getString("customItems");
                //未传 auditStatus 时默认为 "2"
                String auditStatus = "2";
                // containsKey is checked rather than null, so an explicit JSON null auditStatus
                // passes null instead of the "2" default.
                if (jsonObject.containsKey("auditStatus")) {
                    auditStatus = jsonObject.getString("auditStatus");
                }
                ((BrowserActivity)mContext).setCustomItems(customItems,auditStatus);
            }
        }
    }
}
