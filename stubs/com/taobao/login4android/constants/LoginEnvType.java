// Stand-in for the login SDK's environments (outside).
package com.taobao.login4android.constants;

public enum LoginEnvType {
    ONLINE, PRE, DEV
}
