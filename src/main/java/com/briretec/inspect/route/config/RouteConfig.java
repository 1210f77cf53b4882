/*
 * Parses the JSON text in CONFIG_DATA once, from the static initializer, into a map from target
 * class name to RouteConfigData, and hands out read-only views or single entries of it. If parsing
 * throws, the error is logged and shown as a long debug toast, and sMapping stays null. Both
 * getters then return null for every call.
 */
package com.briretec.inspect.route.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.briretec.router.core.util.RouteDebugToast;
import com.taobao.diandian.util.AHLog;

import java.util.Collections;
import java.util.Map;

/**
 * 路由整理工具配置
 */
public class RouteConfig {
    private static final String TAG = "RouteConfig";

    // 英文字段：activity=类名，params=参数列表
    // 参数英文字段：key=Uri参数名，mappingKey=对应类的参数名，required=是否必须，type=参数类型
    private static String CONFIG_DATA = "{}";

    /**
     * Keyed by target class name. It is null when parsing failed and is never reassigned after
     * init.
     */
    private static Map<String, RouteConfigData> sMapping;

    private RouteConfig() {
        // nothing to do
    }

    static {
        init();
    }

    /**
     * 获取所有路由配置内容
     *
     * @return 以类名为key的mapping
     */
    @Nullable
    public static Map<String, RouteConfigData> getConfig() {
        // A failed parse gives callers null, not an empty map, so they must null-check.
        if (sMapping == null) {
            return null;
        }
        // A fresh unmodifiable view is returned on each call, so callers cannot change the shared
        // mapping, though later changes to sMapping would still show through it.
        return Collections.unmodifiableMap(sMapping);
    }

    /**
     * 获取单个配置
     *
     * @param className 类名称
     * @return 配置内容
     */
    @Nullable
    public static RouteConfigData getConfig(String className) {
        // An empty or null class name short-circuits to null instead of querying the map.
        if (sMapping == null || TextUtils.isEmpty(className)) {
            return null;
        }

        return sMapping.get(className);
    }

    /**
     * 初始化配置
     */
    private static void init() {
        try {
            sMapping = JSON.parseObject(CONFIG_DATA, new TypeReference<Map<String, RouteConfigData>>() {
            });
            // The JSON text is dropped only after a successful parse. On failure it is kept, but
            // init is never called again.
            CONFIG_DATA = null;
        } catch (Throwable e) {
            AHLog.Loge(TAG, "parse CONFIG_DATA error: " + e.getMessage());
            RouteDebugToast.showLong("RouteConfig parse error: \n\n" + e.getMessage());
        }
    }
}
