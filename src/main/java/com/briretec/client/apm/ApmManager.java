/*
 * Starts the APM monitoring SDK for an application from settings gathered by a builder. The
 * setters only record values, except the black and white page calls, which go straight to the
 * shared PageList. build checks the application and key, then the private constructor runs init at
 * once. init sets the send service's host and initializes it, switches page visibility to the
 * shadow algorithm, hands a context map to the APM initiator and fills the device id in the
 * background.
 */
package com.briretec.client.apm;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.briretec.client.uitils.AHUtils;
import com.briretec.client.uitils.ThreadManager;
import com.taobao.selvodor.utils.AHDeviceInfoUtils;
import com.taobao.monitor.adapter.OtherAppApmInitiator;
import com.taobao.monitor.adapter.common.TBAPMConstants;
import com.taobao.monitor.impl.common.DynamicConstants;
import com.taobao.monitor.impl.common.PageVisibleAlgorithm;
import com.taobao.monitor.impl.processor.launcher.PageList;
import com.taobao.monitor.procedure.Header;
import com.ut.device.UTDevice;

import java.util.HashMap;

public class ApmManager {

    public static class Builder {
        private Application application;
        private String appKey;
        private String ttid;
        private String channel;
        private String appBuild;
        private String appPatch;
        private String userNick;

        public Builder(Application app, @NonNull String key) {
            this.application = app;
            this.appKey = key;
        }

        public Builder setTTID(String ttid) {
            this.ttid = ttid;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAppBuild(String appBuild) {
            this.appBuild = appBuild;
            return this;
        }

        public Builder setAppPatch(String appPatch) {
            this.appPatch = appPatch;
            return this;
        }

        public Builder setUserNick(String userNick) {
            this.userNick = userNick;
            return this;
        }

        /**
         * Takes effect immediately and for the whole process, even if build is later never called
         * or throws.
         */
        public Builder addBlackPage(String note) {
            PageList.addBlackPage(note);
            return this;
        }

        public Builder addWhitePage(String note) {
            PageList.addWhitePage(note);
            return this;
        }

        public ApmManager build() {
            if (null == application) {
                throw new IllegalArgumentException("apm init: application is null");
            }
            // TextUtils.isEmpty treats both null and an empty string as missing.
            if (TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("apm init: appKey is empty");
            }
            return new ApmManager(this);
        }
    }

    @UiThread
    private void init(Application application, @NonNull String appKey, String ttid, String channel, String appBuild, String appPatch, String userNick) {
        // appId is the appKey with an "@android" suffix
        String appId = appKey + "@android";

        com.alibaba.motu.tbrest.SendService.getInstance().host = "h-adashx.ut.health-vendor.example";
        com.alibaba.motu.tbrest.SendService.getInstance().init(application, appId, appKey, AHDeviceInfoUtils.getVersionName(), channel, userNick);

        // These are static fields, so the values set here are shared across the process rather
        // than tied to this ApmManager.
        DynamicConstants.needShadowAlgorithm = true;
        TBAPMConstants.needTBExecutor = false;
        TBAPMConstants.defaultPageVisibleAlgorithm = PageVisibleAlgorithm.SHADOW;

        HashMap<String, Object> spanContext = new HashMap<>();
        spanContext.put("onlineAppKey", appKey);
        spanContext.put("appVersion" ,AHDeviceInfoUtils.getVersionName());
        // Optional values are added only when non-empty, so a null or blank build, ttid, channel
        // or patch is left out of the map instead of being sent as an empty string.
        if (!TextUtils.isEmpty(appBuild)){
            spanContext.put("appBuild" ,appBuild);
        }
        spanContext.put("process", AHUtils.getProcessName(application.getApplicationContext()));
        if (!TextUtils.isEmpty(ttid)){
            spanContext.put("ttid" ,ttid);
        }
        if (!TextUtils.isEmpty(channel)){
            spanContext.put("channel" ,channel);
        }
        if (!TextUtils.isEmpty(appPatch)){
            spanContext.put("appPatch" ,appPatch);
        }
        // Both switches are stored as Boolean false next to the string entries, which is why the
        // map is typed String to Object.
        spanContext.put("needApmSpeed" ,false);
        spanContext.put("needDatahub" ,false);
        new OtherAppApmInitiator().init(application, spanContext);

        // The device id is fetched in a posted task rather than inline, so Header.utdid stays
        // unset until that task has run.
        ThreadManager.post(1, new Runnable() {
            @Override
            public void run() {
                Header.utdid = UTDevice.getUtdid(application);
            }
        });
    }

    /**
     * Construction and initialization are one step: every built ApmManager has already started the
     * SDK, so calling build twice runs init twice.
     */
    private ApmManager(Builder builder) {
        init(builder.application, builder.appKey, builder.ttid, builder.channel, builder.appBuild, builder.appPatch, builder.userNick);
    }
}
