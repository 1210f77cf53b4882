/*
 * Static accessors that read user data from the registered IUserInfoProvider, looked up again on
 * each call, and return null when none is registered.
 */
package com.briretec.client.config.provider;

import com.briretec.client.config.AHProviderContainer;

import java.util.Map;

public class UserInfoHelper {

    public static String getUserId() {
        IUserInfoProvider provider = AHProviderContainer.getInstance().get(IUserInfoProvider.class);
        if (provider != null) {
            // There is no try block here, unlike the other helpers, so a provider exception
            // reaches the caller.
            return provider.getUserId();
        }
        return null;
    }

    public static String getHeadUrl() {
        IUserInfoProvider provider = AHProviderContainer.getInstance().get(IUserInfoProvider.class);
        if (provider != null) {
            return provider.getHeadUrl();
        }
        return null;
    }

    public static String getNickname() {
        IUserInfoProvider provider = AHProviderContainer.getInstance().get(IUserInfoProvider.class);
        if (provider != null) {
            return provider.getNickname();
        }
        return null;
    }

    public static Map<String, String> getExtensions() {
        IUserInfoProvider provider = AHProviderContainer.getInstance().get(IUserInfoProvider.class);
        if (provider != null) {
            return provider.getExtensions();
        }
        // A null result can mean either that no provider is registered or that the provider itself
        // returned null.
        return null;
    }
}
