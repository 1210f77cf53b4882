// Stand-in for the login SDK's RPC answer (outside).
package com.ali.user.mobile.rpc;

public class RpcResponse {
    public int code;
    public String message;
}
