// Stand-in for the SNS login SDK (outside sign-in services): keeps each platform's settings; no third-party app
// is on this device, so a sign-in through one does not start.
package com.taobao.android.sns4android;

import android.app.Activity;
import android.content.Intent;

import java.util.EnumMap;
import java.util.Map;

public class SNSAuth {
    private static final Map<SNSPlatform, SNSConfig> CONFIGS = new EnumMap<>(SNSPlatform.class);

    public static void init(SNSPlatform platform, String appId, String appKey, String redirectUrl) {
        SNSConfig config = new SNSConfig();
        config.platform = platform;
        config.app_id = appId;
        CONFIGS.put(platform, config);
    }

    public static void init(SNSConfig config) {
        CONFIGS.put(config.platform, config);
    }

    public static boolean isInited(SNSPlatform platform) {
        return CONFIGS.containsKey(platform);
    }

    public static void signIn(SNSPlatform platform, Activity activity) {
    }

    public static void onActivityResult(SNSPlatform platform, int requestCode, int resultCode, Intent data) {
    }
}
