// Stand-in for the account SDK's session (com.taobao.login4android, a sign-in service not to be had here).
package com.taobao.login4android.session;

public interface ISession {
    /** Puts the session's login cookies back into the web cookie store. */
    void recoverCookie();
}
