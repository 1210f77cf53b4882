/*
 * Adapter handed to the scan service as its trace logger. The debuggable state comes from
 * DebugConfig, and each request gets a fresh StringBuilder. The logging methods only turn the
 * builder into a string and drop it, so no text is written anywhere.
 */
package com.briretec.scan.logger;

import com.briretec.scan.DebugConfig;
import com.alipay.mobile.bqcscanservice.MPaasLogger;

public class MPaasBqcLoggerImpl implements MPaasLogger.BqcLogger {

    private static final String LocalTAG = "[scan]";

    @Override
    public boolean checkStringBuilderValid(StringBuilder stringBuilder) {
        // Every builder is accepted, including an empty one.
        return true;
    }

    @Override
    public StringBuilder getLocalStringBuilder() {
        return new StringBuilder();
    }

    @Override
    public boolean isDebuggable() {
        return DebugConfig.isDebuggable();
    }

    @Override
    public void d(String tag, StringBuilder stringBuilder) {
        stringBuilder.toString();
    }

    @Override
    public void e(String tag, StringBuilder stringBuilder) {
        stringBuilder.toString();
    }

    @Override
    public void e(String tag, StringBuilder stringBuilder, Throwable throwable) {
        stringBuilder.toString();
    }

    @Override
    public void i(String tag, StringBuilder stringBuilder) {
        stringBuilder.toString();
    }

    @Override
    public void v(String tag, StringBuilder stringBuilder) {
        stringBuilder.toString();
    }

    @Override
    public void w(String tag, StringBuilder stringBuilder) {
        stringBuilder.toString();
    }
}
