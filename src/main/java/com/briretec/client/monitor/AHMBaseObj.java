/*
 * Base record for the AppMonitor wrappers: it holds the module and monitor point that key a
 * report, plus optional string extensions, and valid() decides whether AHMonitor forwards the
 * record at all.
 */
package com.briretec.client.monitor;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class AHMBaseObj {

    public String module;

    public String monitorPoint;

    public Map<String, String> extensions;

    public AHMBaseObj(String module, String monitorPoint) {
        this.module = module;
        this.monitorPoint = monitorPoint;
    }

    /**
     * Ignores an empty key or a null value; the map is created on the first accepted entry, so
     * extensions stays null until then.
     */
    public AHMBaseObj addExtension(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (extensions == null) {
                extensions = new HashMap<>();
            }
            extensions.put(key, value);
        }
        return this;
    }

    /**
     * Returns null for a null or empty map, otherwise one fastjson object string such as
     * {"k":"v"}.
     */
    public String getExtensions() {
        if (extensions != null && !extensions.isEmpty()) {
            return JSON.toJSONString(extensions);
        }
        return null;
    }

    public AHMBaseObj setExtensions(Map<String, String> extensions) {
        this.extensions = extensions;
        return this;
    }

    public AHMBaseObj setModule(String module) {
        this.module = module;
        return this;
    }

    public AHMBaseObj setMonitorPoint(String monitorPoint) {
        this.monitorPoint = monitorPoint;
        return this;
    }

    public boolean valid() {
        return !TextUtils.isEmpty(module) && !TextUtils.isEmpty(monitorPoint);
    }
}
