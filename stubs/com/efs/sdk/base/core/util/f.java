// Stand-in for the EFS SDK's (obfuscated) shared request defaults.
package com.efs.sdk.base.core.util;

public class f {
    public static final Object a_6 = new com.efs.sdk.base.core.util.request.b_2();
}
