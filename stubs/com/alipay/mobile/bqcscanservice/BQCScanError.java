// Stand-in for mPaaS scan's error (a device's camera scan service, not rebuilt).
package com.alipay.mobile.bqcscanservice;

public class BQCScanError {
    public final int type;
    public final String msg;

    public BQCScanError(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
