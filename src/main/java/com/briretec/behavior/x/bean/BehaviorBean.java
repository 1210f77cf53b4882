/*
 * Builds the flat string map attached to a tracking event. It holds up to three identifier keys
 * and an event type, plus a "gokey" entry that packs the detail values d1 to d6 into one JSON
 * object string. Null or empty inputs are left out, so callers pass "" or null for unused slots.
 */
package com.briretec.behavior.x.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BehaviorBean {
    public static Map<String, String> getBehaviorData(String spmcnt, String evct, String logkey, String eventType, String d1, String d2, String d3, String d4, String d5, String d6) {
        Map<String, String> properties = new HashMap<>();
        // This object is always written under "gokey", even when empty. With d1="1", d2="other"
        // and the rest null it becomes {"d1":"1","d2":"other"}; with none set it is {}.
        JSONObject gokey = new JSONObject();
        try {
            if (!TextUtils.isEmpty(d1)) {
                gokey.put("d1", d1);
            }
            if (!TextUtils.isEmpty(d2)) {
                gokey.put("d2", d2);
            }
            if (!TextUtils.isEmpty(d3)) {
                gokey.put("d3", d3);
            }
            if (!TextUtils.isEmpty(d4)) {
                gokey.put("d4", d4);
            }
            if (!TextUtils.isEmpty(d5)) {
                gokey.put("d5", d5);
            }
            if (!TextUtils.isEmpty(d6)) {
                gokey.put("d6", d6);
            }
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(spmcnt)) {
            properties.put("spm-cnt", spmcnt);
        }
        if (!TextUtils.isEmpty(evct)) {
            properties.put("ev_ct", evct);
        }
        if (!TextUtils.isEmpty(logkey)) {
            properties.put("logkey", logkey);
        }
        properties.put("gokey", gokey.toString());
        if (!TextUtils.isEmpty(eventType)) {
            properties.put("event_type", eventType);
        }
        return properties;

    }
}
