// Stand-in for the UCC SDK's OAuth provider registry (outside): the provider of each platform.
package com.ali.user.open.oauth;

import com.ali.user.open.oauth.alipay3.AlipayOauthServiceProviderImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OauthServiceProviderFactory {
    private static final OauthServiceProviderFactory INSTANCE = new OauthServiceProviderFactory();
    private final Map<String, AlipayOauthServiceProviderImpl> providers = new ConcurrentHashMap<>();

    public static OauthServiceProviderFactory getInstance() {
        return INSTANCE;
    }

    public void putOauthServiceProvider(String platform, AlipayOauthServiceProviderImpl provider) {
        providers.put(platform, provider);
    }

    public AlipayOauthServiceProviderImpl getOauthServiceProvider(String platform) {
        return providers.get(platform);
    }
}
