/*
 * Sets up the analytics SDK once at startup through one shared instance. init checks its
 * arguments, turns off three extension switches and stores the SPM prefix that the provider later
 * reads. It then disables Windvane and automatic page tracking and registers the application with
 * its callback. Global properties are copied into the tracker last, after that registration.
 */
package com.briretec.client.usertrack;

import android.app.Application;
import android.text.TextUtils;

import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.extend.UTExtendSwitch;

import java.util.Map;

/**
 * 埋点初始化
 */
public class AHUserTrack {
    public static final String TAG = "AHUserTrackSDK";

    private static AHUserTrack instance = new AHUserTrack();

    public static AHUserTrack getInstance() {
        return instance;
    }

    private void initGlobalProperties(Map<String, String> globalProps) {
        if (globalProps != null) {
            for (Map.Entry<String, String> entry : globalProps.entrySet()) {
                UserTrackHelper.setGlobalProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Throws IllegalArgumentException when the application, its base context or the callback is
     * null, or when spma is empty. A null globalProps simply sets no global properties.
     */
    public void init(Application context, String spma, Map<String, String> globalProps, IUTApplication callback) {
        if (context == null || TextUtils.isEmpty(spma) || callback == null || context.getBaseContext() == null) {
            throw new IllegalArgumentException("application and callback must not be null");
        }

        UTExtendSwitch.bJTrackExtend = false;
        UTExtendSwitch.bTlogExtend = false;
        UTExtendSwitch.bWindvaneExtend = false;

        UserTrackHelper.SPMA = spma;

        // 关闭Windvane
        UTAnalytics.setDisableWindvane(true);
        // 关闭自动页面埋点
        UTAnalytics.getInstance().turnOffAutoPageTrack();

        UTAnalytics.getInstance().setAppApplicationInstance(context, callback);

        // 设置全局公共参数
        initGlobalProperties(globalProps);
    }
}
