/*
 * Forwards each JSON-encoded monitor log to the UT analytics tracker as a custom hit. addLog
 * parses the string into an AHMLog, copies its fields into a string property map, and rewrites the
 * info text through parseLogInfo. Optional fields go into the map only when they are non-empty.
 * The hit is sent only once the analytics instance reports it is initialised, and any failure,
 * including malformed JSON, is caught and printed, so callers never see an exception.
 */
package com.briretec.client.tracelog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.briretec.client.monitor.AHMLog;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;

public class UTChannel implements ITraceChannel {

    @Override
    public void addLog(String log) {
        try {
            AHMLog modelLog = JSON.parseObject(log, AHMLog.class);
            HashMap<String, String> properties = new HashMap<String, String>();
            // domain, bizDomain and action are put unconditionally, so a missing field is stored
            // as a null value.
            properties.put("domain", modelLog.domain);
            properties.put("bizDomain", modelLog.bizDomain);
            properties.put("action", modelLog.action);
            if (!TextUtils.isEmpty(modelLog.result)) {
                properties.put("result", modelLog.result);
            }
            // info is always present and is an empty string when the log carries none.
            properties.put("info", parseLogInfo(modelLog));
            if (!TextUtils.isEmpty(modelLog.extId)) {
                properties.put("extId", modelLog.extId);
            }
            if (!TextUtils.isEmpty(modelLog.ext1)) {
                properties.put("ext1", modelLog.ext1);
            }
            if (!TextUtils.isEmpty(modelLog.ext2)) {
                properties.put("ext2", modelLog.ext2);
            }
            if (modelLog.extensions != null && modelLog.extensions.size() > 0) {
                properties.put("extensions", JSON.toJSONString(modelLog.extensions));
            }
            UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder("monitor_log", 19999, properties.get("domain"),
                    null, modelLog.envInfo, properties);
            // When the tracker is not yet initialised the hit is dropped, not queued.
            if (UTAnalytics.getInstance().isInit()) {
                UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void triggerUpload() {

    }

    @Override
    public void triggerUploadAll() {

    }

    private String parseLogInfo(AHMLog log) {
        StringBuffer logInfo = new StringBuffer();
        if (!TextUtils.isEmpty(log.info)) {
            // Commas become semicolons and equals signs become colons, so "a=1,b=2" turns into
            // "a:1;b:2".
            String info = log.info.replace(",", ";");
            info = info.replace("=", ":");
            logInfo.append(info);
        }
        return logInfo.toString();
    }
}
