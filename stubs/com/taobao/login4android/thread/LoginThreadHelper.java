// Stand-in for the login SDK's thread helper (outside): the current process name.
package com.taobao.login4android.thread;

import android.app.Application;
import android.content.Context;

public class LoginThreadHelper {
    public static String getCurProcessName(Context context) {
        return Application.getProcessName();
    }
}
