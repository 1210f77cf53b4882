/*
 * Registers OrangeConfig listeners that copy remote configuration into the private preferences
 * kept through Global. init listens on one namespace and saves the timeout threshold and the async
 * switch through Global's apply-based savers. initSki listens on the monitor namespace and writes
 * five values through ThreadPoolSwitch in a single commit. Both depend on Global already holding a
 * Context, or their writes are dropped.
 */
package com.taobao.android.task;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;

import com.taobao.android.utils.ThreadPoolSwitch;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;
import com.taobao.tao.log.TLog;

import java.util.HashMap;
import java.util.Map;

public class InitSkiOrange {

    private static final String CONFIG_SKI_MONITOR_NAMESPACE = "ski_monitor_namespace";
    private static final String KEY_SKI_TIMEOUT_THRESHOLD = "timeout";
    private static final String CONFIG_SKI_TIMEOUT_THRESHOLD = "ski_timeout_threshold";
    private static final String KEY_SKI_ASYNC_TASK_SWITCH = "async_task_switch";


    /**
     * This is the fallback passed for the two duration keys when the namespace lacks them.
     */
    private static final String DEFAULT_DURATION = "-1";

    /**
     * Each call registers another listener, so repeated calls handle every update more than once.
     */
    public void init(Application application, HashMap<String, Object> paramMap) {

         OrangeConfig.getInstance().registerListener(new String[]{CONFIG_SKI_TIMEOUT_THRESHOLD}, new OConfigListener() {
            @Override
            public void onConfigUpdate(String namespace, Map<String, String> map) {
                // Updates for other namespaces are ignored.
                if (CONFIG_SKI_TIMEOUT_THRESHOLD.equals(namespace)){
                    try {
                        // getConfig returns null for a missing key, and Integer.valueOf(null)
                        // throws NumberFormatException. Each value is parsed and saved on its own,
                        // so a missing or non-numeric value is logged and skips only its own save.
                        Global.saveTimeoutThresholdIntoSP(Integer.valueOf(OrangeConfig.getInstance().getConfig(namespace, KEY_SKI_TIMEOUT_THRESHOLD, null)));
                    }catch (NumberFormatException e){
                        TLog.loge(Global.getModuleName(), "InitOrange", "invalid " + KEY_SKI_TIMEOUT_THRESHOLD + ": " + e.getMessage());
                    }
                    try {
                        // The switch is stored as an int. Global later treats only 1 as on.
                        Global.saveAsyncTaskHookSwitch(Integer.valueOf(OrangeConfig.getInstance().getConfig(namespace, KEY_SKI_ASYNC_TASK_SWITCH, null)));
                    }catch (NumberFormatException e){
                        TLog.loge(Global.getModuleName(), "InitOrange", "invalid " + KEY_SKI_ASYNC_TASK_SWITCH + ": " + e.getMessage());
                    }

                }
            }

        }, false);
    }

    /**
     * This flag makes later initSki calls return without registering a second listener.
     */
    private static boolean isInit = false;

    public static void initSki() {
        if (isInit){
            return;
        }
        OrangeConfig.getInstance().registerListener(new String[]{CONFIG_SKI_MONITOR_NAMESPACE}, new OConfigListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onConfigUpdate(String namespace, Map<String, String> map) {
                // The monitor listener ignores any namespace other than its own.
                if (!CONFIG_SKI_MONITOR_NAMESPACE.equals(namespace)){
                    return;
                }

                SharedPreferences sp = Global.getSkiSP();
                // Without a Context there are no preferences to write, so the entire update is
                // dropped.
                if (sp == null){
                    return;
                }

                // A single editor collects all five values so they are written together by the
                // commit below.
                SharedPreferences.Editor editor = sp.edit();
                // 上报开关
                ThreadPoolSwitch.saveTaskInfoUploadSwitchIntoSP(editor, OrangeConfig.getInstance().getConfig(namespace, Global.getKeySkiTaskInfoUpload(), "false"));

                // monitor 总开关
                ThreadPoolSwitch.saveMonitorSwitchIntoSP(editor, OrangeConfig.getInstance().getConfig(namespace, Global.getKeySkiMonitorSwitch(), "false"));

                // sampling upload 开关
                ThreadPoolSwitch.saveSkiSamplingUploadSwitchIntoSP(editor, OrangeConfig.getInstance().getConfig(namespace, Global.getKeySkiSamplingUploadSwitch(), "false"));

                // 超时时间设置
                ThreadPoolSwitch.saveTimeoutDurationIntoSP(editor, OrangeConfig.getInstance().getConfig(namespace, Global.getKeySkiTimeoutThresholdKey(), DEFAULT_DURATION));

                // 采样间隔设置
                ThreadPoolSwitch.saveSamplingDurationIntoSP(editor, OrangeConfig.getInstance().getConfig(namespace, Global.getKeySkiSamplingDuration(), DEFAULT_DURATION));

                // commit writes synchronously before returning, so the log line below reads back
                // the values just stored. The method's SuppressLint annotation covers this call.
                editor.commit();
                // The values are logged as read back through ThreadPoolSwitch, not as received
                // from the config.
                TLog.loge(Global.getModuleName(), "InitOrange", "TaskInfoUploadSwitch:" + ThreadPoolSwitch.getIsTaskInfoUploadSwitchOn()
                        + " MonitorSwitch:" + ThreadPoolSwitch.getIsMonitorSwitchOn()
                        + " SkiSamplingUploadSwitch:" + ThreadPoolSwitch.getSkiSamplingUploadSwitch()
                        + " TimeoutDuration:" + ThreadPoolSwitch.getTimeoutThresholdFromSP()
                        + " SamplingDuration:" + ThreadPoolSwitch.getSamplingDuration());
            }
        }, false);

        // The flag is set only after registration returns.
        isInit = true;
    }


}
