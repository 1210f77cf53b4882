// Stand-in for the login SDK's password login page (outside sign-in service): logging in signs the local user in.
package com.ali.user.mobile.login.ui;

import android.view.View;
import android.widget.EditText;

import com.taobao.selvodor.common.R;

public abstract class AliUserLoginFragment extends BaseLoginFragment {
    protected EditText mAccountET;

    @Override
    public void initViews(View view) {
        mAccountET = view.findViewById(R.id.aliuser_login_account_et);
        view.findViewById(R.id.aliuser_login_login_btn).setOnClickListener(this);
        adjustMobileETMaxLength();
    }

    public void adjustMobileETMaxLength() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aliuser_login_login_btn) {
            doLogin();
        }
    }
}
