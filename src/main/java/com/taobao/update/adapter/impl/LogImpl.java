/*
 * Implements Log with no output: debug has an empty body, and error only reads the first throwable
 * when one is given.
 */
package com.taobao.update.adapter.impl;

import com.taobao.update.adapter.Log;

public class LogImpl implements Log {
    @Override
    public void debug(String tag, String msg) {

    }

    @Override
    public void error(String tag, String msg, Throwable... e) {
        if (e != null && e.length > 0) {
            Throwable throwable = e[0];
        }
    }
}
