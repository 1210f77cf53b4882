// Stand-in for WindVane's entry point (outside web container SDK): keeps the context, parameters and mode.
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVAppParams;

public class WindVaneSDK {
    private static EnvEnum envMode = EnvEnum.ONLINE;
    private static boolean logOpen;

    public static void init(Context context, WVAppParams params) {
        GlobalConfig.init(context.getApplicationContext(), params);
    }

    public static boolean isInitialized() {
        return GlobalConfig.context != null;
    }

    public static void setEnvMode(EnvEnum mode) {
        envMode = mode;
    }

    public static EnvEnum getEnvMode() {
        return envMode;
    }

    public static void openLog(boolean open) {
        logOpen = open;
    }
}
