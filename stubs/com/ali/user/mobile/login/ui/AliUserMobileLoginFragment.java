// Stand-in for the login SDK's SMS login page (outside sign-in service): sending a code records an SMS
// session; logging in signs the local user in.
package com.ali.user.mobile.login.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taobao.selvodor.common.R;

public abstract class AliUserMobileLoginFragment extends BaseLoginFragment {
    protected EditText mMobileET;
    protected EditText mSMSCodeET;
    protected View mMobileClearBtn;
    protected MobileLoginPresenter mMobileLoginPresenter = new MobileLoginPresenter();

    @Override
    public void initViews(View view) {
        mMobileET = view.findViewById(R.id.aliuser_login_mobile_et);
        mSMSCodeET = view.findViewById(R.id.aliuser_register_sms_code_et);
        mMobileClearBtn = view.findViewById(R.id.aliuser_login_mobile_clear_iv);
        mMobileClearBtn.setOnClickListener(v -> mMobileET.setText(""));
        view.findViewById(R.id.aliuser_login_send_smscode_btn).setOnClickListener(this);
        view.findViewById(R.id.aliuser_login_login_btn).setOnClickListener(this);
        adjustMobileETMaxLength();
        resizeMobileETPadding();
    }

    public void adjustMobileETMaxLength() {
    }

    public void resizeMobileETPadding() {
    }

    public int getMobileDefaultMaxLength() {
        return 20;
    }

    public int getMobileDefaultMinLength() {
        return 1;
    }

    public String getAccountName() {
        return mMobileET.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aliuser_login_send_smscode_btn) {
            mMobileLoginPresenter.sendSmsCode(getAccountName());
            toast(getString(R.string.aliuser_sms_code_sent), Toast.LENGTH_SHORT);
        } else if (v.getId() == R.id.aliuser_login_login_btn) {
            doLogin();
        }
    }
}
