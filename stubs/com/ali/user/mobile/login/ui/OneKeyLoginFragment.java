// Stand-in for the login SDK's one-key (carrier number) login page (outside sign-in service): its button signs
// the local user in.
package com.ali.user.mobile.login.ui;

import android.view.View;

import com.taobao.selvodor.common.R;

public abstract class OneKeyLoginFragment extends BaseLoginFragment {
    protected View mOneKeyLoginButton;
    protected MobileLoginPresenter mMobileLoginPresenter = new MobileLoginPresenter();

    @Override
    public void initViews(View view) {
        mOneKeyLoginButton = view.findViewById(R.id.aliuser_onekey_login_btn);
        mOneKeyLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        doLogin();
    }
}
