// Stand-in for fastjson's type utilities (outside SDK): tells Kotlin classes apart.
package com.alibaba.fastjson.util;

public class TypeUtils {
    /** A class the Kotlin compiler made carries the kotlin.Metadata annotation. */
    public static boolean isKotlin(Class<?> clazz) {
        return clazz != null && clazz.isAnnotationPresent(kotlin.Metadata.class);
    }
}
