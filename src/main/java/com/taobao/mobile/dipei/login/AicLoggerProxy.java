/*
 * Adapts the login SDK's LoggerProxy to AHLog, forwarding each level only when TBSdkLog reports
 * that level enabled. Debug calls with a throwable first flatten it through getExceptionMsg, while
 * error calls with a throwable pass it straight to AHLog.
 */
package com.taobao.mobile.dipei.login;

import android.text.TextUtils;

import com.ali.user.mobile.log.LoggerProxy;
import com.taobao.diandian.util.AHLog;

import mtopsdk.common.util.TBSdkLog;

public class AicLoggerProxy implements LoggerProxy {
    /**
     * Builds a tab-separated header of message, exception class and exception message, then one
     * "at" line per stack frame. A null throwable yields "null", which drops the caller's message,
     * and any exception while formatting yields "".
     */
    private static String getExceptionMsg(String errorMsg, Throwable t) {
        try {
            if (t == null) {
                return "null";
            } else {
                // Caps the caller's message at 10240 characters plus "...", so one huge message
                // cannot fill the whole budget.
                if (!TextUtils.isEmpty(errorMsg) && errorMsg.length() > 10240) {
                    errorMsg = String.format("%s...", errorMsg.substring(0, 10240));
                }

                StringBuilder buffer = new StringBuilder();
                String errmsg = t.getMessage();
                String className = t.getClass().getName();
                // A null errorMsg still prints, as "null", through string concatenation.
                buffer.append("\t").append(errorMsg + "\t").append(className).append("  ").append(errmsg).append("\r\n");
                StackTraceElement[] stes = t.getStackTrace();
                if (stes != null) {
                    for (int i = 0; i < stes.length; ++i) {
                        // The size is checked before each append, so the last frame added can push
                        // past 30720. For example, 30700 characters plus a 100-character frame
                        // gives 30800, and the loop stops on the next pass, appending the total
                        // frame count.
                        if (buffer.length() >= 30720) {
                            buffer.append(String.format("\t... total %d.\r\n", stes.length));
                            break;
                        }

                        buffer.append("\tat  ").append(stes[i]).append("\r\n");
                    }
                }

                return buffer.toString();
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            AHLog.Logd(tag, msg);
        }

    }

    @Override
    public void d(String tag, String msg, Throwable throwable) {
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            AHLog.Logd(tag, getExceptionMsg(msg, throwable));
        }

    }

    @Override
    public void e(String tag, String msg) {
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.ErrorEnable)) {
            AHLog.Loge(tag, msg);
        }

    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.ErrorEnable)) {
            AHLog.Loge(tag, msg, throwable);
        }

    }

    @Override
    public void i(String tag, String msg) {
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.InfoEnable)) {
            AHLog.Logi(tag, msg);
        }

    }

    @Override
    public void w(String tag, String msg) {
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.WarnEnable)) {
            AHLog.Logw(tag, msg);
        }

    }
}
