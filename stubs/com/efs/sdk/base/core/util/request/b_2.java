// Stand-in for the EFS SDK's (obfuscated) HTTP request data: url and extra headers.
package com.efs.sdk.base.core.util.request;

import java.util.Map;

public class b_2 {
    public String a;
    public Map<String, String> f_3;
}
