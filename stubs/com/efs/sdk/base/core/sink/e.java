// Stand-in for the EFS APM SDK's request task (obfuscated name, outside): the request data and its listeners.
package com.efs.sdk.base.core.sink;

import com.efs.sdk.base.core.util.request.b_2;

import java.util.ArrayList;
import java.util.List;

public class e {
    public final b_2 request;
    public final List<Object> a_5 = new ArrayList<>();

    public e(b_2 request) {
        this.request = request;
    }
}
