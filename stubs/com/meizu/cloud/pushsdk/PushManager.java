// Stand-in for Meizu's push SDK (a phone maker's push service, not rebuilt): records the registration.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static String registeredAppId;

    public static void register(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }
}
