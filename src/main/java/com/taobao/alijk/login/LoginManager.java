package com.taobao.alijk.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.mobile.dipei.login.LoginAutoImpl;
import com.taobao.selvodor.GlobalConfig;

/**
 * The inspection pages' login: keeps the token the H5 login page hands over and signs in or out
 * through the app's login, whose broadcasts the pages listen for.
 */
public class LoginManager {
    private static final String PREFS = "alijk_login";
    private static final String KEY_TOKEN = "login_token";
    private static final LoginManager sInstance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return GlobalConfig.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveLoginToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public String getLoginToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public void login() {
        LoginAutoImpl.getInstance().login(null);
    }

    /** Drops the token and signs out; the logout broadcast tells the pages. */
    public void logout() {
        prefs().edit().remove(KEY_TOKEN).apply();
        LoginAutoImpl.getInstance().setWeedOut(GlobalConfig.getApplication());
    }
}
