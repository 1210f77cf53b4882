/*
 * Collects the fields of one tracking event, such as spm id, page, scm, extra params and exposure
 * items. It then passes itself to SpmTracker for a click, an exposure or a click-id lookup. The
 * Builder sets fields fluently on one shared instance, and its click, exposure and getClickId
 * calls reach SpmTracker through private methods. The page is held only weakly, and the exposure
 * list and param map are created on first use.
 */
package com.alipay.android.phone.wallet.spmtracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpmBehavior {
    /**
     * The log level defaults to 2 unless setLogLevel changes it.
     */
    private int logLevel = 2;
    private String newChinfo;
    private List<ExposureItem> exposureItems;
    /**
     * The weak reference does not keep the page alive. getPage returns null once the page is
     * collected or if no page was set.
     */
    private WeakReference<Object> pageRef;
    private String action;
    private String entityId;
    private String bizCode;
    private String ucId;
    private String scm;
    private String pageId;
    private boolean trace;
    private String spmId;
    private boolean enableChain;
    private boolean enableCommonParams;
    private Map<String, String> extParams;
    private String appId;

    /**
     * The spm id is the only value set at construction; every other field starts as null, false or
     * the default level.
     */
    public SpmBehavior(String spmId) {
        this.spmId = spmId;
    }

    /**
     * These private senders are reached only through Builder.click, Builder.exposure and
     * Builder.getClickId.
     */
    private void click2() {
        SpmTracker.click(this);
    }

    private String fetchClickId() {
        return SpmTracker.getClickId(this);
    }

    private void sendExposure() {
        SpmTracker.exposure(this);
    }

    /**
     * The list is created on the first add. A list passed to setExposureItems is stored as given,
     * so later adds append to the caller's list.
     */
    public void addExposure(ExposureItem exposureItem) {
        if (this.exposureItems == null) {
            this.exposureItems = new ArrayList<ExposureItem>();
        }
        this.exposureItems.add(exposureItem);
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public void addExtParam(String key, String value) {
        if (this.extParams == null) {
            this.extParams = new HashMap<String, String>();
        }
        this.extParams.put(key, value);
    }

    public void enableChain(boolean enableChain) {
        this.enableChain = enableChain;
    }

    public String getAction() {
        return this.action;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getBizCode() {
        return this.bizCode;
    }

    public String getEntityId() {
        return this.entityId;
    }

    /**
     * This may return null when no items were added or set, unlike getExtParams.
     */
    public List<ExposureItem> getExposureItems() {
        return this.exposureItems;
    }

    /**
     * This never returns null. It creates an empty map on demand, so callers can put entries into
     * the result.
     */
    public Map<String, String> getExtParams() {
        if (this.extParams == null) {
            this.extParams = new HashMap<String, String>();
        }
        return this.extParams;
    }

    public int getLoggerLevel() {
        return this.logLevel;
    }

    public String getNewChinfo() {
        return this.newChinfo;
    }

    public Object getPage() {
        return this.pageRef != null ? this.pageRef.get() : null;
    }

    public String getPageId() {
        return this.pageId;
    }

    public String getScm() {
        return this.scm;
    }

    public String getSpmId() {
        return this.spmId;
    }

    public String getUcId() {
        return this.ucId;
    }

    public boolean isEnableChain() {
        return this.enableChain;
    }

    public boolean isEnableCommonParams() {
        return this.enableCommonParams;
    }

    public boolean isTrace() {
        return this.trace;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public void setEnableCommonParams(boolean enableCommonParams) {
        this.enableCommonParams = enableCommonParams;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setExposureItems(List<ExposureItem> exposureItems) {
        this.exposureItems = exposureItems;
    }

    /**
     * The map is stored as given. Passing null makes getExtParams create a fresh map later.
     */
    public void setExtParams(Map<String, String> extParams) {
        this.extParams = extParams;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setNewChinfo(String newChinfo) {
        this.newChinfo = newChinfo;
    }

    /**
     * Each call replaces the reference, and setPage(null) leaves getPage returning null.
     */
    public void setPage(Object page) {
        this.pageRef = new WeakReference<Object>(page);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setScm(String scm) {
        this.scm = scm;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public void setUcId(String ucId) {
        this.ucId = ucId;
    }

    /**
     * Each Builder wraps exactly one behavior, and build returns that same instance every time.
     * Setter calls made after build therefore still change the built object.
     */
    public static class Builder {
        private SpmBehavior behavior;

        public Builder(String spmId) {
            this.behavior = new SpmBehavior(spmId);
        }

        public Builder addExposureItem(ExposureItem exposureItem) {
            this.behavior.addExposure(exposureItem);
            return this;
        }

        public Builder addExtParam(String key, String value) {
            this.behavior.addExtParam(key, value);
            return this;
        }

        public SpmBehavior build() {
            return this.behavior;
        }

        /**
         * click, exposure and getClickId do not return the builder, so they end a chain. They act
         * on the behavior as built so far, without needing build.
         */
        public void click() {
            this.behavior.click2();
        }

        public Builder enableChain(boolean enableChain) {
            this.behavior.enableChain(enableChain);
            return this;
        }

        public void exposure() {
            this.behavior.sendExposure();
        }

        public String getClickId() {
            return this.behavior.fetchClickId();
        }

        public Builder setAppId(String appId) {
            this.behavior.setAppId(appId);
            return this;
        }

        public Builder setBizCode(String bizCode) {
            this.behavior.setBizCode(bizCode);
            return this;
        }

        public Builder setEnableCommonParams(boolean enableCommonParams) {
            this.behavior.setEnableCommonParams(enableCommonParams);
            return this;
        }

        public Builder setEntityId(String entityId) {
            this.behavior.setEntityId(entityId);
            return this;
        }

        public Builder setExposureItems(List<ExposureItem> exposureItems) {
            this.behavior.setExposureItems(exposureItems);
            return this;
        }

        public Builder setExtParams(Map<String, String> extParams) {
            this.behavior.setExtParams(extParams);
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.behavior.setLogLevel(logLevel);
            return this;
        }

        public Builder setNewChinfo(String newChinfo) {
            this.behavior.setNewChinfo(newChinfo);
            return this;
        }

        public Builder setPage(Object page) {
            this.behavior.setPage(page);
            return this;
        }

        public Builder setPageId(String pageId) {
            this.behavior.setPageId(pageId);
            return this;
        }

        public Builder setScm(String scm) {
            this.behavior.setScm(scm);
            return this;
        }

        public Builder setTrace(boolean trace) {
            this.behavior.setTrace(trace);
            return this;
        }

        /**
         * The value is stored as the behavior's ucId.
         */
        public Builder setUserCaseId(String ucId) {
            this.behavior.setUcId(ucId);
            return this;
        }
    }

    /**
     * Pairs the spm id and scm id of one exposed element. Both fields can be changed after
     * construction.
     */
    public static class ExposureItem {
        private String spmId;
        private String scmId;

        public ExposureItem(String spmId, String scmId) {
            this.spmId = spmId;
            this.scmId = scmId;
        }

        public String getScmId() {
            return this.scmId;
        }

        public String getSpmId() {
            return this.spmId;
        }

        public void setScmId(String scmId) {
            this.scmId = scmId;
        }

        public void setSpmId(String spmId) {
            this.spmId = spmId;
        }
    }
}
