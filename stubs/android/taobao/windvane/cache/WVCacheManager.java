// Stand-in for WindVane's cache (outside web container SDK): image and other cache folders under the app's cache dir.
package android.taobao.windvane.cache;

import android.taobao.windvane.config.GlobalConfig;

import java.io.File;

public class WVCacheManager {
    private static final WVCacheManager INSTANCE = new WVCacheManager();

    public static WVCacheManager getInstance() {
        return INSTANCE;
    }

    public String getCacheDir(boolean image) {
        if (GlobalConfig.context == null) {
            throw new IllegalStateException("WindVane is not initialized");
        }
        File dir = new File(GlobalConfig.context.getCacheDir(), image ? "wvcache/image" : "wvcache/other");
        dir.mkdirs();
        return dir.getPath();
    }
}
