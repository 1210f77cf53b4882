// Stand-in for the EFS APM SDK's request defaults (obfuscated name, outside).
package com.efs.sdk.base.core.util;

import com.efs.sdk.base.core.util.request.b_2;

public class f {
    public static final b_2 a_6 = new b_2();
}
