/*
 * Turns a page's report of a finished gateway call into an AppMonitor alarm. The params JSON is
 * parsed and "api" is required; "success" then chooses between counting a success and recording a
 * failure with the server's code and message. Any action other than "commit" returns false, so the
 * bridge treats it as not handled.
 */
package com.uc.alijkwebview.taobao.mtop.wvplugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mtl.appmonitor.AppMonitor;

/**
 * "MtopStatPlugin" bridge object: "commit" reports how a gateway call made by the page ended,
 * {"api","success","code","msg"}, to AppMonitor under module "mtop_h5".
 */
public class MtopStatPlugin extends WVApiPlugin {
    static final String MODULE = "mtop_h5";

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"commit".equals(action)) {
            return false;
        }
        JSONObject stat = JSON.parseObject(params);
        // stat is null-checked, so an empty parse result ends in HY_PARAM_ERR just like a missing
        // "api".
        String api = stat == null ? null : stat.getString("api");
        if (api == null) {
            callback.error("HY_PARAM_ERR");
            return true;
        }
        // Only a literal true counts as success. A missing or false "success" field is recorded as
        // a failure, and code and msg may then be null.
        if (Boolean.TRUE.equals(stat.getBoolean("success"))) {
            AppMonitor.Alarm.commitSuccess(MODULE, api);
        } else {
            AppMonitor.Alarm.commitFail(MODULE, api, stat.getString("code"), stat.getString("msg"));
        }
        callback.success();
        return true;
    }
}
