// Stand-in for WindVane (outside web container SDK): the offline package manager; no packages are fetched here.
package android.taobao.windvane.packageapp;

import android.content.Context;

public class WVPackageAppManager {
    private static final WVPackageAppManager INSTANCE = new WVPackageAppManager();
    private boolean enabled;

    public static WVPackageAppManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean enable) {
        enabled = enable;
    }
}
