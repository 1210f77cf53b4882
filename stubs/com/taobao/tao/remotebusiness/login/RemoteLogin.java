// Stand-in for the mtop SDK's remote-login registry (outside): the login hook of each gateway instance.
package com.taobao.tao.remotebusiness.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.intf.Mtop;

public class RemoteLogin {
    private static final Map<String, IRemoteLogin> IMPLS = new ConcurrentHashMap<>();

    public static void setLoginImpl(Mtop mtop, IRemoteLogin login) {
        IMPLS.put(mtop.getInstanceId(), login);
    }

    public static IRemoteLogin getLoginImpl(Mtop mtop) {
        return IMPLS.get(mtop.getInstanceId());
    }
}
