// Stand-in for the EFS APM SDK's request data (obfuscated name, outside): its url and extra headers.
package com.efs.sdk.base.core.util.request;

import java.util.Map;

public class b_2 {
    public String a;
    public Map<String, String> f_3;
}
