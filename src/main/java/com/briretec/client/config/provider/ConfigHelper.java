/*
 * Static access to remote configuration through whichever IRemoteConfigProvider is registered in
 * AHProviderContainer, looked up again on each call.
 */
package com.briretec.client.config.provider;

import com.briretec.client.config.AHProviderContainer;

public class ConfigHelper {

    public static String getConfig(String key, String defaultValue) {
        IRemoteConfigProvider provider = AHProviderContainer.getInstance().get(IRemoteConfigProvider.class);
        String value = null;
        if (provider != null) {
            try {
                // Any exception from the provider is swallowed. With no provider or a failure the
                // result is null, not defaultValue, so callers must handle null.
                value = provider.getConfig(key, defaultValue);
            } catch (Exception e) {
            }
        }

        return value;
    }

    public static String getConfigGroup(String key) {
        IRemoteConfigProvider provider = AHProviderContainer.getInstance().get(IRemoteConfigProvider.class);
        String value = null;
        if (provider != null) {
            try {
                value = provider.getConfigGroup(key);
            } catch (Exception e) {
            }
        }

        return value;
    }

}
