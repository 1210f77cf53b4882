// Stand-in for Orange's local facade (outside SDK): reads and listeners go to the in-memory OrangeConfig.
package com.taobao.orange;

import java.util.Map;

/**
 * Listeners here are always told isFromCache is false.
 */
public class OrangeConfigLocal {
    private static final OrangeConfigLocal INSTANCE = new OrangeConfigLocal();

    public static OrangeConfigLocal getInstance() {
        return INSTANCE;
    }

    public String getConfig(String namespace, String key, String defaultValue) {
        return OrangeConfig.getInstance().getConfig(namespace, key, defaultValue);
    }

    public Map<String, String> getConfigs(String namespace) {
        return OrangeConfig.getInstance().getConfigs(namespace);
    }

    public void registerListener(String[] namespaces, OrangeConfigListenerV1 listener) {
        OrangeConfig.getInstance().registerListener(namespaces, (OConfigListener) (namespace, args) -> listener.onConfigUpdate(namespace, false));
    }
}
