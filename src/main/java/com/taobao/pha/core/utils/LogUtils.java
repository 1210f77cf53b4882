/*
 * Sends log messages to the log handler that the PHASDK adapter supplies, at debug, info, warning
 * or error level. Each two-argument method returns at once on a null message, then prefixes the
 * tag with "PHA." and forwards to the handler method of the same level. When no adapter or handler
 * is registered, the message is dropped without error. The one-argument overloads reuse the
 * two-argument ones with the tag "PHA".
 */
package com.taobao.pha.core.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.pha.core.ILogHandler;
import com.taobao.pha.core.PHASDK;

public class LogUtils {

    private static final String DEFAULT_TAG = "PHA";

    /**
     * Returns null both when no adapter is set and when the adapter has no handler, so every
     * caller must null-check the result.
     */
    @Nullable
    private static ILogHandler getLogHandler() {
        if(PHASDK.adapter() == null){
            return null;
        }
        return PHASDK.adapter().getLogHandler();
    }

    @Deprecated
    public static void logd(String message) {
        logd(DEFAULT_TAG, message);
    }

    @Deprecated
    public static void loge(String message) {
        loge(DEFAULT_TAG, message);
    }

    @Deprecated
    public static void logi(String message) {
        logi(DEFAULT_TAG, message);
    }

    public static void logw(String tag, String message) {
        // A null message is dropped here, while a null tag is replaced by the default in
        // processTag.
        if (message == null) {
            return;
        }
        tag = processTag(tag);
        message = processMsg(message);
        ILogHandler logHandler = getLogHandler();
        if (logHandler != null) {
            logHandler.logw(tag, message);
        }
    }

    @NonNull
    private static String processMsg(String message) {
        // Callers have already rejected null, so this returns the same text unchanged.
        return String.valueOf(message);
    }

    @NonNull
    private static String processTag(String tag) {
        // For example, "Nav" becomes "PHA.Nav", and null becomes "PHA.PHA" because the default tag
        // is prefixed as well.
        return "PHA.".concat(tag == null ? DEFAULT_TAG : tag);
    }

    public static void logd(String tag, String message) {
        if (message == null) {
            return;
        }
        tag = processTag(tag);
        message = processMsg(message);
        ILogHandler logHandler = getLogHandler();
        if (logHandler != null) {
            logHandler.logd(tag, message);
        }
    }

    public static void loge(String tag, String message) {
        if (message == null) {
            return;
        }

        tag = processTag(tag);
        message = processMsg(message);

        ILogHandler logHandler = getLogHandler();
        if (logHandler != null) {
            logHandler.loge(tag, message);
        }
    }

    public static void logi(String tag, String message) {
        if (message == null) {
            return;
        }

        message = processMsg(message);
        tag = processTag(tag);
        ILogHandler adapter = getLogHandler();
        if (adapter != null) {
            adapter.logi(tag, message);
        }
    }
}
