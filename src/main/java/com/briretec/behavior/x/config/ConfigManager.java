/*
 * Reads the remote switch that gates the behavior events. Only the exact string "true" enables
 * collection, so null, "TRUE" or any other value turns it off.
 */
package com.briretec.behavior.x.config;

import com.briretec.client.config.provider.ConfigHelper;
import com.taobao.diandian.util.AHLog;

public class ConfigManager {

    public static final String CONFIG_GROUP = "user_behavior_config";

    private static final String TAG = "ConfigManager";
    private static final String SHOULD_COLLECT = "shouldCollect";

    /**
     * Nothing is cached; the value is fetched again on every call.
     */
    public static boolean shouldCollect() {
        String rst = ConfigHelper.getConfig(CONFIG_GROUP, SHOULD_COLLECT);
        AHLog.Logd(TAG, "shouldCollect config: " + rst);
        if ("true".equals(rst)) {
            return true;
        }
        return false;
    }

}
