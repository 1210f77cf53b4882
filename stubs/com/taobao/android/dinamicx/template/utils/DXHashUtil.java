// Stand-in for DinamicX's name hash (outside SDK): a 64-bit FNV-1a hash of the name, so each parser, handler and widget is keyed by its name.
package com.taobao.android.dinamicx.template.utils;

public class DXHashUtil {
    public static long hash(String name) {
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < name.length(); i++) {
            h ^= name.charAt(i);
            h *= 0x100000001b3L;
        }
        return h;
    }
}
