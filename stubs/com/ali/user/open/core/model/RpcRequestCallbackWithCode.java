// Stand-in for the UCC member SDK's RPC callback (outside).
package com.ali.user.open.core.model;

public interface RpcRequestCallbackWithCode {
    void onSuccess(RpcResponse response);

    void onError(String code, RpcResponse response);

    void onSystemError(String code, RpcResponse response);
}
