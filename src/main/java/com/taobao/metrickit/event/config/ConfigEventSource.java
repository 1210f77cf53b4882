/*
 * Watches the metrickit config namespace once started and, on each update, re-reads the whole
 * namespace instead of using the callback's arguments. The full map is dispatched to listeners as
 * event 3, then a posted task turns it into Switcher state: sampling flags, on/off switches and
 * positive interval or threshold values. Because the dispatch and the save are both posted to the
 * same Handler, listeners see the event before Switcher is updated.
 */
package com.taobao.metrickit.event.config;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.taobao.metrickit.context.MetricContext;
import com.taobao.metrickit.context.Switcher;
import com.taobao.metrickit.event.EventSource;
import com.taobao.monitor.performance.common.ParseUtil;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;
import com.taobao.tao.log.TLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ConfigEventSource extends EventSource {
    private static final String TAG = "ConfigEventSource";
    private static final String NAMESPACE = "metrickit";
    /**
     * Drawn once per instance, so every sampling check in every config update compares against the
     * same value in [0, 1); a rate that does not change keeps giving the same result across
     * updates.
     */
    private final float computeRandomSample = new Random(System.currentTimeMillis()).nextFloat();

    /**
     * Held in a field so onStop unregisters the same listener object that onStart registered; a
     * fresh method reference would be a different object.
     */
    private final OConfigListener configListener = this::onConfigUpdate;

    public ConfigEventSource(@NonNull final Handler defaultHandler) {
        super(defaultHandler);
    }

    @Override
    public String geTag() {
        return TAG;
    }

    @Override
    public void onStart(MetricContext metricContext) {
        OrangeConfig.getInstance().registerListener(new String[]{NAMESPACE}, configListener, true);
    }

    @Override
    public void onStop() {
        OrangeConfig.getInstance().unregisterListener(new String[]{NAMESPACE}, configListener);
    }

    private void onConfigUpdate(String ns, Map<String, String> args) {
        // A null map means there is no config for the namespace, so nothing is dispatched or
        // saved.
        Map<String, String> metrickitConfigs = OrangeConfig.getInstance().getConfigs(NAMESPACE);
        if (metrickitConfigs == null) {
            return;
        }
        dispatchEvent(3, metrickitConfigs);
        Handler defaultHandler = defaultInnerHandler();
        // Saving goes through the Handler so Switcher updates run on the same thread as listener
        // changes and async dispatch.
        defaultHandler.post(() -> saveConfig(metrickitConfigs));

    }

    /**
     * 保存配置
     */
    private void saveConfig(Map<String, String> metrickitConfigs) {
            // JSONObject's map constructor throws NullPointerException on a null key, so the catch
            // keeps a logging failure from stopping the save.
            try {
                TLog.loge(TAG, new JSONObject(metrickitConfigs).toString());
            } catch (NullPointerException e) {
                TLog.loge(TAG, e.toString());
            }
            // Each value is TRUE, FALSE or null; null marks a key with no usable value and is
            // passed to Switcher as is.
            HashMap<String, Boolean> switches = new HashMap<>();
            switches.put("switch_upload", isHitSample("upload_sample", metrickitConfigs));
            switches.put("switch_deep_bg_upload", isHitSample("deep_bg_upload_upload_sample", metrickitConfigs));
            switches.put("switch_lifecycle_event",
                    isOpenSwitcher("switch_lifecycle_event", metrickitConfigs, null));
            switches.put("switch_bg_fg_event",
                    isOpenSwitcher("switch_bg_fg_event", metrickitConfigs, null));
            switches.put("switch_launcher_stage_event",
                    isOpenSwitcher("switch_launcher_stage_event", metrickitConfigs, null));
            switches.put("switch_scroll_event",
                    isOpenSwitcher("switch_scroll_event", metrickitConfigs, null));
            switches.put("switch_system_low_memory_event",
                    isOpenSwitcher("switch_system_low_memory_event", metrickitConfigs, null));
            switches.put("switch_launcher_idle_event",
                    isOpenSwitcher("switch_launcher_idle_event", metrickitConfigs, null));
            switches.put("switch_launch_interactive_event",
                    isOpenSwitcher("switch_launch_interactive_event", metrickitConfigs, null));
            switches.put("switch_processor_event",
                    isOpenSwitcher("switch_processor_event", metrickitConfigs, null));
            switches.put("switch_power_manager_proxy_event",
                    isOpenSwitcher("switch_power_manager_proxy_event", metrickitConfigs, null));
            switches.put("switch_sensor_manager_proxy_event",
                    isOpenSwitcher("switch_sensor_manager_proxy_event", metrickitConfigs, null));
            switches.put("switch_alarm_manager_proxy_event",
                    isOpenSwitcher("switch_alarm_manager_proxy_event", metrickitConfigs, null));
            switches.put("switch_bluetooth_adapter_proxy_event",
                    isOpenSwitcher("switch_bluetooth_adapter_proxy_event", metrickitConfigs, null));
            switches.put("switch_location_manager_proxy_event",
                    isOpenSwitcher("switch_location_manager_proxy_event", metrickitConfigs, null));
            switches.put("switch_bluetooth_le_scanner_proxy_event",
                    isOpenSwitcher("switch_bluetooth_le_scanner_proxy_event", metrickitConfigs, null));
            // switches for metric
            switches.put("switch_memory_metric",
                    isOpenSwitcher("switch_memory_metric", metrickitConfigs, null));
            switches.put("switch_app_time_metric",
                    isOpenSwitcher("switch_app_time_metric", metrickitConfigs, null));
            switches.put("switch_app_exit_metric",
                    isOpenSwitcher("switch_app_exit_metric", metrickitConfigs, null));
            switches.put("switch_reachability_object_metric",
                    isOpenSwitcher("switch_reachability_object_metric", metrickitConfigs, null));
            switches.put("switch_cpu_cumulative_metric",
                    isOpenSwitcher("switch_cpu_cumulative_metric", metrickitConfigs, null));
            switches.put("switch_cpu_load_metric",
                    isOpenSwitcher("switch_cpu_load_metric", metrickitConfigs, null));
            switches.put("switch_block_stack_metric",
                    isOpenSwitcher("switch_block_stack_metric", metrickitConfigs, null));
            switches.put("switch_battery_usage_metric",
                    isOpenSwitcher("switch_battery_usage_metric", metrickitConfigs, null));
            switches.put("switch_battery_stat_metric",
                    isOpenSwitcher("switch_battery_stat_metric", metrickitConfigs, null));

            // Receives all switches in one call, after the whole map has been built.
            Switcher.updateSwitches(switches);

            // Only values parsed above zero are applied; anything that parses to zero or below,
            // including the 0 default, leaves the earlier Switcher value in place. For example
            // "60000" is stored as 60000, while "-5" is skipped.
            long config_memory_repeat_interval = ParseUtil.parseLong(metrickitConfigs.get("config_memory_repeat_interval"), 0);
            if (config_memory_repeat_interval > 0) {
                Switcher.updateConfig("config_memory_repeat_interval", config_memory_repeat_interval);
            }

            long config_battery_repeat_interval = ParseUtil.parseLong(metrickitConfigs.get("config_battery_repeat_interval"), 0);
            if (config_battery_repeat_interval > 0) {
                Switcher.updateConfig("config_battery_repeat_interval", config_battery_repeat_interval);
            }

            long config_cpu_load_interval = ParseUtil.parseLong(metrickitConfigs.get("config_cpu_load_interval"), 0);
            if (config_cpu_load_interval > 0) {
                Switcher.updateConfig("config_cpu_load_interval", config_cpu_load_interval);
            }

            long config_heavy_cpu_usage_times = ParseUtil.parseLong(metrickitConfigs.get("config_heavy_cpu_usage_times"), 0);
            if (config_heavy_cpu_usage_times > 0) {
                Switcher.updateConfig("config_heavy_cpu_usage_times", config_heavy_cpu_usage_times);
            }

            // The key read and written is config_min_record_bg_jiffy, which differs from the local
            // variable's name.
            long config_cpu_min_record_jiffy = ParseUtil.parseLong(metrickitConfigs.get("config_min_record_bg_jiffy"), 0);
            if (config_cpu_min_record_jiffy > 0) {
                Switcher.updateConfig("config_min_record_bg_jiffy", config_cpu_min_record_jiffy);
            }

            long config_native_memory_threshold = ParseUtil.parseLong(metrickitConfigs.get("config_native_memory_threshold"), 0);
            if (config_native_memory_threshold > 0) {
                Switcher.updateConfig("config_native_memory_threshold", config_native_memory_threshold);
            }

    }

    private Boolean isHitSample(String sampleKey, Map<String, String> metrickitConfigs) {
        // A rate is compared with this instance's single draw: with a draw of 0.3, "0.5" gives
        // TRUE and "0.2" gives FALSE. A result equal to the -1 default, including a configured -1,
        // gives null, so the key is stored as null.
        float sample = ParseUtil.parseFloat(metrickitConfigs.get(sampleKey), -1f);
        return sample != -1f ? computeRandomSample < sample : null;
    }

    private Boolean isOpenSwitcher(String switchKey, Map<String, String> metrickitConfigs, Boolean defaultOpen) {
        String switcherOpenStr = metrickitConfigs.get(switchKey);
        // Matching is exact and case-sensitive: only "on" and "off" decide; any other value or a
        // missing key returns defaultOpen, which every call here passes as null.
        if ("off".equals(switcherOpenStr)) {
            return Boolean.FALSE;
        }
        if ("on".equals(switcherOpenStr)) {
            return Boolean.TRUE;
        }
        return defaultOpen;
    }
}
