package com.taobao.mobile.dipei.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A page's handle on the login: session getters from LoginAutoImpl, and a login whose outcome
 * (LoginAutoImpl's codes: 1 success, 0 failure, 3 cancel, 2 logout) reaches the page's callback
 * on the main thread. loginState tells the page that a login it asked for is still pending.
 */
public class LoginUtil {
    /** Whether the login screens offer third-party (SSO) sign-in; set from remote config. */
    public static boolean enableSsoLogin = true;

    private final Handler handler;
    private boolean loginState;

    public LoginUtil() {
        this(null);
    }

    public LoginUtil(Handler.Callback callback) {
        handler = callback == null ? null : new Handler(Looper.getMainLooper(), callback);
    }

    public String getSid() {
        return LoginAutoImpl.getInstance().getSid();
    }

    public String getUserId() {
        return LoginAutoImpl.getInstance().getUserId();
    }

    public String getNick() {
        return LoginAutoImpl.getInstance().getNick();
    }

    public String getHeadUrl() {
        return LoginAutoImpl.getInstance().getHeadUrl();
    }

    public String getEcode() {
        return LoginAutoImpl.getInstance().getEcode();
    }

    public boolean loginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    /** Opens the login; the callback hears its next outcome. */
    public void reLogin() {
        loginState = true;
        LoginAutoImpl.getInstance().login(handler);
    }

    public void oneKeyReLogin(boolean autoLogin) {
        loginState = true;
        if (autoLogin) {
            LoginAutoImpl.getInstance().autologin(handler);
        } else {
            LoginAutoImpl.getInstance().login(handler);
        }
    }

    public void setWeedOut(Context context) {
        LoginAutoImpl.getInstance().setWeedOut(context);
    }

    /** Drops this page's pending login outcome. */
    public void clear() {
        loginState = false;
        if (handler != null) {
            LoginAutoImpl.getInstance().deleteLoadedListener(handler);
            handler.removeCallbacksAndMessages(null);
        }
    }
}
