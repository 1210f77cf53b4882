/*
 * Serves two page requests from one plugin. isInstall asks PackageManager for the named package
 * and reports installed as true or false. openURL hands the link to Util.openSelvodor. params is
 * parsed once up front, both actions reject a missing field with HY_PARAM_ERR, and other actions
 * return false.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.content.pm.PackageManager;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.uc.alijkwebview.taobao.uihelper.Util;

/**
 * "WVNative" bridge object: "isInstall" tells whether an app ({"packageName"}) is installed;
 * "openURL" opens a link ({"url"}) in the app's own pages.
 */
public class WVNative extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        // params is parsed before the action is checked, so even unhandled actions go through the
        // parse.
        JSONObject json = JSON.parseObject(params);
        if ("isInstall".equals(action)) {
            String pkg = json == null ? null : json.getString("packageName");
            if (pkg == null) {
                callback.error("HY_PARAM_ERR");
                return true;
            }
            boolean installed;
            try {
                // Only existence matters: the lookup throws NameNotFoundException for an absent
                // package, and that is the not-installed result.
                mContext.getPackageManager().getPackageInfo(pkg, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            WVResult result = new WVResult();
            result.addData("installed", installed);
            callback.success(result);
            return true;
        }
        if ("openURL".equals(action)) {
            String url = json == null ? null : json.getString("url");
            if (url == null) {
                callback.error("HY_PARAM_ERR");
                return true;
            }
            Util.openSelvodor(mContext, url, false);
            // Success is reported as soon as the open has been requested.
            callback.success();
            return true;
        }
        return false;
    }
}
