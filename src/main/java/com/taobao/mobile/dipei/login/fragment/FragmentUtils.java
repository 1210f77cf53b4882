/*
 * Static helpers shared by the login fragments for third-party sign-in and action bar control.
 * bindWeixinLogin shows the WeChat button only when the WeChat app is installed and hands its
 * click to a caller-supplied runnable; the password fragment uses that runnable to run the
 * protocol check before jumpToWeixinAuth. The jumpTo methods start SNSAuth sign-in for Alipay,
 * WeChat or Taobao. On an exception they broadcast SELVODOR_LOGIN_NETWORK_ERROR locally and show a
 * network toast. The showActionBar overloads act only on a BaseActivity that has a support action
 * bar.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.ui.BaseActivity;
import com.briretec.llm.assistant.wxapi.WxApi;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.diandian.util.StringUtils;

public class FragmentUtils {

    /**
     * Action of the local broadcast sent when a third-party sign-in throws; receivers get it only
     * if registered through LocalBroadcastManager.
     */
    public static final String SELVODOR_LOGIN_NETWORK_ERROR = "com.ali.user.sdk.login.NETWORK_ERROR";


    public static void bindWeixinLogin(View view, final Activity activity, final Runnable runnable) {
        // Initialized before the installed check, because getApi is read right after.
        WxApi.init(activity);
        if (!WxApi.getApi().isWXAppInstalled()) {
            // The hidden button gets no listener, so the runnable cannot run from it.
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                runnable.run();
            }
        });
    }

    public static void hideActionBar(Activity activity) {
        showActionBar(activity, null, false);
    }

    public static void jumpToAliPayAuth(Activity activity) {
        jumpToSnsAuth(activity, SNSPlatform.PLATFORM_ALIPAY);
    }

    /**
     * Any exception from signIn is treated as a network error. It is broadcast locally under
     * SELVODOR_LOGIN_NETWORK_ERROR and shown as a toast.
     */
    private static void jumpToSnsAuth(Activity activity, SNSPlatform snsPlatform) {
        try {
            SNSAuth.signIn(snsPlatform, activity);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(SELVODOR_LOGIN_NETWORK_ERROR);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(
                    DataProviderFactory.getApplicationContext());
            localBroadcastManager.sendBroadcast(intent);
            MessageUtils.showToast("亲，您的手机网络不太顺畅喔~");
        }
    }

    public static void jumpToTaobaoAuth(Activity activity) {
        // Same error handling as jumpToSnsAuth, written out for the Taobao platform.
        try {
            SNSAuth.signIn(SNSPlatform.PLATFORM_TAOBAO, activity);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(SELVODOR_LOGIN_NETWORK_ERROR);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(
                    DataProviderFactory.getApplicationContext());
            localBroadcastManager.sendBroadcast(intent);
            MessageUtils.showToast("亲，您的手机网络不太顺畅喔~");
        }
    }

    public static void jumpToWeixinAuth(Activity activity) {
        jumpToSnsAuth(activity, SNSPlatform.PLATFORM_WEIXIN);
    }

    public static void showActionBar(Activity activity) {
        showActionBar(activity, null, true);
    }

    public static void showActionBar(Activity activity, String title, boolean show) {
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            // Non-BaseActivity hosts, including null, and activities without a support action bar
            // are left untouched.
            if (baseActivity != null && baseActivity.getSupportActionBar() != null) {
                if (show) {
                    baseActivity.getSupportActionBar().show();
                    // The title is set only when showing and non-empty; a null title keeps the
                    // current one.
                    if (!StringUtils.isEmpty(title)) {
                        baseActivity.getSupportActionBar().setTitle(title);
                    }
                } else {
                    baseActivity.getSupportActionBar().hide();
                }
            }
        }
    }
}
