package com.briretec.client.tracelog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.uc.pushbase.SharedPreferencesUtil;

/**
 * Upload tuning comes from the JSON stored under trace_log_config. Each value is read once and
 * kept for the process lifetime, so later writes apply only after a restart.
 */
public class TraceConfig {
    public static final String ORANGE_MTOP_SIMPLE = "mtop_simple";
    public static final String ORANGE_MTOP_INTERVAL = "mtop_interval";
    public static final String ORANGE_MTOP_THRESHOLD_LEN = "mtop_threshold_len";
    public static final String ORANGE_MTOP_CACHE_LEN = "mtop_cache_len";
    public static final String ORANGE_MTOP_SEND_LEN = "mtop_send_len";


    /**
     * Length settings are configured in units of 1024 characters.
     */
    private static final int LEN_UNIT = 1024;

    private static final int DEFAULT_MTOP_SIMPLE = 100;

    /**
     * Seconds. getMtopInterval converts this to milliseconds.
     */
    private static final int DEFAULT_INTERVAL = 30;

    private static final int DEFAULT_MTOP_THRESHOLD_LEN = 50;

    private static final int DEFAULT_MTOP_CACHE_LEN = 1024 * 2;

    private static final int DEFAULT_MTOP_SEND_LEN = 10;

    /**
     * -1 means not yet read. A configured 0 is cached and sends every instance to UTChannel.
     */
    private static int sSampleRate = -1;

    private static JSONObject remoteConfig;

    private static int sMtopInterval;

    private static int sThresholdCacheLen;

    private static int sMaxCacheLen;

    private static int sMaxSendLen;

    public static int getMtopChannelSampleRate() {
        if (sSampleRate < 0) {
            sSampleRate = TraceConfig.getValue(ORANGE_MTOP_SIMPLE, DEFAULT_MTOP_SIMPLE);
        }
        return sSampleRate;
    }

    /**
     * Results of 0 or less are not cached and are re-read on every call. The same applies to the
     * zero checks below.
     */
    public static int getMtopInterval() {
        if (sMtopInterval <= 0) {
            sMtopInterval = TraceConfig.getValue(ORANGE_MTOP_INTERVAL, DEFAULT_INTERVAL) * 1000;
        }
        return sMtopInterval;
    }

    public static int getMtopMaxCacheLen() {
        if (sMaxCacheLen == 0) {
            sMaxCacheLen = TraceConfig.getValue(ORANGE_MTOP_CACHE_LEN, DEFAULT_MTOP_CACHE_LEN) * LEN_UNIT;
        }
        return sMaxCacheLen;
    }

    public static int getMtopMaxSendLen() {
        if (sMaxSendLen == 0) {
            sMaxSendLen = TraceConfig.getValue(ORANGE_MTOP_SEND_LEN, DEFAULT_MTOP_SEND_LEN) * LEN_UNIT;
        }
        return sMaxSendLen;
    }

    /**
     * 超过这个数值立刻触发上传
     */
    public static int getMtopThresholdCacheLen() {
        if (sThresholdCacheLen == 0) {
            sThresholdCacheLen = TraceConfig.getValue(ORANGE_MTOP_THRESHOLD_LEN, DEFAULT_MTOP_THRESHOLD_LEN) * LEN_UNIT;
        }
        return sThresholdCacheLen;
    }

    private static int getValue(String key, int def) {
        if (remoteConfig == null) {
            readConfig();
        }
        try {
            if (remoteConfig != null && remoteConfig.containsKey(key)) {
                // A value that cannot be read as an int falls back to def.
                int result = remoteConfig.getIntValue(key);
                return result;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    /**
     * If the stored string is missing or invalid, remoteConfig stays null and this runs again on
     * the next getValue.
     */
    private static void readConfig() {
        try {
            String configStr = SharedPreferencesUtil.getStringValue("trace_log_config", null);
            if (!TextUtils.isEmpty(configStr)) {
                remoteConfig = JSON.parseObject(configStr);
            }
        } catch (Throwable e) {

        }
    }
}
