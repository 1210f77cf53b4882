// Stand-in for the UCC member SDK's settings (outside): app key slots and gateway domains, kept.
package com.ali.user.open.core.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    public static int appKeyIndex;
    public static int appKeyIndexOnline;
    public String dailyDomain;
    public String preDomain;
    public String onlineDomain;
    private boolean registerSidToMtopDefault = true;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public static void setAppKeyIndex(int index, int onlineIndex) {
        appKeyIndex = index;
        appKeyIndexOnline = onlineIndex;
    }

    public void setRegisterSidToMtopDefault(boolean value) {
        registerSidToMtopDefault = value;
    }
}
