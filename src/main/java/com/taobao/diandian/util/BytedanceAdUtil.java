/*
 * Starts the BDConvert attribution SDK and passes registration events to it. initSdk reads a
 * remote switch and, unless that switch turns start-up off, posts runInitSdk to ThreadManager;
 * runInitSdk then calls doInitSdk. doInitSdk builds a BDConvertConfig, attaches logging callbacks
 * only in dev builds, and calls BDConvert.INSTANCE.init. reportRegister is a separate entry point
 * that reaches ConvertReportHelper directly, without waiting for init.
 */
package com.taobao.diandian.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.analytics.core.SimpleVariables;
import com.briretec.client.global.PageStack;
import com.briretec.client.uitils.ThreadManager;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.depend.CustomAndroidIDCallback;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.utils.AHDeviceInfoUtils;
import com.taobao.orange.OrangeConfig;

public class BytedanceAdUtil {

    private static final String TAG = "BytedanceAdUtil";

    public static void initSdk() {
        String close = OrangeConfig.getInstance().
                getConfig("briretec_aichat_main", "bytedance_close", "0");
        // The switch is the "bytedance_close" key in the "briretec_aichat_main" namespace. Only
        // the exact string "1" stops start-up; any other value, including the default "0", lets it
        // go ahead.
        if ("1".equals(close)) {
            return;
        }
        // The start-up work is handed to ThreadManager with the argument 2, so it does not run on
        // the caller's thread.
        ThreadManager.post(2, new Runnable() {
            @Override
            public void run() {
                runInitSdk();
            }
        });
    }

    /**
     * Runs the start-up body at once on the calling thread, skipping the remote switch that
     * initSdk checks.
     */
    public static void runInitSdk(){
        doInitSdk();
    }

    private static void doInitSdk() {
        try {
            BDConvertConfig config = new BDConvertConfig();
            // Two callbacks are set through the same setter, one after the other. The first
            // returns the OAID from SimpleVariables and the second returns the Android ID from
            // AHDeviceInfoUtils.
            config.setCustomAndroidIDCallback(new CustomAndroidIDCallback() {
                @NonNull
                @Override
                public String get() {
                    return SimpleVariables.getInstance().getOaid();
                }
            });

            config.setCustomAndroidIDCallback(new CustomAndroidIDCallback() {
                @NonNull
                @Override
                public String get() {
                    return AHDeviceInfoUtils.getAndroidId();
                }
            });

            // The lifecycle callback only writes log lines. It is attached only when
            // GlobalConfig.isDev() is true, so other builds start the SDK without it.
            if (GlobalConfig.isDev()) {
                config.setLifecycleCallback(new BDConvertLifecycleCallback() {
                    @Override
                    public void onEventSendFailure(@NonNull String eventType, int statusCode,
                                                   @NonNull String msg, @Nullable Throwable throwable) {
                        AHLog.Logi(TAG, "onEventSendFailure:" + statusCode + ","
                                + eventType + "," + msg + ","
                                + (throwable != null ? throwable.getMessage() : ""));
                    }

                    @Override
                    public void onEventSendSuccess(@NonNull String eventType, @NonNull String msg) {
                        AHLog.Logi(TAG, "onEventSendSuccess:" + eventType + "," + msg);
                    }

                    @Override
                    public void onInitFailure(int statusCode, @Nullable Throwable throwable) {
                        AHLog.Loge(TAG, "onInitFailure:" + statusCode + ","
                                + (throwable != null ? throwable.getMessage() : ""));
                    }

                    @Override
                    public void onInitSuccess() {
                        AHLog.Logi(TAG, "onInitSuccess");
                    }

                    @Override
                    public void onOtherError(int statusCode, @Nullable Throwable throwable) {
                        AHLog.Logi(TAG, "onOtherError:" + statusCode + ","
                                + (throwable != null ? throwable.getMessage() : ""));
                    }
                });
            }

            // The application context, the assembled config and PageStack's current top activity
            // are passed to the SDK together.
            BDConvert.INSTANCE.init(GlobalConfig.getApplication(), config, PageStack.getInstance().getTopActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the event name through with the flag true. OaidUtils.doReportTask calls this right
     * after its own server report.
     */
    public static void reportRegister(String event) {
        ConvertReportHelper.onEventRegister(event, true);
    }

}
