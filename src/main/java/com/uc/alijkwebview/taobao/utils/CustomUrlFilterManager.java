/*
 * Holds one process-wide URL filter in a static field; setCustomUrlFilter keeps the first non-null
 * value it is given and ignores every later call.
 */
package com.uc.alijkwebview.taobao.utils;

public class CustomUrlFilterManager {
    private static IUrlFilter customUrlFilter;

    public static IUrlFilter getCustomUrlFilter(){
        return customUrlFilter;
    }

    public static void setCustomUrlFilter(IUrlFilter urlFilter){
        if (customUrlFilter == null){
            customUrlFilter = urlFilter;
        }
    }
}
