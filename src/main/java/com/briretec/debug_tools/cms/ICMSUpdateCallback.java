/*
 * Callback with a success hook and a failure hook that carries an error code and message.
 */
package com.briretec.debug_tools.cms;

public interface ICMSUpdateCallback {
    void onComplete();

    void onFail(String errorCode, String errorMessage);
}
