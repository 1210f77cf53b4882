// Stand-in for the PHA container SDK (outside code, a host): a page's pull-to-refresh layout and its factory.
package com.taobao.pha.core.phacontainer.pullrefresh;

import android.content.Context;

import com.taobao.pha.core.model.PageModel;

public interface IPullRefreshLayout {
    interface IPullRefreshLayoutFactory {
        IPullRefreshLayout createPullRefreshLayout(Context context, PageModel model);
    }
}
