package internal.sdk.ui.listener;

import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.view.swipetoloadlayout.OnRefreshListener;

/**
 * Pull down on the journal list: load it again from the first page.
 */
public class SiteListRefreshListener implements OnRefreshListener {
    public final ZhSiteListActivity activity;

    public SiteListRefreshListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        ZhSiteListActivity.invokeRefreshData(activity);
    }
}
