// Stand-in for the login SDK (outside): the login broadcast actions the app listens for.
package com.taobao.login4android.broadcast;

public enum LoginAction {
    NOTIFY_LOGIN_SUCCESS,
    NOTIFY_LOGIN_CANCEL,
    NOTIFY_LOGOUT
}
