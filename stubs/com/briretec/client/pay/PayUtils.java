// Stand-in for the app's Alipay payment module (billing service, not rebuilt): every payment and every
// authorisation answers unpaid / refused; nothing is charged.
package com.briretec.client.pay;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public class PayUtils {
    /** Alipay's result code for a payment that did not go through. */
    public static final String RESULT_FAILED = "4000";

    public interface AlipayCallback {
        void onPaySuccess(String resultStatus);

        void onPayFail(String resultStatus, String retMsg);
    }

    public interface IRequestAuthCallback {
        void onAuthSuccess();

        void onAuthFailed(AuthError errorCode);
    }

    public static class DDTAlipayParam {
        public final String tradeNo;
        public final String sid;
        public String signStr;

        public DDTAlipayParam(String tradeNo, String sid) {
            this.tradeNo = tradeNo;
            this.sid = sid;
        }

        public void setSignStr(String signStr) {
            this.signStr = signStr;
        }
    }

    public static void pay(Activity activity, DDTAlipayParam param, AlipayCallback callback) {
        callback.onPayFail(RESULT_FAILED, "payment is not available");
    }

    public static void defaultRequestAuth(FragmentActivity activity, String scene, IRequestAuthCallback callback) {
        callback.onAuthFailed(AuthError.UNAVAILABLE);
    }

    public static void onAlipayResult(Intent data) {
    }
}
