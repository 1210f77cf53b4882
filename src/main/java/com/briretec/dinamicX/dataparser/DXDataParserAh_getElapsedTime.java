/*
 * Returns the whole seconds elapsed since a time stored in AHDXMemoryCache. The first argument is
 * the cache key and the field read is currentServerTime. The stored value is subtracted from
 * SystemClock.elapsedRealtime, so it is only meaningful when it was taken from that same clock.
 */
package com.briretec.dinamicX.dataparser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.briretec.dinamicX.cache.AHDXMemoryCache;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 *  耗时远程计算接口，耗时=（当前时间-接口请求完成时间）
 */
public class DXDataParserAh_getElapsedTime extends DXAbsDinamicDataParser {
    public static final long DX_PARSER_AH_GETELAPSEDTIME = 8528290481657905350L;

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        Integer zero = 0;
        if (args == null || args.length <= 0) {
            return zero;
        }
        String timeStampKey = (String) args[0];
        if (TextUtils.isEmpty(timeStampKey)) { // 上游没有设置对应的操作key
            return zero;
        }
        try {
            // A missing entry unboxes from null and a non-long value fails the cast; both throw,
            // and the catch turns them into 0.
            long mTimeStamp = (long) AHDXMemoryCache.get(timeStampKey, "currentServerTime");
            // Integer division truncates, e.g. stored 10000 ms and now 25500 ms gives 15500 / 1000
            // = 15.
            return (SystemClock.elapsedRealtime() - mTimeStamp) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return zero;
        }
    }
}
