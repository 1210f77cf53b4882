// Stand-in for the EFS SDK's (obfuscated) HTTP request task: its request data and listeners.
package com.efs.sdk.base.core.sink;

import com.efs.sdk.base.core.util.request.b_2;

import java.util.ArrayList;
import java.util.List;

public class e {
    public final b_2 data;
    public final List<Object> a_5 = new ArrayList<>();

    public e(b_2 data) {
        this.data = data;
    }
}
