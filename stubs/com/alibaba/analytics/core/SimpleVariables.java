// Stand-in for UT analytics' SimpleVariables (outside SDK): holds the device's OAID once the user agreed to its collection.
package com.alibaba.analytics.core;

import java.util.UUID;

public class SimpleVariables {
    private static final SimpleVariables INSTANCE = new SimpleVariables();
    private volatile boolean oaidAgreed;
    private volatile String oaid = "";

    public static SimpleVariables getInstance() {
        return INSTANCE;
    }

    /** The OAID, or "" while it is not collected. */
    public String getOaid() {
        return oaid;
    }

    /** Reads the OAID when its collection is agreed; this device has no vendor ID service, so it is made once per process. */
    public synchronized void initOaidSimple() {
        if (oaidAgreed && oaid.isEmpty()) {
            oaid = UUID.randomUUID().toString();
        }
    }

    /** UTAnalytics.agreeToGetOaid: collection agreed, the OAID is read. */
    public void agreeToGetOaid() {
        oaidAgreed = true;
        initOaidSimple();
    }
}
