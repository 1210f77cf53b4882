/*
 * Login contract: start login with results reported through a callback, and query the login state.
 */
package com.briretec.client.config.provider;

import com.briretec.client.config.provider.callback.CallBack;

public interface ILoginProvider {

    void login(CallBack callBack);

    boolean isLogin();

}
