/*
 * Treats a null map the same as an empty one.
 */
package com.briretec.ahdxcontainer.utils;

import java.util.Map;

public class MapUtil {
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
