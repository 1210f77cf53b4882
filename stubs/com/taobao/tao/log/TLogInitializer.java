// Stand-in for TLog's initializer (outside logging SDK): keeps the settings it is given; logs go to logcat (TLog).
package com.taobao.tao.log;

import android.app.Application;

public class TLogInitializer {
    private static final TLogInitializer INSTANCE = new TLogInitializer();

    public String accsServiceId;
    public String ossBucketName;
    public String rsaPublicKey;
    public String appId;
    public String securityKey;
    public String utdid;
    public long logMaxSize;
    public LogLevel level;
    public boolean initialized;
    public Object logUploader;
    public Object messageSender;

    public static TLogInitializer getInstance() {
        return INSTANCE;
    }

    public void changeRsaPublishKey(String key) {
        rsaPublicKey = key;
    }

    /**
     * Only the level is kept; the other arguments are ignored.
     */
    public Builder builder(Application application, LogLevel level, String namePrefix, String logType, String appKey,
                           String appVersion) {
        this.level = level;
        return new Builder();
    }

    public void setLogUploader(Object uploader) {
        logUploader = uploader;
    }

    public void setMessageSender(Object sender) {
        messageSender = sender;
    }

    public class Builder {
        public Builder setApplication(Application application) {
            return this;
        }

        public Builder setAppId(String id) {
            appId = id;
            return this;
        }

        public Builder setSecurityKey(String key) {
            securityKey = key;
            return this;
        }

        public Builder setUtdid(String id) {
            utdid = id;
            return this;
        }

        public Builder setLogMaxSize(long size) {
            logMaxSize = size;
            return this;
        }

        /**
         * Only flags initialization; no logging is started, so the settings stored on this
         * instance have no effect.
         */
        public void init() {
            initialized = true;
        }
    }
}
