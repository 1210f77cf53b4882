/*
 * Login session contract: it reads session id, user id, nick, avatar URL and ecode, keeps a login
 * flag, and offers Handler-based login and autologin calls that return strings.
 */
package com.taobao.mobile.dipei.login;

import android.content.Context;
import android.os.Handler;

public interface ILoginUtil {
    String getSid();

    String getUserId();

    boolean loginState();

    void setLoginState(boolean loginState);

    void setWeedOut(Context context);

    String getEcode();

    void clear();

    String autologin(Handler handler);

    String login(Handler handler);

    void reLogin();

    String getNick();

    String getHeadUrl();
}
