// Stand-in for the UCC SDK's mtop login hook (outside): a session is valid while the login SDK holds one.
package com.ali.user.open.mtop;

import com.taobao.login4android.Login;
import com.taobao.tao.remotebusiness.login.IRemoteLogin;

public class UccRemoteLogin {
    public static IRemoteLogin getUccLoginImplWithSite(String site) {
        return () -> Login.getSid() != null;
    }
}
