/*
 * Bridge helpers that report a pay account's bind state or run account authorization. They answer
 * the page only with a bare success or error on the bridge callback, with no payload.
 */
package com.briretec.client.webview.pay;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import androidx.fragment.app.FragmentActivity;

import com.briretec.client.pay.AuthError;
import com.briretec.client.pay.PayUtils;
import com.briretec.client.pay.business.PayBusiness;
import com.briretec.client.pay.business.out.UserAccountOutData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

public class WebAuthUtil {

    private static final String TAG = "SelvodorPayPlugin";
    private static final String FAIL_BIZ_USER_DOES_NOT_EXIST = "FAIL_BIZ_USER_DOES_NOT_EXIST";


    /**
     * Without a callback there is nowhere to report, so no request is made. Success means the
     * response data is a UserAccountOutData with a non-null model. A null model, null data or a
     * network error all yield error.
     */
    public static void loadPayAccountBindState(Context context, String params, final WVCallBackContext callback) {
        if (callback == null) {
            return;
        }
        // The business object lives until a listener branch answers, and every branch calls
        // destroy after reporting.
        final PayBusiness payBusiness = new PayBusiness();
        payBusiness.getPayAccountInfo().setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            @Override
            public void onSuccess(RemoteBusiness business, Object object, int arg2, Object data) {
                // Data of any other type would throw ClassCastException inside this listener.
                UserAccountOutData outData = (UserAccountOutData)data;
                if (outData != null && outData.model != null) {
                    callback.success();
                    payBusiness.destroy();
                } else {
                    callback.error();
                    payBusiness.destroy();
                }
            }

            @Override
            public void onError(RemoteBusiness business, Object object, int arg2, MtopResponse response) {
                callback.error();
                payBusiness.destroy();
            }
        });
    }

    public static void requestAlipayAuth(Context context, String params, final WVCallBackContext callback) {
        if (callback == null) {
            return;
        }
        // Authorization needs a FragmentActivity host; any other context gets an immediate error
        // and no request is made.
        if(context instanceof FragmentActivity){
            PayUtils.defaultRequestAuth((FragmentActivity)context, "", new PayUtils.IRequestAuthCallback() {
                @Override
                public void onAuthSuccess() {
                    callback.success();
                }

                @Override
                public void onAuthFailed(AuthError errorCode) {
                    callback.error();
                }
            });
        } else {
            callback.error();
        }
    }
}
