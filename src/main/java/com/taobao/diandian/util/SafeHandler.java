package com.taobao.diandian.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler whose message handling cannot crash its looper: an exception thrown while a message is
 * dispatched is logged and dropped.
 */
public class SafeHandler extends Handler {
    private static final String TAG = "SafeHandler";

    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Throwable e) {
            AHLog.Loge(TAG, "dispatchMessage failed: " + msg.what, e);
        }
    }
}
