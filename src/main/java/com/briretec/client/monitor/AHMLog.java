/*
 * Trace log entry that AHMonitor.log hands to TraceLog: domain, bizDomain and action identify the
 * event, result, info and the ext fields carry its details, and formatContent stamps _ts and
 * envInfo. The shorter constructors chain to the nine-argument one and fill the rest with null.
 * MonitorLogCache keeps one instance per domain, and clearBizInfo empties the per-event fields
 * while leaving domain, bizDomain, _ts and envInfo set.
 */
package com.briretec.client.monitor;

import android.text.TextUtils;

import com.briretec.client.tracelog.TraceLogUtil;
import com.taobao.selvodor.utils.DateTimeUtil;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 监控日志
 */
public class AHMLog implements IMTOPDataObject {
    public String domain;
    public String bizDomain;
    public String action;
    public String result;
    public String info;

    public String extId;
    public String ext1;
    public String ext2;

    public String _ts;
    public String envInfo;

    /**
     * A raw Map, unlike AHMBaseObj; the nine-argument constructor stores the caller's map itself,
     * and addExtension then writes into that same map.
     */
    public Map extensions;

    public AHMLog() {

    }

    public AHMLog addExtension(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (extensions == null) {
                extensions = new HashMap<>();
            }
            extensions.put(key, value);
        }
        return this;
    }

    public void clearBizInfo() {
        this.action = null;
        this.result = null;
        this.info = null;
        this.extId = null;
        this.ext1 = null;
        this.ext2 = null;
        clearExtensions();
    }

    public void clearExtensions() {
        this.extensions = null;
    }

    /**
     * Info longer than 20 * 1024 = 20480 characters is replaced by "invalid", while exactly 20480
     * is kept; the timestamp and environment info are refreshed on every call.
     */
    public void formatContent() {
        if (this.info != null) {
            if (this.info.length() > 20 * 1024) {
                this.info = "invalid";
            }
        }

        _ts = DateTimeUtil.getDateTime("yyyy-MM-dd HH:mm:ss,SSS");
        envInfo = TraceLogUtil.generateEnvInfo();
    }

    public AHMLog setAction(String action) {
        this.action = action;
        return this;
    }

    public AHMLog setBizDomain(String bizDomain) {
        this.bizDomain = bizDomain;
        return this;
    }

    public AHMLog setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public AHMLog setExt1(String ext1) {
        this.ext1 = ext1;
        return this;
    }

    public AHMLog setExt2(String ext2) {
        this.ext2 = ext2;
        return this;
    }

    public AHMLog setExtId(String extId) {
        this.extId = extId;
        return this;
    }

    public AHMLog setInfo(String info) {
        this.info = info;
        return this;
    }

    public AHMLog setResult(String result) {
        this.result = result;
        return this;
    }

    /**
     * Only domain, bizDomain and action are required; result, info and the ext fields may be
     * empty.
     */
    public boolean valid() {
        return !TextUtils.isEmpty(domain)
                && !TextUtils.isEmpty(bizDomain)
                && !TextUtils.isEmpty(action);
    }

    public AHMLog(String domain, String bizDomain, String action) {
        this(domain, bizDomain, action, null);
    }

    public AHMLog(String domain, String bizDomain, String action,
                  String result) {
        this(domain, bizDomain, action, result, null);
    }

    public AHMLog(String domain, String bizDomain, String action,
                  String result, String extId) {
        // The fifth argument is extId and goes into the sixth slot; info, ext1, ext2 and
        // extensions stay null.
        this(domain, bizDomain, action, result, null, extId, null, null, null);
    }

    public AHMLog(String domain, String bizDomain, String action,
                  String result, String info, String extId, String ext1, String ext2,
                  Map extensions) {
        this.domain = domain;
        this.bizDomain = bizDomain;
        this.action = action;
        this.result = result;
        this.info = info;
        this.extId = extId;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.extensions = extensions;
    }
}
