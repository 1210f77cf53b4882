// Stand-in for WindVane's global config (outside web container SDK): the application context and the app's
// parameters that WindVaneSDK.init was given.
package android.taobao.windvane.config;

import android.content.Context;

public class GlobalConfig {
    public static Context context;
    public static String zType;
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private WVAppParams params = new WVAppParams();

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    void setParams(WVAppParams params) {
        this.params = params;
    }

    public String getAppTag() {
        return params.appTag;
    }

    public String getAppVersion() {
        return params.appVersion;
    }

    public String getTtid() {
        return params.ttid;
    }

    public String getAppKey() {
        return params.appKey;
    }

    /** Lets WindVaneSDK (another package) hand the parameters in. */
    public static void init(Context appContext, WVAppParams params) {
        context = appContext;
        INSTANCE.setParams(params);
    }
}
