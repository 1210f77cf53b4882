/*
 * Immutable host and port that SysHttpService turns into an HTTP java.net.Proxy.
 */
package com.uc.platform.base.service.net;

/** An HTTP proxy host and port. */
public class HttpProxy {
    private final String mHost;
    private final int mPort;

    public HttpProxy(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public String host() {
        return mHost;
    }

    public int port() {
        return mPort;
    }
}
