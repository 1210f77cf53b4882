package com.uc.alijkwebview.taobao.utils;

public class TMTitleDecorator {
    public static final String TAG = "TMUrlFilter";


    /**
     * Null, one fixed title or any http/https URL becomes an empty title; anything else is
     * returned unchanged.
     */
    public String decorateTitle(String source) {
        if (source == null || source.equals("我的淘宝") || source.startsWith("http://") || source.startsWith("https://")) {
            source = "";
        }

        return source;
    }


}
