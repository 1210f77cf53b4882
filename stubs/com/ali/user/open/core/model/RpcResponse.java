// Stand-in for the UCC member SDK's RPC response (outside).
package com.ali.user.open.core.model;

public class RpcResponse<T> {
    public int code;
    public String message;
    public String actionType;
    public T returnValue;
}
