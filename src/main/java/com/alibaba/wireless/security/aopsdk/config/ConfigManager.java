package com.alibaba.wireless.security.aopsdk.config;

/** Whether the replace wrappers route their calls through the bridge. */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return true;
    }
}
