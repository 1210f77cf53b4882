// Stand-in for the Agoo push SDK's register callback (outside push gateway).
package com.taobao.agoo;

public abstract class IRegister {
    public abstract void onSuccess(String deviceToken);

    public abstract void onFailure(String errorCode, String errorMsg);
}
