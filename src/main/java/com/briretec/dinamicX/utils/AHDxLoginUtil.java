/*
 * Forwards login requests to a replaceable IAHDxLogin. The default DefaultLogin does nothing and
 * never invokes the callback, so no login happens until setLoginImpl installs another
 * implementation. A null argument is ignored.
 */
package com.briretec.dinamicX.utils;

import android.content.Context;

import com.briretec.dinamicX.api.login.IAHDxLogin;
import com.briretec.dinamicX.api.login.IAHDxLoginCallback;

public class AHDxLoginUtil {
    private static IAHDxLogin sLoginImpl = new DefaultLogin();

    private AHDxLoginUtil() {
    }

    public static void login(Context context, IAHDxLoginCallback callback) {
        if (sLoginImpl != null) {
            sLoginImpl.login(context, callback);
        }
    }

    public static void setLoginImpl(IAHDxLogin impl) {
        if (impl != null) {
            sLoginImpl = impl;
        }
    }

    public static class DefaultLogin implements IAHDxLogin {

        private DefaultLogin() {
        }

        @Override
        public void login(Context context, IAHDxLoginCallback callback) {

        }
    }
}
