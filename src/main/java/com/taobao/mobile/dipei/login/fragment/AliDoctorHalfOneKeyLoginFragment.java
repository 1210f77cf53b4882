/*
 * Half-screen one-key login panel built on the base one-key login fragment. initViews makes the
 * status bar transparent and wires every control. Close and outside taps finish the host activity,
 * and the phone and account links switch to mobile login. The Alipay, WeChat and one-key login
 * buttons first pass through agreeProtocolCheck, which runs the action at once if the protocol is
 * agreed and otherwise shows an alert and passes it the action. A masked-phone lookup may later
 * replace the protocol text. Tracking events fire on resume, back and login clicks.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.ali.user.mobile.callback.CommonDataCallback;
import com.ali.user.mobile.login.ui.OneKeyLoginFragment;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.model.LoginBaseParam;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.alibaba.fastjson.JSON;
import com.taobao.selvodor.common.R;
import com.taobao.selvodor.statistics.JKSpmUtil;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.diandian.util.AHLog;
import com.taobao.login4android.Login;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.mobile.dipei.login.view.BrireTecLoginProtocolViewView;
import com.taobao.mobile.dipei.login.view.ProtocolAgreeHolder;
import com.taobao.mobile.dipei.util.AicUTHelper;

import java.util.Map;

/**
 * 半屏一键登录
 */
public class AliDoctorHalfOneKeyLoginFragment extends OneKeyLoginFragment {
    private static final String TAG = "OneKeyLoginFragment";
    /**
     * Assigned in initViews; agreeProtocolCheck and the masked-phone callback both use it, so
     * initViews must run before any button click.
     */
    private BrireTecLoginProtocolViewView protocolViewView;

    @Override
    public int getLayoutContent() {
        return R.layout.ali_doctor_login_half_onekey;
    }

