// Stand-in for the account SDK's Login entry (com.taobao.login4android, a sign-in service not to be had here):
// a sign-in with its UI and no stored session shows the login screen the app registered (AliUserLogin); the
// screen's sign-in completes it for the server stand-in's local user. Keeps the session in preferences (so a
// later start can auto-login with it) and sends the SDK's login broadcasts to the receivers registered through
// LoginBroadcastHelper.
package com.taobao.login4android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.briretec.server.ServerData;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;
import com.taobao.selvodor.GlobalConfig;

import java.util.UUID;

public class Login {
    private static final String PREFS = "login_sdk_session";
    private static volatile DefaultTaobaoAppProvider sProvider;

    /** The session: this stand-in signs in without web cookies, so there are none to put back. */
    public static final com.taobao.login4android.session.ISession session = () -> { };

    private Login() {
    }

    public static void init(Context context, String ttid, String version, LoginEnvType env, DefaultTaobaoAppProvider provider) {
        sProvider = provider;
    }

    private static SharedPreferences prefs() {
        Context context = GlobalConfig.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    /**
     * On the main thread once the caller has returned: with a stored session (auto-login) the session is renewed;
     * without one, showUI opens the registered login screen, and a silent login (or one with no screen) fails.
     */
    public static void login(boolean showUI) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoginApprearanceExtensions screens = AliUserLogin.getAppreanceExtentions();
            if (!showUI || getSid() != null) {
                complete(showUI);
            } else if (screens != null && screens.getUserLoginActivity() != null) {
                Context context = GlobalConfig.getApplication();
                context.startActivity(new Intent(context, screens.getUserLoginActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                LoginBroadcastHelper.send(LoginAction.NOTIFY_LOGIN_FAILED, null);
            }
        });
    }

    /** The login screen's sign-in: the local user is signed in. */
    public static void loginFromScreen() {
        new Handler(Looper.getMainLooper()).post(() -> complete(true));
    }

    private static void complete(boolean showUI) {
        SharedPreferences prefs = prefs();
        if (prefs == null || (getSid() == null && !showUI)) {
            LoginBroadcastHelper.send(LoginAction.NOTIFY_LOGIN_FAILED, null);
            return;
        }
        String nick;
        String userId;
        try {
            nick = ServerData.user().getString("userNick");
            userId = ServerData.user().getString("userId");
        } catch (Exception e) {
            LoginBroadcastHelper.send(LoginAction.NOTIFY_LOGIN_FAILED, null);
            return;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString("sid", sid).putString("userId", userId).putString("nick", nick)
                .putString("ecode", "ecode-" + sid).commit();
        LoginBroadcastHelper.send(LoginAction.NOTIFY_LOGIN_SUCCESS, showUI ? "smsLogin" : "autoLogin");
    }

    public static void logout() {
        logout(null);
    }

    public static void logout(Context context) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().commit();
        }
        LoginBroadcastHelper.send(LoginAction.NOTIFY_LOGOUT, null);
    }

    /** Whether a session is held (the SDK's local check). */
    public static boolean checkSessionValid() {
        return getSid() != null;
    }

    public static String getSid() {
        return get("sid");
    }

    public static String getUserId() {
        return get("userId");
    }

    public static String getNick() {
        return get("nick");
    }

    public static String getUserName() {
        return get("nick");
    }

    public static String getEcode() {
        return get("ecode");
    }

    /** The carrier's masked number for one-key login: no carrier service here. */
    public static void getLoginMaskPhone(int timeoutMillis, com.ali.user.mobile.callback.CommonDataCallback callback) {
        callback.onFail(-1, "no carrier number");
    }

    public static String getHeadPicLink() {
        return null;
    }
}
