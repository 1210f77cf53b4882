/*
 * Receives the result of an IAHDxLogin login, success or failure, without further detail.
 */
package com.briretec.dinamicX.api.login;

public interface IAHDxLoginCallback {

    void onLoginSuccess();
    void onLoginFailure();
}
