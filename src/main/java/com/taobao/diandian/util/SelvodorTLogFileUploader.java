/*
 * Uploads TLog files through AHLogUploader, either for today or for given days, but only when the
 * TLog class can be loaded. A static block probes for that class once and caches the answer in
 * isValid, which both upload methods check first. formatExtraInfo turns the caller's extra map
 * into the "desc" and "content" strings sent with each upload.
 */
package com.taobao.diandian.util;

import android.content.Context;
import android.text.TextUtils;

import com.briretec.client.ahlog.AHLogUploader;
import com.taobao.selvodor.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class SelvodorTLogFileUploader {
    private static final String TAG = "SelvodorTLogFileUploader";
    private static final String EXTRA_DESC = "desc";
    private static boolean isValid = false;

    static {
        // If the class is absent, isValid stays false and every upload call returns without doing
        // anything.
        try {
            Class.forName("com.taobao.tao.log.TLog");
            isValid = true;
        } catch (ClassNotFoundException e) {
            isValid = false;
        }
    }

    public static void uploadLogFile(Context context, Map<String, Object> extraInfo, String bizCode, String targetLog, String targetCode) {
        // bizCode only gates the upload here and is not passed on.
        if (isValid && !TextUtils.isEmpty(bizCode) && !TextUtils.isEmpty(targetLog)) {
            AHLogUploader.uploadTodayTLogFile(targetLog, targetCode, formatExtraInfo(extraInfo, targetLog));
        }
    }

    public static void uploadLogFile(Context context, Map<String, Object> extraInfo, String[] date, String targetLog, String targetCode) {
        // A null or empty day array skips the upload.
        if (isValid && !TextUtils.isEmpty(targetLog) && date != null && date.length != 0) {
            AHLogUploader.uploadTLogFileByDays(date, targetLog, targetCode, formatExtraInfo(extraInfo, targetLog));
        }
    }

    private static Map<String, String> formatExtraInfo(Map<String, Object> extraMap, String targetLog) {
        Map<String, String> tlogExtra = new HashMap<String, String>();
        StringBuffer extraInfoBuff = new StringBuffer();
        extraInfoBuff.append(targetLog);
        extraInfoBuff.append("上报 [");
        if (extraMap != null && !extraMap.isEmpty()) {
            for (String name : extraMap.keySet()) {
                // Keys "type" and "utdid" are left out, and each other entry appends
                // "|name=value". For example, {a=1} gives targetLog, a fixed label, then "
                // [|a=1]".
                if (!"type".equals(name) && !"utdid".equals(name)) {
                    extraInfoBuff.append("|");
                    extraInfoBuff.append(name);
                    extraInfoBuff.append("=");
                    extraInfoBuff.append(extraMap.get(name));
                }
            }
        }
        extraInfoBuff.append("]");

        tlogExtra.put(EXTRA_DESC, extraInfoBuff.toString());

        StringBuffer content = new StringBuffer();
        // content is desc prefixed by one of two labels, chosen by whether GlobalConfig reports
        // the online environment, and joined with "|".
        content.append(GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.ONLINE ? "线上" : "预发");
        content.append("|");
        content.append(extraInfoBuff.toString());
        tlogExtra.put("content", content.toString());

        return tlogExtra;
    }

    public static void logd(String msg) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Tlog logd: ").append(msg);
    }
}
