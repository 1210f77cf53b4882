// Stand-in for the account SDK's Login entry (com.taobao.login4android, not to be had here): a login completes
// on the main thread for the local user through the LoginUtil stand-in, which keeps the session and sends the login broadcasts.
package com.taobao.login4android;

import android.os.Handler;
import android.os.Looper;

import com.taobao.mobile.dipei.login.LoginUtil;

public class Login {
    private Login() {
    }

    /**
     * Signs the local user in on the main thread once the caller has returned, as a login screen
     * would (showUI is ignored: there is no screen).
     */
    public static void login(boolean showUI) {
        new Handler(Looper.getMainLooper()).post(() -> new LoginUtil().reLogin());
    }

    public static String getUserId() {
        return new LoginUtil().getUserId();
    }

    public static String getSid() {
        return new LoginUtil().getSid();
    }
}
