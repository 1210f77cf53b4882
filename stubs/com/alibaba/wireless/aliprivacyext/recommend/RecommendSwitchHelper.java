// Stand-in for the AliPrivacy extension's personalised-recommendation switch (outside privacy SDK): kept in
// the app's SharedPreferences, on unless the user turned it off.
package com.alibaba.wireless.aliprivacyext.recommend;

import android.content.Context;
import android.content.SharedPreferences;

public class RecommendSwitchHelper {
    private static final String KEY = "recommend_enabled";
    private static volatile SharedPreferences prefs;
    private static volatile String userInfo;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("aliprivacy_recommend", Context.MODE_PRIVATE);
    }

    public static void registerUserInfo(String info) {
        userInfo = info;
    }

    public static boolean isRecommendEnabled(String fromSource) {
        return prefs == null || prefs.getBoolean(KEY, true);
    }

    public static boolean recommendSwitch(String fromSource) {
        return isRecommendEnabled(fromSource);
    }

    public static void setRecommendEnabled(boolean enabled, boolean sync, SwitchListener listener) {
        if (prefs == null) {
            listener.onFail("not initialised");
            return;
        }
        prefs.edit().putBoolean(KEY, enabled).apply();
        listener.onSuccess();
    }
}
