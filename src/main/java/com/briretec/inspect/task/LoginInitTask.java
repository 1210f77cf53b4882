/*
 * Boot step that tries automatic login at start-up, but only when the login singleton already
 * holds a non-empty sid. The call passes a null callback.
 */
package com.briretec.inspect.task;

import android.text.TextUtils;

import com.briretec.boottask.Task;
import com.taobao.mobile.dipei.login.LoginAutoImpl;

public class LoginInitTask extends Task {
    public LoginInitTask(int priority) {
        super(priority, "LoginInitTask");
    }

    @Override
    public void run() {
        LoginAutoImpl.getInstance();
        if (!TextUtils.isEmpty(LoginAutoImpl.getInstance().getSid())) {
            LoginAutoImpl.getInstance().autologin(null);
        }
    }
}
