// Stand-in for the login SDK's status holder (outside): nothing to set up here.
package com.taobao.login4android.constants;

import android.content.Context;

public class LoginStatus {
    public static void init(Context context) {
    }
}
