/*
 * Reports whether AppConfig's business environment is "pre" or "pre_dev", and logs that value on
 * every call. TextUtils.equals treats a null environment as unequal to both strings, so a null
 * yields false.
 */
package com.briretec.inspect.utils;

import android.text.TextUtils;

import com.briretec.inspect.boot.AppConfig;
import com.taobao.diandian.util.AHLog;

public class EnvUtils {

    private static final String TAG = "EnvUtils";
    public static boolean isPreEnv(){
        AHLog.Logi(TAG,"AppConfig.getBizEnv(): " + AppConfig.getBizEnv());
        String bizEnv = AppConfig.getBizEnv();
        return TextUtils.equals(bizEnv, "pre") || TextUtils.equals(bizEnv, "pre_dev");
    }
}
