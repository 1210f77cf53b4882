// Stand-in for the PHA container SDK (outside code, a host): the default pull-to-refresh layout, a plain frame.
package com.taobao.pha.core.phacontainer.pullrefresh;

import android.content.Context;
import android.widget.FrameLayout;

public class DefaultPullRefreshLayout extends FrameLayout implements IPullRefreshLayout {
    public DefaultPullRefreshLayout(Context context) {
        super(context);
    }
}
