/*
 * Receives the push registration result from AccsRegister.register: the device token on success,
 * or the error code and message on failure.
 */
package com.briretec.client.accs.callback;

/**
 * Desc:accs 注册结果回调
 */
public interface IAccsRegisterCallback {
    void onSuccess(String deviceToken);
    void onFailure(String errorCode, String errorMsg);
}
