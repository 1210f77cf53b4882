// Stand-in for the ACCS push SDK's service base (outside push gateway): only its connection info is used.
package com.taobao.accs.base;

public class TaoBaseService {
    public static class ConnectInfo {
        public final String host;
        public final boolean connected;

        public ConnectInfo(String host, boolean connected) {
            this.host = host;
            this.connected = connected;
        }

        @Override
        public String toString() {
            return "ConnectInfo{host=" + host + ", connected=" + connected + "}";
        }
    }
}
