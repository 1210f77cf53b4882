// Stand-in for the app's login facade over the account SDK (com.taobao.login4android / UCC, not to be had here):
// a local session; a login completes at once for a local user and sends the login broadcasts the code listens for.
package com.taobao.mobile.dipei.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.selvodor.GlobalConfig;

import java.util.UUID;

public class LoginUtil {
    public static final String ACTION_LOGIN = "com.taobao.selvodor.login";
    public static final String ACTION_LOGOUT = "com.taobao.selvodor.logout";
    /** The local user the stand-in signs in. */
    public static final String LOCAL_USER_ID = "10001";
    public static final String LOCAL_NICK = "local_doctor";

    public static boolean enableSsoLogin = true;

    private static volatile String sSid;

    private final Handler handler;
    private boolean loginState;

    public LoginUtil() {
        this(null);
    }

    public LoginUtil(Handler.Callback callback) {
        handler = callback == null ? null : new Handler(Looper.getMainLooper(), callback);
    }

    public String getSid() {
        return sSid;
    }

    public String getUserId() {
        return sSid == null ? null : LOCAL_USER_ID;
    }

    public String getNick() {
        return sSid == null ? null : LOCAL_NICK;
    }

    public String getHeadUrl() {
        return null;
    }

    public String getEcode() {
        return sSid == null ? null : "ecode-" + sSid;
    }

    /** True while a login this object started waits for its result. */
    public boolean loginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public void reLogin() {
        loginState = true;
        sSid = UUID.randomUUID().toString();
        broadcast(ACTION_LOGIN);
        if (handler != null) {
            handler.obtainMessage(1).sendToTarget();
        }
    }

    public void oneKeyReLogin(boolean ignored) {
        reLogin();
    }

    public void setWeedOut(Context context) {
        sSid = null;
        broadcast(ACTION_LOGOUT);
    }

    /** Drops this object's pending results. */
    public void clear() {
        loginState = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private static void broadcast(String action) {
        Context context = GlobalConfig.getApplication();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }
}
