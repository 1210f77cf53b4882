/*
 * Callback for an email send: one method signals success, the other carries a failure message.
 */
package com.dramelor.sdk.inter;

public interface OnSendEmailListener {
    void onSendEmailSucceed();
    void onSendEmailError(String msg);
}
