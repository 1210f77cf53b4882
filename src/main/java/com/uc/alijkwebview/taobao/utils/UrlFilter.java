package com.uc.alijkwebview.taobao.utils;

import android.os.Handler;
import android.os.Message;

/**
 * A host's rule for links a page opens: CommonUCWebViewClient asks filtrate after the registered
 * IUrlFilters (true means the link was taken care of), and reports page events (401 finished,
 * 402 error, ...) to the host's handler through notifyParent.
 */
public abstract class UrlFilter {
    private final Handler mParent;

    public UrlFilter(Handler parent) {
        mParent = parent;
    }

    public abstract boolean filtrate(String url);

    public void notifyParent(Message msg) {
        if (mParent != null) {
            mParent.sendMessage(Message.obtain(msg));
        }
    }
}
