// Stand-in for the mtop SDK's remote-login hook (outside).
package com.taobao.tao.remotebusiness.login;

public interface IRemoteLogin {
    boolean isSessionValid();
}
