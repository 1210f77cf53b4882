// Stand-in for the ByteDance ad-conversion SDK's lifecycle callback (outside ad service).
package com.bytedance.ads.convert.callback;

public interface BDConvertLifecycleCallback {
    void onEventSendFailure(String eventType, int statusCode, String msg, Throwable throwable);

    void onEventSendSuccess(String eventType, String msg);

    void onInitFailure(int statusCode, Throwable throwable);

    void onInitSuccess();

    void onOtherError(int statusCode, Throwable throwable);
}