    @Override
    public void initViews(View container) {
        super.initViews(container);
        mAttachedActivity.setContainerBackground(R.drawable.ah_aic_half_login_transparent_bg);
        transparentStatusBar(mAttachedActivity);
        protocolViewView = container.findViewById(R.id.ali_health_protocl);
        // Starts the checkbox from the shared ProtocolAgreeHolder flag rather than unchecked.
        protocolViewView.setAgreeProtocol(ProtocolAgreeHolder.agreeProtocol);

        container.findViewById(R.id.half_onekey_login_other_area).setOnClickListener(v-> ((UserLoginActivity)mAttachedActivity).finishCurrentAndNotify());
        container.findViewById(R.id.half_onekey_login_cloase).setOnClickListener(v->((UserLoginActivity)mAttachedActivity).finishCurrentAndNotify());
        container.findViewById(R.id.half_onekey_login_phone).setOnClickListener(v->gotoOtherMobileLogin());

        // Alipay and WeChat each wrap their auth jump in agreeProtocolCheck, so neither can start
        // before agreement.
        container.findViewById(R.id.half_onekey_login_alipay).setOnClickListener(v->agreeProtocolCheck(()->FragmentUtils.jumpToAliPayAuth(mAttachedActivity)));
        FragmentUtils.bindWeixinLogin(container.findViewById(R.id.half_onekey_login_weixin), mAttachedActivity, ()->agreeProtocolCheck(()->FragmentUtils.jumpToWeixinAuth(mAttachedActivity)));
        // Replaces the base listener so the inherited one-key login (super.onClick) runs only
        // through agreeProtocolCheck. The click event is logged even when the protocol alert is
        // shown instead.
        mOneKeyLoginButton.setOnClickListener(v->{
            agreeProtocolCheck(()->super.onClick(v));
            AicUTHelper.viewClicked(getPageName(), "/BrireTecMall.ali_dr.onekey_login.login.clk", "a2jk0e.onekey_login.login.clk");
        });
        container.findViewById(R.id.half_onekey_login_account_modify).setOnClickListener(v->gotoOtherMobileLogin());
        // The LoginUtil.enableSsoLogin flag alone decides whether the other-login row is visible.
        if(LoginUtil.enableSsoLogin){
            container.findViewById(R.id.half_onekey_login_other).setVisibility(View.VISIBLE);
        }else {
            container.findViewById(R.id.half_onekey_login_other).setVisibility(View.GONE);
        }
        // The result comes back through the callback. The mobile protocol text changes only when
        // both protocolName and protocolURL are non-empty. A null map or a failure leaves the
        // layout's default protocol in place.
        Login.getLoginMaskPhone(2000, new CommonDataCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if(null != map){
                    String protocolName = map.get("protocolName");
                    String protocolURL = map.get("protocolURL");
                    if (!TextUtils.isEmpty(protocolName) && !TextUtils.isEmpty(protocolURL)){
                        protocolViewView.setMobileProtocol(protocolName, protocolURL);
                    }
                }

            }

            @Override
            public void onFail(int i, String s) {

            }
        });

    }

    /**
     * If not yet agreed, the runnable goes to showAlert, so the action depends on what the alert
     * does with it.
     */
    private void agreeProtocolCheck(Runnable runnable){
        if(protocolViewView.isAgreeProtocol()){
            runnable.run();
        }else {
            protocolViewView.showAlert(runnable::run);
        }
    }

    /**
     * Logs the whole RPC response as JSON under TAG, then returns false.
     */
    @Override
    public boolean loginFailHandler(RpcResponse rpcResponse) {
        AHLog.Loge(TAG, "loginFailHandler:" + JSON.toJSONString(rpcResponse));
        return false;
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS cleared because
     * setStatusBarColor has no effect otherwise. Direct ViewGroup children of the content view get
     * fitsSystemWindows, so they are padded clear of the status bar.
     */
    private static void transparentStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        ViewGroup mContentView = activity.findViewById(android.R.id.content);
        int count = mContentView.getChildCount();
        View mChildView = null;
        for (int i = 0; i < count; i++) {
            mChildView = mContentView.getChildAt(i);
            if (mChildView instanceof ViewGroup) {
                mChildView.setFitsSystemWindows(true);
                ((ViewGroup) mChildView).setClipToPadding(true);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exposure is sent on every resume, tagged with where the login was opened from.
        AicUTHelper.viewExposure(getPageName(), "/BrireTecMall.ali_dr.onekey_login_exp", "a2jk0e.onekey_login.page.exp", "from", getPageFrom());
    }


    @Override
    public String getPageSpm() {
        return JKSpmUtil.SPM_A + ".onekey_login";
    }

    @Override
    public String getPageName() {
        return "/BrireTecMall.ali_dr.onekey_login";
    }

    @Override
    public ActionBar getSupportActionBar() {
        return null;
    }


    /**
     * Returns an empty string when the host is any other activity, so tracking still receives a
     * non-null value.
     */
    public String getPageFrom(){
        if(getActivity() instanceof AliDoctorHalfTransparentUserLoginActivity){
            return ((AliDoctorHalfTransparentUserLoginActivity)getActivity()).getLoginFrom();
        }
        return "";
    }


    /**
     * Only records the cancel click; returning false adds no back handling of its own.
     */
    @Override
    public boolean onBackPressed() {
        AicUTHelper.viewClicked(getPageName(), "/BrireTecMall.ali_dr.onekey_login.cancel.clk", "a2jk0e.onekey_login.cancel.clk");
        return false;
    }

    /**
     * Writes hideThird onto the host activity's own intent rather than the new one. The new intent
     * carries forceNormalMode=false. It gets only the source field of the presenter's login param,
     * serialized into a fresh LoginParam. If the presenter or its param is null, PARAM_LOGIN_PARAM
     * is omitted.
     */
    private void gotoOtherMobileLogin() {
        mUserLoginActivity.getIntent().putExtra("hideThird", true);
        Intent intent = new Intent();
        intent.putExtra("forceNormalMode", false);
        if (mMobileLoginPresenter!=null){
            if (mMobileLoginPresenter.getLoginParam()!=null){
                LoginBaseParam loginParam = new LoginParam();
                loginParam.source = mMobileLoginPresenter.getLoginParam().source;
                intent.putExtra("PARAM_LOGIN_PARAM", JSON.toJSONString(loginParam));
            }
        }
        mUserLoginActivity.gotoMobileLoginFragment(intent);
    }

    /**
     * Passes each activity result to SNSAuth for the Alipay platform after the base handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SNSAuth.onActivityResult(SNSPlatform.PLATFORM_ALIPAY, requestCode, resultCode, data);
    }
}
