/*
 * Bridge plugin that answers the inputCertificateCode action by opening the code activation page,
 * with the JSON parameters copied into its query string; any other action returns false.
 */
package com.taobao.alijk.webview.oldwebview;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.uc.alijkwebview.taobao.uihelper.Util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 支持jsbridge的plugin
 */
public class SelvodorUIPlugin extends WVApiPlugin {

    public final static String PLUGIN_NAME = "SelvodorUIPlugin";

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        TaoLog.d(PLUGIN_NAME, "SelvodorUIPlugin " + action + ":" + params);
        if ("inputCertificateCode".equals(action)) {
            if (mContext != null) {
                showInputCertCode(params);
                callbackContext.success();
            } else {
                callbackContext.error("{}");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each top-level key and value is appended as key=value& and the last & is cut, so
     * {"a":1,"b":"x"} gives ...codeAvtivateService?a=1&b=x. Empty params or an empty object open
     * the URI with no query.
     */
    private void showInputCertCode(String params) {
        String url = "selvodor://page.selvodor/codeAvtivateService";
        if (!TextUtils.isEmpty(params)) {
            Set<Map.Entry<String, Object>> entrySet = JSON.parseObject(params).entrySet();
            if (entrySet != null && !entrySet.isEmpty()) {
                url = url + "?";
                Iterator<Map.Entry<String, Object>> iter = entrySet.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entry = iter.next();
                    url = url + entry.getKey() + "=" + entry.getValue() + "&";
                }
                url = url.substring(0, url.lastIndexOf("&"));
            }
        }
        Util.openSelvodor(mContext, url, false);
    }
}
