/*
 * Password login page shown inside the half-transparent login activity. initViews wires the
 * protocol checkbox, the close and other-login buttons, the Alipay and WeChat shortcuts, and one
 * text watcher that enables the login button only for an 11-character account with a non-empty
 * password. Every login path goes through agreeProtocolCheck, which runs the action at once when
 * the protocol is agreed, or after the user accepts the alert. A KeyboardHeightProvider built in
 * initViews feeds onKeyboardHeightChanged, which slides loginArea up and hides the other-login
 * area while the keyboard is open; onDestroy closes that provider. The initial agreement state
 * comes from ProtocolAgreeHolder, and exposure and clicks are reported through AicUTHelper.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.login.ui.AliUserLoginFragment;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.alibaba.fastjson.JSON;
import com.briretec.client.uitils.UIUtils;
import com.taobao.selvodor.common.R;
import com.taobao.selvodor.statistics.JKSpmUtil;
import com.taobao.selvodor.utils.KeyboardHeightObserver;
import com.taobao.selvodor.utils.KeyboardHeightProvider;
import com.taobao.diandian.util.AHLog;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.mobile.dipei.login.view.BrireTecLoginProtocolViewView;
import com.taobao.mobile.dipei.login.view.ProtocolAgreeHolder;
import com.taobao.mobile.dipei.util.AicUTHelper;

public class AliDoctorHalfPwdLoginFragment extends AliUserLoginFragment {

    /**
     * Container that slides up by the keyboard height while the keyboard is open and returns to
     * zero when it closes.
     */
    private View loginArea;

    /**
     * Block of other login entries, visible only while LoginUtil.enableSsoLogin is true and the
     * keyboard is closed.
     */
    private View otherLoginArea;

    /**
     * Agreement view that gates every login path on this page; it is bound in initViews, so any
     * method using it needs initViews to have run first.
     */
    private BrireTecLoginProtocolViewView protocolViewView;

    /**
     * Created in initViews and closed in onDestroy; the null check there covers a fragment
     * destroyed before its views were built.
     */
    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * 协议检查，如果已同意协议直接执行，否则弹框提示
     *
     * @param runnable 同意协议后要执行的操作
     */
    private void agreeProtocolCheck(final Runnable runnable) {
        if (protocolViewView.isAgreeProtocol()) {
            runnable.run();
        } else {
            // The runnable is reused here, so the action runs from the alert only through its
            // onAgree callback.
            protocolViewView.showAlert(new BrireTecLoginProtocolViewView.OnAgreeListener() {
                @Override
                public void onAgree() {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Restores the other login area on keyboard close only when SSO login is enabled, matching the
     * visibility initViews chose.
     */
    private void onKeyboardHide() {
        if (LoginUtil.enableSsoLogin) {
            otherLoginArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the other login area whatever the SSO flag while the keyboard is open.
     */
    private void onKeyboardShow() {
        otherLoginArea.setVisibility(View.GONE);
    }

    /**
     * Focuses the account field and asks the input method to show the keyboard; any exception is
     * printed and otherwise ignored.
     */
    private void showIMM() {
        try {
            mAccountET.requestFocus();
            InputMethodManager imm = (InputMethodManager) mAttachedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mAccountET, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 键盘高度改变之后整体上移
     *
     * @param height 具体的键盘高度
     */
    private void onKeyboardHeightChanged(int height, int flag) {
        AHLog.Loge(TAG, "===>" + height);
        // Heights at or below 100dp count as a closed keyboard. With a density of 3 the threshold
        // is 300px, so a reported 800 moves loginArea to translationY -800 over 150ms, while 0 or
        // 200 animate it back to 0.
        if (height > UIUtils.dip2px(getActivity(), 100)) {
            onKeyboardShow();
            loginArea.animate().translationY(-height).setInterpolator(new LinearInterpolator()).setDuration(150);
        } else {
            onKeyboardHide();
            loginArea.animate().translationY(0).setInterpolator(new LinearInterpolator()).setDuration(150);
        }
    }

    @Override
    public void adjustMobileETMaxLength() {
        super.adjustMobileETMaxLength();
        // Runs after super, so this 11-character length filter replaces any filters the base class
        // set on the account field.
        mAccountET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    @Override
    public int getLayoutContent() {
        return R.layout.ali_doctor_login_half_pwd;
    }

    @Override
    public String getPageName() {
        return "/BrireTecMall.ali_dr.pwd_login";
    }

    @Override
    public String getPageSpm() {
        return JKSpmUtil.SPM_A + ".pwd_login";
    }

    @Override
    public void initViews(View view) {
        // super runs first so the base class binds its own views before this layout's extra views
        // are looked up.
        super.initViews(view);
        protocolViewView = (BrireTecLoginProtocolViewView) view.findViewById(R.id.ali_health_protocl);
        // Seeds the checkbox from the shared holder, which the host activity resets to false when
        // it is destroyed.
        protocolViewView.setAgreeProtocol(ProtocolAgreeHolder.agreeProtocol);
        // Tapping the other-login area finishes this page through the host activity; the cast
        // requires the fragment to live in a UserLoginActivity.
        view.findViewById(R.id.half_pwd_login_other_area).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((UserLoginActivity) mAttachedActivity).finishCurrentAndNotify();
            }
        });

        // 关闭
        view.findViewById(R.id.half_pwd_login_cloase).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((UserLoginActivity) mAttachedActivity).finishCurrentAndNotify();
            }
        });

        // 支付宝登陆
        view.findViewById(R.id.half_pwd_login_alipay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Alipay sign-in starts only once the protocol is agreed.
                agreeProtocolCheck(new Runnable() {
                    @Override
                    public void run() {
                        FragmentUtils.jumpToAliPayAuth(mAttachedActivity);
                    }
                });
            }
        });

        //微信登陆
        FragmentUtils.bindWeixinLogin(view.findViewById(R.id.half_pwd_login_weixin), mAttachedActivity, new Runnable() {
            // Run by the WeChat button's click listener, which bindWeixinLogin installs only when
            // WeChat is installed; otherwise the button is hidden.
            @Override
            public void run() {
                // 协议检查
                agreeProtocolCheck(new Runnable() {
                    @Override
                    public void run() {
                        FragmentUtils.jumpToWeixinAuth(mAttachedActivity);
                    }
                });
            }
        });

        loginArea = view.findViewById(R.id.half_pwd_login_layout);
        EditText userName = (EditText) view.findViewById(R.id.aliuser_login_account_et);
        EditText password = (EditText) view.findViewById(R.id.aliuser_login_password_et);
        TextView loginBtn = (TextView) view.findViewById(R.id.aliuser_login_login_btn);
        // Stays disabled until the watcher below sees valid input in both fields.
        loginBtn.setEnabled(false);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Requires exactly 11 characters, matching the length filter from
                // adjustMobileETMaxLength. For example, 10 digits plus a password keeps the button
                // disabled.
                boolean usernametrigger = userName.getText().length() == 11;
                boolean pwdTriggle = password.getText().length() > 0;
                loginBtn.setEnabled(usernametrigger && pwdTriggle);
            }
        };
        // One watcher serves both fields and re-reads both texts on every change, so the order of
        // edits does not matter.
        userName.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        // Posted to the field's queue, so the keyboard request runs after initViews returns rather
        // than during view setup.
        userName.post(new Runnable() {
            @Override
            public void run() {
                showIMM();
            }
        });
        otherLoginArea = view.findViewById(R.id.half_pwd_login_other_login_ll);
        // Sets the initial visibility from the SSO flag; the keyboard callbacks toggle it again
        // later.
        if (LoginUtil.enableSsoLogin) {
            otherLoginArea.setVisibility(View.VISIBLE);
        } else {
            otherLoginArea.setVisibility(View.GONE);
        }
        keyboardHeightProvider = new KeyboardHeightProvider(getActivity(), userName, password);
        keyboardHeightProvider.setKeyboardHeightObserver(new KeyboardHeightObserver() {
            @Override
            public void onKeyboardHeightChanged(int height, int orientation) {
                // The outer reference is needed because the observer's own method has the same
                // name.
                AliDoctorHalfPwdLoginFragment.this.onKeyboardHeightChanged(height, orientation);
            }
        });
    }

    @Override
    public boolean loginFailHandler(RpcResponse rpcResultDo) {
        AHLog.Loge(TAG, "loginFailHandler:" + JSON.toJSONString(rpcResultDo));
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Records a cancel click for analytics before returning false.
        AicUTHelper.viewClicked(getPageName(), "/BrireTecMall.ali_dr.pwd_login.cancel.clk", "a2jk0e.pwd_login.cancel.clk");
        return false;
    }

    @Override
    public void onClick(final View view) {
        // 登陆事件协议同意才能登陆
        if (view.getId() == R.id.aliuser_login_login_btn) {
            AicUTHelper.viewClicked(getPageName(), "/BrireTecMall.ali_dr.pwd_login.login.clk", "a2jk0e.pwd_login.login.clk");
            // When the protocol is not agreed, the alert is shown. After agreement, onClick runs
            // again with the same view, which then falls through to super.onClick and records the
            // click a second time.
            if (!protocolViewView.isAgreeProtocol()) {
                agreeProtocolCheck(new Runnable() {

                    @Override
                    public void run() {
                        AliDoctorHalfPwdLoginFragment.this.onClick(view);
                    }

                });
                // Returning here keeps super.onClick from starting login before agreement.
                return;
            }
        }
        // Other views, and the login button once agreed, go to the base class.
        super.onClick(view);
    }

    @Override
    public void onDestroy() {
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.close();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The from parameter comes from getPageFrom, which reads the host activity's loginFrom.
        AicUTHelper.viewExposure(getPageName(), "/BrireTecMall.ali_dr.pwd_login_exp", "a2jk0e.pwd_login.page.exp", "from", getPageFrom());
    }

    public String getPageFrom() {
        // Returns an empty string under any other activity or when detached, since instanceof is
        // false for null.
        return getActivity() instanceof AliDoctorHalfTransparentUserLoginActivity ? ((AliDoctorHalfTransparentUserLoginActivity) getActivity()).getLoginFrom() : "";
    }

    @Override
    public void switchMode(boolean oneKey, HistoryAccount historyAccount) {

    }
}
