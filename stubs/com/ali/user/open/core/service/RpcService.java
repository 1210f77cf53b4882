// Stand-in for the UCC member SDK's RPC service (outside).
package com.ali.user.open.core.service;

import com.ali.user.open.core.model.RpcRequest;
import com.ali.user.open.core.model.RpcRequestCallbackWithCode;

public interface RpcService {
    void remoteBusiness(RpcRequest request, Class<?> outClass, RpcRequestCallbackWithCode callback);
}
