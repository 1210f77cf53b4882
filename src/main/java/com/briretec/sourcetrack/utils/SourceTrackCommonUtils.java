/*
 * Shared track keys and element separator, plus a UTF-8 URL-encoding helper.
 */
package com.briretec.sourcetrack.utils;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * SourceTrackCommonUtils  一些公开的共用的信息
 *
 */
public class SourceTrackCommonUtils {
    //元素之间的分隔符

    public final static String SEG_ELEMENT = ";";

    //全局的埋点信息UT的key：
    public final static String GLOBAL_TRACK_UT_KEY = "gSourceTrack";

    //栈埋点信息的key
    public final static String STACK_TRACK_UT_KEY = "sourceTrack";

    /**
     * 进行字符串编码
     *
     * @param argsIn 需要进行编码的字符串
     * @return 编码后的字符串，编码失败时返回空字符串
     */
    public static String encodeStr(String argsIn) {
        // Null or empty input is returned unchanged, so null stays null. If encoding fails, the
        // result is an empty string.
        if (TextUtils.isEmpty(argsIn)) {
            return argsIn;
        }
        try {
            // URLEncoder uses form encoding, so a space becomes '+'. For example, "a b;c" encodes
            // to "a+b%3Bc".
            return URLEncoder.encode(argsIn, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
