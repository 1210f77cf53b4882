/*
 * Host login hook that starts a login from a Context and reports the outcome to the callback.
 */
package com.briretec.dinamicX.api.login;

import android.content.Context;

public interface IAHDxLogin {

    void login(Context context, IAHDxLoginCallback callback);
}
