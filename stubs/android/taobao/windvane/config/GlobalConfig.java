// Stand-in for WindVane's global config (outside web container SDK): the application context it runs in.
package android.taobao.windvane.config;

import android.content.Context;

public class GlobalConfig {
    public static Context context;
}
