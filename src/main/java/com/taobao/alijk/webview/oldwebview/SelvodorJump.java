/*
 * JavaScript bridge plugin that handles page requests to open app pages, log home-page tab clicks,
 * answer option-menu calls and hand a medicine search to another screen. execute dispatches on the
 * action string and calls success or error on the callback. It returns true when it handled the
 * action and false otherwise, so unknown actions get no answer here. Jump actions go through
 * gotoJump, which accepts either a bare URL or a JSON object with a url field. The Activity given
 * to the constructor is held as mContext and used to start and finish screens.
 */
package com.taobao.alijk.webview.oldwebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.uc.alijkwebview.taobao.uihelper.Util;
import com.taobao.statistic.TBS;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持jsbridge的plugin
 */
public class SelvodorJump extends WVApiPlugin {
    /**
     * 显示作为options menu菜单项
     */
    public static final String ACTION_SHOW_OPTION_MENU = "showOptionMenu";

    /**
     * 隐藏作为options menu菜单项
     */
    public static final String ACTION_HIDE_OPTION_MENU = "hideOptionMenu";

    /**
     * 设置options menu菜单
     */
    public static final String ACTION_SET_OPTION_MENU = "setOptionMenu";

    /**
     * Last indexes received from onTagClick or onSubtagClick; they are kept only for the logged
     * event.
     */
    private Integer tabIndex;
    private Integer titleIndex;

    public SelvodorJump() {

    }

    public SelvodorJump(Activity activity) {
        mContext = activity;
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        TaoLog.d("WVApiPlugin", "SelvodorJump " + action + ":" + params);
        if ("bannerJump".equals(action)) {
            if (mContext != null) {
                gotoJump(params);
                callbackContext.success();
            } else {
                callbackContext.error("{}");
            }
            return true;
        } else if ("onTagClick".equals(action)) {
            // params must be a JSON object. tabIndex, and for sub-tags titleIndex, are read as
            // Integer and logged to TBS as tabIndex=<n> and titleIndex=<n>.
            Map<String, Object> paramMap = (Map<String, Object>) JSON.parseObject(params, Map.class);
            if (mContext != null && paramMap != null) {
                tabIndex = (Integer) paramMap.get("tabIndex");
                TBS.Ext.commitEvent("Page_Selvodor_Home", 2101, "JXTJ_Tab_Button", null, null, new String[]{"tabIndex=" + tabIndex});
                callbackContext.success();
            } else {
                callbackContext.error("{}");
            }
            return true;
        } else if ("onSubtagClick".equals(action)) {
            Map<String, Object> paramMap = (Map<String, Object>) JSON.parseObject(params, Map.class);
            if (mContext != null && paramMap != null) {
                tabIndex = (Integer) paramMap.get("tabIndex");
                titleIndex = (Integer) paramMap.get("titleIndex");
                TBS.Ext.commitEvent("Page_Selvodor_Home", 2101, "JXTJ_Title_Button", null, null, new String[]{"tabIndex=" + tabIndex, "titleIndex=" + titleIndex});
                callbackContext.success();
            } else {
                callbackContext.error("{}");
            }
            return true;
        }
        // These three actions are always claimed, but success is called only when mContext's class
        // is BrowserActivity; other hosts get no callback.
        if (ACTION_SET_OPTION_MENU.equals(action) ||
                ACTION_SHOW_OPTION_MENU.equals(action) ||
                ACTION_HIDE_OPTION_MENU.equals(action)) {

            //普通浏览器页面直接回调成功
            if ("com.taobao.selvodor.webview.BrowserActivity".equals(mContext.getClass().getName())) {
                callbackContext.success();
            }
            return true;
        } else if ("kaQuanBaoJump".equals(action)) {
            // Opens a fixed app URI and ignores params.
            gotoJump("selvodor://m.briretec/plusHospital");
            callbackContext.success();
            return true;
        } else if ("favourableJump".equals(action)) {
            gotoJump(params);
            callbackContext.success();
            return true;
        } else if ("gotoBuyMedicine".equals(action)) {
            Map<String, Object> paramMap = (Map<String, Object>) JSON.parseObject(params, Map.class);
            // This action is handled only when mContext is an Activity with a launching intent;
            // otherwise execute falls through and returns false.
            if (mContext != null && mContext instanceof Activity && ((Activity) mContext).getIntent() != null) {
                Bundle bundle = ((Activity) mContext).getIntent().getExtras();
                if (mContext != null && bundle != null && paramMap != null) {
                    String name = (String) paramMap.get("name");
                    // targetClass, taken from the launching extras, names an activity in this
                    // app's package. The same extras are forwarded, with keyword filled from the
                    // page's name when it was empty, and the current screen finishes after the new
                    // one starts.
                    String targetClass = bundle.getString("targetClass");
                    if (targetClass != null) {
                        Intent intent = new Intent();
                        intent.setClassName(mContext.getApplicationContext().getPackageName(), targetClass);
                        if (TextUtils.isEmpty(bundle.getString("keyword"))) {
                            bundle.putString("keyword", name);
                        }
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }
                        callbackContext.success();
                    }
                } else {
                    callbackContext.error("{}");
                }
                return true;
            }
        }
        return false;
    }

    private void gotoJump(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                if (params.startsWith("{\"url\":")) {
                    JSONObject jsonObj = new JSONObject(params);
                    String url = jsonObj.optString("url");
                    Util.openSelvodor(mContext, url, false);
                } else {
                    Util.openSelvodor(mContext, params, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
