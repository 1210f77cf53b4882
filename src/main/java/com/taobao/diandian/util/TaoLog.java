package com.taobao.diandian.util;

/**
 * The older log name of the app's pages; each call goes to AHLog.
 */
public class TaoLog {
    public static void Logi(String tag, String log) {
        AHLog.Logi(tag, log);
    }
}
