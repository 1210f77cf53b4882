// Stand-in for the login SDK's SMS login presenter (outside): holds the login parameters; sending a code
// records an SMS session id.
package com.ali.user.mobile.login.ui;

import com.ali.user.mobile.model.LoginParam;

import java.util.UUID;

public class MobileLoginPresenter {
    private LoginParam loginParam;

    public LoginParam getLoginParam() {
        return loginParam;
    }

    void sendSmsCode(String mobile) {
        loginParam = new LoginParam();
        loginParam.loginAccount = mobile;
        loginParam.smsSid = UUID.randomUUID().toString();
    }
}
