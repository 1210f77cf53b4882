package com.uc.alijkwebview.taobao.adblock;

/** Holds the ad-block delegate the host sets (AHWebViewInit) for the web views to ask. */
public class ADBlockDelegateManager {
    private static volatile IADBlockDelegate sDelegate;

    public static void setADBlockDelegateManager(IADBlockDelegate delegate) {
        sDelegate = delegate;
    }

    public static IADBlockDelegate getADBlockDelegate() {
        return sDelegate;
    }
}
