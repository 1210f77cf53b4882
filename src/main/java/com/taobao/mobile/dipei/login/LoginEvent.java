/*
 * Event posted on EventBus by handleMessage, pairing a LoginAction with the optional login type
 * from the success broadcast.
 */
package com.taobao.mobile.dipei.login;

import com.taobao.login4android.broadcast.LoginAction;

public class LoginEvent {

    protected LoginAction loginAction;

    public LoginEvent(LoginAction loginAction) {
        this.loginAction = loginAction;
    }

    public LoginEvent(LoginAction loginAction, String loginType) {
        this.loginAction = loginAction;
        this.loginType = loginType;
    }


    public LoginAction getLoginAction() {
        return loginAction;
    }

    public void setLoginAction(LoginAction loginAction) {
        this.loginAction = loginAction;
    }

    /**
     * Null when built with the one-argument constructor; it has no setter and is left out of
     * toString.
     */
    private String loginType;

    public String getLoginType() {
        return loginType;
    }

    @Override
    public String toString() {
        return "LoginEvent{" +
                "loginAction=" + loginAction +
                '}';
    }
}
