/*
 * Holds two lookup tables handed in by the caller, one keyed by page name and one keyed by
 * "page:event", and answers tracking-code queries from them. Both tables are stored by reference
 * exactly as passed to the init methods, so every query returns null until the matching init call
 * has run. Page entries hold "spma", "spmb" and "params" values, and event entries hold up to four
 * parts that getSpmUrl joins with dots. updatePageInfo writes into the same page table the getters
 * read, so it changes what later getSpmB and getPageParams calls return.
 */
package com.taobao.alijk.spm;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class FlutterSpmManager {
    /**
     * Single instance created eagerly; both tables start null.
     */
    private static FlutterSpmManager instance = new FlutterSpmManager();
    private HashMap<String, HashMap<String, String>> flutterSpmPageMap;
    private HashMap<String, HashMap<String, String>> flutterSpmEventMap;

    private FlutterSpmManager() {
    }

    public static FlutterSpmManager getInstance() {
        return instance;
    }

    public void initFlutterSpmPageMap(HashMap map) {
        flutterSpmPageMap = map;
    }

    public void initFlutterSpmEventMap(HashMap map) {
        flutterSpmEventMap = map;
    }

    public String getSpmB(String pageName) {
        try {
            if (flutterSpmPageMap != null) {
                // An unknown page gives a null inner map, and the resulting NullPointerException
                // is caught below so null is returned.
                return flutterSpmPageMap.get(pageName).get("spmb");
            }
        } catch (Exception e) {

        }
        return null;
    }

    public String getSpmUrl(String pageName, String eventName) {
        try {
            if (flutterSpmEventMap != null && !TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(eventName)) {
                // Event keys join page and event with a colon, e.g. "home:buy".
                String key = pageName + ":" + eventName;
                HashMap<String, String> result = flutterSpmEventMap.get(key);
                // Each non-empty part is appended, with a dot before every part except spma: spma
                // "a1", spmb "b2", empty spmc and spmd "d4" give "a1.b2.d4". With an empty spma
                // the result starts with a dot. A missing key leaves result null, and the caught
                // exception makes the method return null.
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(result.get("spma"))) {
                    stringBuilder.append(result.get("spma"));
                }
                if (!TextUtils.isEmpty(result.get("spmb"))) {
                    stringBuilder.append(".");
                    stringBuilder.append(result.get("spmb"));
                }
                if (!TextUtils.isEmpty(result.get("spmc"))) {
                    stringBuilder.append(".");
                    stringBuilder.append(result.get("spmc"));
                }
                if (!TextUtils.isEmpty(result.get("spmd"))) {
                    stringBuilder.append(".");
                    stringBuilder.append(result.get("spmd"));
                }
                return stringBuilder.toString();
            }
        } catch (Exception e) {

        }
        return null;
    }

    public String getPageParams(String pageName) {
        try {
            if (flutterSpmPageMap != null) {
                return flutterSpmPageMap.get(pageName).get("params");
            }
        } catch (Exception e) {

        }
        return null;
    }

    public void updatePageInfo(String pageName, String spmAB, Map<String, String> params) {
        try {
            if (flutterSpmPageMap != null) {
                // Creates the page entry on first update so the puts below have a map to write
                // into.
                if (!flutterSpmPageMap.containsKey(pageName)) {
                    flutterSpmPageMap.put(pageName, new HashMap<String, String>());
                }
                if (!TextUtils.isEmpty(spmAB)) {
                    // spmAB is split on literal dots, so "a1.b2" gives spma "a1" and spmb "b2". A
                    // value without a dot throws on index 1, the exception is caught, and params
                    // is then not stored.
                    String[] split_spm = spmAB.split("\\.");
                    flutterSpmPageMap.get(pageName).put("spma", split_spm[0]);
                    flutterSpmPageMap.get(pageName).put("spmb", split_spm[1]);
                }
                // Params are kept as a JSON string, which getPageParams returns unchanged.
                flutterSpmPageMap.get(pageName).put("params", JSON.toJSONString(params));
            }
        } catch (Exception e) {

        }
    }
}
