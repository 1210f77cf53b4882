/*
 * Starts payments through PayUtils from two entry points. One is a bridge call carrying JSON
 * params, which answers the page through a callback. The other is a URL whose query names the
 * trade; when payment completes, it finishes the activity and opens a follow-up page. A
 * class-presence flag, set once in the static initializer, gates every entry, so these features
 * degrade when the pay classes are absent.
 */
package com.briretec.client.webview.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.pay.PayUtils;
import com.taobao.login4android.Login;
import com.uc.alijkwebview.taobao.uihelper.Util;

import java.util.Map;

public class WebPayUtil {

    private static boolean isAHPayValid;

    /**
     * Probes for PayUtils by name. A ClassNotFoundException at load time clears the flag instead
     * of failing later at call sites.
     */
    static
    {
        try
        {
            Class.forName("com.briretec.client.pay.PayUtils");
            isAHPayValid = true;
        }
        catch (ClassNotFoundException e){
            isAHPayValid = false;
        }
    }

    /**
     * wvCallback is used without a null check and must be non-null. A missing pay module answers
     * RET_CLOSED. Empty params, a non-Activity context or no trade data answer a plain error.
     */
    public static void goToPay(Context context, String params, final WVCallBackContext wvCallback) {
        if (!isAHPayValid) {
            wvCallback.error(WVResult.RET_CLOSED);
            return;
        }
        Map<String, String> paramsMap = JSON.parseObject(params, Map.class);
        if (paramsMap == null || paramsMap.isEmpty()) {
            wvCallback.error();
            return;
        }
        String outTradeNo = paramsMap.get("tradeNO");
        String signStr = paramsMap.get("signStr");
        // Either field alone is enough. With only signStr set, the pay param gets a null trade
        // number plus the sign string.
        if (!TextUtils.isEmpty(outTradeNo) || !TextUtils.isEmpty(signStr)) {
            if (context instanceof Activity) {
                PayUtils.DDTAlipayParam param = new PayUtils.DDTAlipayParam(outTradeNo, Login.getSid());
                param.setSignStr(signStr);
                PayUtils.pay((Activity) context, param,
                        new PayUtils.AlipayCallback() {
                            @Override
                            public void onPaySuccess(String resultStatus) {
                                // Success always reports resultCode "9000" to the page, whatever
                                // resultStatus was passed in.
                                JSONObject retdata = JSON.parseObject("{}");
                                retdata.put("resultCode", "9000");
                                wvCallback.success(retdata.toString());
                            }

                            @Override
                            public void onPayFail(String resultStatus, String retMsg) {
                                JSONObject retdata = JSON.parseObject("{}");
                                retdata.put("resultCode", resultStatus);
                                // Status "6001" goes to success with its code, so the page can
                                // tell it apart. Every other failure status goes to error with its
                                // code.
                                if ("6001".equals(resultStatus)) {
                                    wvCallback.success(retdata.toString());
                                } else {
                                    wvCallback.error(retdata.toString());
                                }
                            }
                        });
            } else {
                wvCallback.error();
            }
        } else {
            wvCallback.error();
        }
    }

    /**
     * 支付宝支付
     */
    public static boolean gotoPay(final Activity activity, Uri url) {
        if (!isAHPayValid) {
            return false;
        }
        String alipayTradeNo = url.getQueryParameter("alipay_trade_no");
        final String returnUrl = url.getQueryParameter("return_url");
        String bizOrderId = url.getQueryParameter("pay_order_id");
        String payPhaseId = url.getQueryParameter("payPhaseId");
        // Fallback page when return_url is empty. With pay_order_id=123 it becomes the order
        // detail URL ending in bizOrderId=123.
        final String defaultUrl = String.format("https://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=%s", bizOrderId);
        String tempUrl = returnUrl;

        if (TextUtils.isEmpty(tempUrl)) {
            tempUrl = defaultUrl;
        }

        final String finalBackUrl = tempUrl;
        // Only URLs without payPhaseId that carry both alipay_trade_no and pay_order_id are
        // handled. finalBackUrl is never empty here because the default fills it. Returning false
        // lets the caller handle the URL some other way.
        if (TextUtils.isEmpty(payPhaseId) && !TextUtils.isEmpty(alipayTradeNo) &&
                !TextUtils.isEmpty(finalBackUrl) && !TextUtils.isEmpty(bizOrderId)) {
            PayUtils.pay(activity, new PayUtils.DDTAlipayParam(alipayTradeNo, Login.getSid()),
                    new PayUtils.AlipayCallback() {
                        @Override
                        public void onPaySuccess(String resultStatus) {
                            // The current activity is finished before the next page opens. Success
                            // goes to the return URL, and failure always goes to the default order
                            // page.
                            activity.finish();
                            Util.openSelvodor(activity, finalBackUrl, false);
                        }

                        @Override
                        public void onPayFail(String resultStatus, String retMsg) {
                            activity.finish();
                            Util.openSelvodor(activity, defaultUrl, false);
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Forwards the result intent only when the pay classes were found; otherwise the intent is
     * dropped.
     */
    public static void onAlipayActivityResult(Intent data) {
        if (isAHPayValid) {
            PayUtils.onAlipayResult(data);
        }
    }
}
