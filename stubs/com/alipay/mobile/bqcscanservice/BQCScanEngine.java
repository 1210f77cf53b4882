// Stand-in for mPaaS scan's recognition engine types (a device's camera scan service, not rebuilt).
package com.alipay.mobile.bqcscanservice;

public interface BQCScanEngine {
    interface EngineCallback {
    }
}
