/*
 * Runs a half-screen SMS login page on top of a base mobile-login fragment. The phone field is
 * limited to 11 characters, and the login button is enabled only when the phone has 11 characters
 * and the code has 6. Once a code has been sent and the protocol is agreed, typing the sixth digit
 * submits the login automatically. Login, send-code and the Alipay and WeChat buttons go through
 * the protocol-agreement view before they act. A keyboard-height observer slides the login area
 * above the keyboard and hides the other-login row while the keyboard is open.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.ali.user.mobile.login.ui.AliUserMobileLoginFragment;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.alibaba.fastjson.JSON;
import com.briretec.client.uitils.UIUtils;
import com.taobao.selvodor.common.R;
import com.taobao.selvodor.statistics.JKSpmUtil;
import com.taobao.selvodor.utils.KeyboardHeightProvider;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.diandian.util.AHLog;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.mobile.dipei.login.view.BrireTecLoginProtocolViewView;
import com.taobao.mobile.dipei.login.view.ProtocolAgreeHolder;
import com.taobao.mobile.dipei.util.AicUTHelper;

public class AliDoctorHalfMobileLoginFragment extends AliUserMobileLoginFragment {
    private View otherLoginArea;
    private View loginArea;
    private KeyboardHeightProvider keyboardHeightProvider;
    private BrireTecLoginProtocolViewView protocolViewView;
    private TextView loginBtn;

    /**
     * Runs the action at once if the protocol is already agreed; otherwise it passes the action to
     * the protocol view's alert as its callback, so the action waits on that alert.
     */
    private void agreeProtocolCheck(Runnable runnable) {
        if (protocolViewView.isAgreeProtocol()) {
            runnable.run();
        } else {
            protocolViewView.showAlert(runnable::run);
        }
    }

    /**
     * Called from the text watcher while the SMS field has focus. It returns without a prompt
     * unless four things hold: the mobile is valid, the code is exactly 6 characters, the login
     * param has a non-empty smsSid (a code was requested), and the protocol is agreed. It then
     * simulates a tap on the login button, so the full onClick checks run again.
     */
    private void autoLogin(String mobile, String smsCode) {
        if (!isMobileValid(mobile) || smsCode.length() != 6 || mMobileLoginPresenter.getLoginParam() == null) {
            return;
        }
        if (mMobileLoginPresenter.getLoginParam() != null && TextUtils.isEmpty(mMobileLoginPresenter.getLoginParam().smsSid)) {
            return;
        }
        if (!protocolViewView.isAgreeProtocol()){
            return;
        }
        loginBtn.performClick();
    }

    /**
     * The other-login row comes back only when SSO login is enabled, matching the visibility set
     * in initViews.
     */
    private void onKeyboardHide() {
        if (LoginUtil.enableSsoLogin) {
            otherLoginArea.setVisibility(View.VISIBLE);
        }
    }

    private void onKeyboardShow() {
        otherLoginArea.setVisibility(View.GONE);
    }

    private void onKeyboardHeightChanged(int keyboardHeight, int orientation) {
        AHLog.Loge(TAG, "KeyboardHeight=>" + keyboardHeight);
        // Heights up to 100dp count as a closed keyboard. For example, at density 3 the threshold
        // is 300px, and a reported height of 800 moves loginArea up by 800px over 200ms.
        if (keyboardHeight > UIUtils.dip2px(getActivity(), 100)) {
            //显示键盘
            onKeyboardShow();
            loginArea.animate()
                    .translationY(-keyboardHeight)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(200);
        } else {
            onKeyboardHide();
            loginArea.animate()
                    .translationY(0)
                    .setDuration(200);
        }
    }


    /**
     * Any exception while focusing or requesting the keyboard is printed and ignored, so view
     * setup still finishes.
     */
    private void showIMM() {
        try {
            mMobileET.requestFocus();
            InputMethodManager imm = (InputMethodManager) mAttachedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mMobileET, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void adjustMobileETMaxLength() {
        super.adjustMobileETMaxLength();
        // setFilters replaces whatever filters the superclass set with a single 11-character
        // limit, matching the default min and max of 11.
        mMobileET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    /**
     * Left empty so the superclass padding adjustment does not run on this layout.
     */
    @Override
    public void resizeMobileETPadding() {

    }

    @Override
    public int getLayoutContent() {
        return R.layout.ali_doctor_login_half_mobile;
    }

    @Override
    public int getMobileDefaultMaxLength() {
        return 11;
    }

    @Override
    public int getMobileDefaultMinLength() {
        return 11;
    }

    /**
     * Makes the status bar transparent and the navigation bar translucent. It then sets
     * fitsSystemWindows and clipToPadding on each ViewGroup child of the content root, so content
     * is padded clear of the system bars.
     */
    private static void transparentStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        ViewGroup mContentView = activity.findViewById(Window.ID_ANDROID_CONTENT);
        int childCount = mContentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = mContentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        mAttachedActivity.setContainerBackground(R.drawable.ah_aic_half_login_transparent_bg);
        transparentStatusBar(mAttachedActivity);
        loginArea = root.findViewById(R.id.aliuser_user_login_ll);
        // Both the outside area and the close button end the page through finishCurrentAndNotify.
        root.findViewById(R.id.half_mobile_login_other_area).setOnClickListener(v -> ((UserLoginActivity) mAttachedActivity).finishCurrentAndNotify());
        root.findViewById(R.id.half_mobile_login_cloase).setOnClickListener(v -> ((UserLoginActivity) mAttachedActivity).finishCurrentAndNotify());
        root.findViewById(R.id.half_mobile_login_alipay).setOnClickListener(v -> agreeProtocolCheck(() -> FragmentUtils.jumpToAliPayAuth(mAttachedActivity)));
        FragmentUtils.bindWeixinLogin(root.findViewById(R.id.half_mobile_login_weixin), mAttachedActivity, () -> agreeProtocolCheck(() -> FragmentUtils.jumpToWeixinAuth(mAttachedActivity)));

        protocolViewView = root.findViewById(R.id.ali_health_protocl);
        // Copies the agreement state from the shared holder, so an earlier agreement carries over
        // to this page.
        protocolViewView.setAgreeProtocol(ProtocolAgreeHolder.agreeProtocol);

        EditText etMobile = root.findViewById(R.id.aliuser_login_mobile_et);
        EditText etSMSCode = root.findViewById(R.id.aliuser_register_sms_code_et);
        loginBtn = root.findViewById(R.id.aliuser_login_login_btn);
        // Stays disabled until the text watcher sees both fields at their required lengths.
        loginBtn.setEnabled(false);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses raw lengths without trimming, unlike autoLogin. For example, "13800000000"
                // (11) and "123456" (6) enable the button.
                final boolean bMobileOK = etMobile.getText().length() == 11;
                final boolean bSMSOK = etSMSCode.getText().length() == 6;

                loginBtn.setEnabled(bMobileOK && bSMSOK);
                // Auto-login fires only while the SMS field has focus, so editing the phone number
                // after entering a code does not submit.
                if (etSMSCode.hasFocus())
                    autoLogin(etMobile.getText().toString().trim(), etSMSCode.getText().toString().trim());
            }
        };


        etMobile.addTextChangedListener(textWatcher);
        etSMSCode.addTextChangedListener(textWatcher);
        // Hides the clear button when focus leaves, if it is visible and enabled. Shows it again
        // on focus if the field has text.
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mMobileClearBtn.getVisibility() != View.GONE && mMobileClearBtn.isEnabled()) {
                        mMobileClearBtn.setVisibility(View.GONE);
                    }
                } else {
                    if (mMobileClearBtn.getVisibility() != View.VISIBLE && etMobile.getText().length() > 0)
                        mMobileClearBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // Posted so the keyboard request runs after the field is attached and laid out.
        etMobile.post(() -> showIMM());
        otherLoginArea = root.findViewById(R.id.half_mobile_login_other_login_ll);
        if (LoginUtil.enableSsoLogin) {
            otherLoginArea.setVisibility(View.VISIBLE);
        } else {
            otherLoginArea.setVisibility(View.GONE);
        }
        // The provider is tied to both input fields and is closed in onDestroy.
        keyboardHeightProvider = new KeyboardHeightProvider(getActivity(), etMobile, etSMSCode);
        keyboardHeightProvider.setKeyboardHeightObserver(this::onKeyboardHeightChanged);
    }

    /**
     * Empty override, so requests to switch mode or history account do nothing on this page.
     */
    @Override
    public void switchMode(boolean isNewMode, HistoryAccount account) {

    }

    @Override
    public boolean loginFailHandler(RpcResponse rpcResponse) {
        AHLog.Loge(TAG, "loginFailHandler:" + JSON.toJSONString(rpcResponse));
        // Code 14045 is handled here by toasting the server message and returning true; every
        // other code returns false.
        if (rpcResponse.code == 14045) {
            toast(rpcResponse.message, Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    @Override
    public ActionBar getSupportActionBar() {
        // Returns null, so this half-screen page has no action bar.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Alipay SNS handler after the base class has handled it.
        SNSAuth.onActivityResult(SNSPlatform.PLATFORM_ALIPAY, requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "/BrireTecMall.ali_dr.sms_login";
    }

    @Override
    public String getPageSpm() {
        return JKSpmUtil.SPM_A + ".sms_login";
    }

    @Override
    public boolean onBackPressed() {
        AicUTHelper.viewClicked(getPageName(), "/BrireTecMall.ali_dr.sms_login.cancel.clk", "a2jk0e.sms_login.cancel.clk");
        // Only records the cancel click, then returns false.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: a valid mobile, a non-empty code, a sent code (a login param with
        // smsSid), then agreement. If the protocol is not agreed, the deferred action calls
        // onClick again with the same view, so all checks repeat before the fall-through to
        // super.onClick.
        if (v.getId() == R.id.aliuser_login_login_btn) {
            AicUTHelper.viewClicked(getPageName(), "/BrireTecMall.ali_dr.sms_login.login.clk", "a2jk0e.sms_login.login.clk");

            String mobile = getAccountName();
            if (TextUtils.isEmpty(mobile) || !isMobileValid(mobile)) {
                showErrorMessage(R.string.aliuser_login_mobile_verify_hint);
                return;
            }
            if (TextUtils.isEmpty(mSMSCodeET.getText().toString().trim())) {
                showErrorMessage(R.string.aliuser_login_sms_code_hint);
                return;
            }
            if (mMobileLoginPresenter.getLoginParam() == null || mMobileLoginPresenter.getLoginParam() != null && TextUtils.isEmpty(mMobileLoginPresenter.getLoginParam().smsSid)) {
                toast(getString(R.string.aliuser_send_sms_first), Toast.LENGTH_SHORT);
                return;
            }

            if (!protocolViewView.isAgreeProtocol()) {
                agreeProtocolCheck(() -> onClick(v));
                return;
            }
        } else if (v.getId() == R.id.aliuser_login_send_smscode_btn) {
            String mobile = getAccountName();
            if (TextUtils.isEmpty(mobile) || !isMobileValid(mobile)) {
                showErrorMessage(R.string.aliuser_login_mobile_verify_hint);
                return;
            }

            if (!protocolViewView.isAgreeProtocol()) {
                agreeProtocolCheck(() -> onClick(v));
                return;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        // Null guard, because the provider is created only in initViews.
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.close();
        }
        super.onDestroy();
    }


    /**
     * Returns an empty string when the fragment is hosted by any other activity.
     */
    public String getPageFrom() {
        if (getActivity() instanceof AliDoctorHalfTransparentUserLoginActivity) {
            return ((AliDoctorHalfTransparentUserLoginActivity) getActivity()).getLoginFrom();
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the exposure event with the hosting activity's login source as the "from"
        // parameter.
        AicUTHelper.viewExposure(getPageName(), "/BrireTecMall.ali_dr.sms_login_exp", "a2jk0e.sms_login.page.exp", "from", getPageFrom());
    }
}
