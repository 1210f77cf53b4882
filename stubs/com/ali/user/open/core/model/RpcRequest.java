// Stand-in for the UCC member SDK's RPC request (outside): a gateway API name, version and parameters.
package com.ali.user.open.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class RpcRequest {
    public String target;
    public String version;
    public boolean NEED_ECODE;
    public boolean NEED_SESSION;
    public final Map<String, Object> params = new LinkedHashMap<>();

    public void addParam(String key, Object value) {
        params.put(key, value);
    }
}
