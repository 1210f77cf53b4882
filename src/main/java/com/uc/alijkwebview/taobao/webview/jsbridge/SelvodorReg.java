/*
 * Handles three JS actions for a hosting page: setting whether the page takes over the back
 * action, closing the current Activity, and requesting a permission group. The back flag set
 * through isJSProcessBack belongs to this plugin instance and is read by handleGoBack. Each
 * handled action answers the callback and returns true; unknown actions return false.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.client.uitils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class SelvodorReg extends WVApiPlugin {

    /**
     * Whether JS takes over the back action. Set by the "isJSProcessBack" call with
     * isJSProcessBack=1; when set, goBack fires the "back" event to JS.
     */

    private boolean isHandleBack = false;

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        // 是否支持接管回退的设置
        if (action.equals("isJSProcessBack")) {
            // Unparseable params get an error but are still reported as handled.
            if (JSONUtil.safeParseObject(params) == null) {
                callbackContext.error("params illegal!");
                return true;
            }
            this.setIsJSProcessBack(params);
            callbackContext.success();
            return true;
        } else if (action.equals("pop")) {// 只关闭当前页面
            this.toPop(callbackContext);
            return true;
        } else if (action.equals("requestPermissionStatus")) {
            this.requestPermission(params, callbackContext);
            return true;
        }
        return false;
    }

    private void requestPermission(String params, final WVCallBackContext callbackContext) {
        // permissionType selects the permission list: 1 asks for camera and write external
        // storage, and any other positive value matches nothing and gets an error.
        JSONObject paramsMap = JSONUtil.safeParseObject(params);
        if (paramsMap == null) {
            callbackContext.error("params illegal!");
            return;
        }
        int permissionType = JSONUtil.getInt(paramsMap, "permissionType", 0);
        if (permissionType <= 0) {
            callbackContext.error("permissionType must greater than 0!");
            return;
        }
        final List<String> permissions = new ArrayList<>();
        if (permissionType == 1) {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.isEmpty()) {
            callbackContext.error("permission not matched!");
            return;
        }
        // Both outcomes report success with a status field, "1" when granted and "0" when denied,
        // so the page must read the status rather than the callback type.
        AhPermissionUtil
            .buildPermissionTask(this.mContext, permissions.toArray(new String[] {
            }))
            .setTaskOnPermissionGranted(new Runnable() {
                @Override
                public void run() {
                    JSONObject ret = new JSONObject();
                    ret.put("status", "1");
                    callbackContext.success(ret.toJSONString());
                }
            })
            .setTaskOnPermissionDenied(new Runnable() {
                @Override
                public void run() {
                    JSONObject ret = new JSONObject();
                    ret.put("status", "0");
                    callbackContext.success(ret.toJSONString());
                }
            })
            .execute();
    }

    private void setIsJSProcessBack(String params) {
        try {
            JSONObject dataObj = JSON.parseObject(params);
            // Only the value 1 turns the flag on and any other value turns it off, while a parse
            // failure keeps the previous value.
            isHandleBack = dataObj.getIntValue("isJSProcessBack") == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toPop(final WVCallBackContext callbackContext) {
        // The callback is answered before finish is called; a context that is not an Activity gets
        // an error and nothing closes.
        if (mContext != null && mContext instanceof Activity) {
            callbackContext.success();
            ((Activity)mContext).finish();
        } else {
            callbackContext.error();
        }
    }

    /**
     * intercept goBack() call. check isHandleBack mark, fire the "back" event to JS if JS
     * takes over the back action
     */
    public boolean handleGoBack() {
        // Returning false leaves the back action to the caller; true means the "back" event went
        // to the page instead.
        if (!isHandleBack || mWebView == null) {
            return false;
        }

        mWebView.fireEvent("back", null);
        return true;
    }


}
