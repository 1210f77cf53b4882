// Stand-in for WindVane (outside web container SDK): the remote configuration of the container; nothing is fetched here.
package android.taobao.windvane.extra.config;

import android.content.Context;

public class TBConfigManager {
    private static final TBConfigManager INSTANCE = new TBConfigManager();

    public static TBConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
