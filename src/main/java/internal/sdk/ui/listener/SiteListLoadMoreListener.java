package internal.sdk.ui.listener;

import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.view.swipetoloadlayout.OnLoadMoreListener;

/**
 * End of the journal list reached: load the next page after the journals shown, or stop when the
 * server's total is reached.
 */
public class SiteListLoadMoreListener implements OnLoadMoreListener {
    public final ZhSiteListActivity activity;

    public SiteListLoadMoreListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.list.size() >= activity.pageIndex) {
            ZhSiteListActivity.invokeFinishLoading(activity);
            return;
        }
        activity.start = activity.list.size();
        activity.initData();
    }
}
