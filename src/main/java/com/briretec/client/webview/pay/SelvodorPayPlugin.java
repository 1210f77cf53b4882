/*
 * JS bridge plugin that logs every call's params, then routes three page actions to pay and
 * account-authorization helpers.
 */
package com.briretec.client.webview.pay;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.briretec.client.pay.monitor.PayMonitor;

public class SelvodorPayPlugin extends WVApiPlugin {


    /**
     * Returning true tells the bridge the action was taken, and the helpers answer the page later
     * through callback. Any other action name returns false.
     */
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        PayMonitor.log("WVPluginPay", "", "", params);
        if ("tradePay".equals(action)) {
            WebPayUtil.goToPay(mContext, params, callback);
            return true;
        } else if ("loadPayAccountBindState".equals(action)) {
            WebAuthUtil.loadPayAccountBindState(mContext, params, callback);
            return true;

        } else if ("payAccountAuthorization".equals(action)) {
            WebAuthUtil.requestAlipayAuth(mContext, params, callback);
            return true;
        }

        return false;
    }
}
