/*
 * Turns a JSON-serialized AHMLog into the flat JSON record that the MTOP uploader batches, then
 * queues it on the shared MtopLogUploader singleton. Flush requests are passed straight to that
 * same singleton, so every MtopChannel instance feeds one queue.
 */
package com.briretec.client.tracelog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.monitor.AHMLog;

public class MtopChannel implements ITraceChannel {

    /**
     * _ts, domain, bizDomain and action are always written; each optional text field is written
     * only when it is non-empty, and envInfo is sent under the key arg3.
     */
    private String parseLogToString(AHMLog log) {
        JSONObject obj = new JSONObject();
        obj.put("_ts", log._ts);
        obj.put("domain", log.domain);
        obj.put("bizDomain", log.bizDomain);
        obj.put("action", log.action);
        if (!TextUtils.isEmpty(log.extId)) {
            obj.put("extId", log.extId);
        }
        if (!TextUtils.isEmpty(log.result)) {
            obj.put("result", log.result);
        }
        if (!TextUtils.isEmpty(log.info)) {
            obj.put("info", log.info);
        }

        if (!TextUtils.isEmpty(log.ext1)) {
            obj.put("ext1", log.ext1);
        }

        if (!TextUtils.isEmpty(log.ext2)) {
            obj.put("ext2", log.ext2);
        }

        if(!TextUtils.isEmpty(log.envInfo)){
            obj.put("arg3", log.envInfo);
        }

        // extensions is embedded as a JSON string rather than a nested object, which keeps the
        // record one level deep.
        if (log.extensions != null && log.extensions.size() > 0) {
            obj.put("extensions", JSON.toJSONString(log.extensions));
        }

        String info = obj.toJSONString();
        // Every '|' in the serialized text, including those inside values, becomes a space, so no
        // record handed to the uploader contains a pipe.
        info = info.replace("|", " ");
        return info;
    }

    @Override
    public void addLog(String log) {
        // Input that fastjson cannot parse into AHMLog throws here, and in that case nothing is
        // queued.
        AHMLog ahmLog = JSON.parseObject(log, AHMLog.class);
        String toMtopStr = parseLogToString(ahmLog);
        MtopLogUploader.get().addLog(toMtopStr);
    }

    @Override
    public void triggerUpload() {
        MtopLogUploader.get().triggerUpload();
    }

    @Override
    public void triggerUploadAll() {
        MtopLogUploader.get().triggerUploadAll();
    }
}
