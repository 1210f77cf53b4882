/*
 * Reads values held in AHDXMemoryCache for expression templates. With only a key it returns the
 * whole entry for that key. With a key and a variable name it returns that variable, and it can
 * then remove the variable when a later argument reads "removeCache:true".
 */
package com.briretec.dinamicX.dataparser;

import android.text.TextUtils;

import com.briretec.dinamicX.cache.AHDXMemoryCache;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * 单例变量的读写
 *
 */

public class DXDataParserAhReadCache extends DXAbsDinamicDataParser {


    public static final long DX_PARSER_AHREADCACHE = 5903298506949916964L;

    private static final String KEY_CMD_REMOVECACHE = "removeCache:";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length < 1) return null;

        String key = (String) args[0];
        // An absent or empty variable name returns the key's entry, and any removeCache argument
        // is then ignored.
        String variableName = args.length > 1 ? (String) args[1]: "";

        if (TextUtils.isEmpty(variableName)) {
            return AHDXMemoryCache.get(key);
        }

        // Read before any removal, so the caller still receives the value that is removed.
        Object variableData = AHDXMemoryCache.get(key, variableName);

        String removeCache = "";

        if (args.length >= 3) {
            for (int i = 2; i < args.length; i++) {
                Object param = args[i];
                if (!(param instanceof String)) {
                    continue;
                }
                String cmd = (String) param;
                // Later matches overwrite earlier ones; e.g. "removeCache:false",
                // "removeCache:true" ends as "true".
                if (cmd.startsWith(KEY_CMD_REMOVECACHE)) {
                    removeCache = cmd.substring(KEY_CMD_REMOVECACHE.length());
                }
            }
        }

        // Only the exact, case-sensitive text "true" triggers removal.
        if ("true".equals(removeCache)) {
            AHDXMemoryCache.remove(key, variableName);
        }

        return variableData;
    }
}
