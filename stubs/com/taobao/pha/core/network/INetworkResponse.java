// Stand-in for the PHA container SDK (outside code, a host): a network answer.
package com.taobao.pha.core.network;

import java.util.List;
import java.util.Map;

public interface INetworkResponse {
    byte[] getByteData();

    Map<String, List<String>> getHeaders();

    int getStatusCode();
}
