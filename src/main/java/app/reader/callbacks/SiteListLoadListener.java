/*
 * Receives each page of journal sites. An error ends the loading indicator and shows the empty
 * view. A success ends loading, appends the page to the activity's list and hands the whole list
 * to the site adapter.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Site;

import java.util.List;

// 期刊检索
public class SiteListLoadListener implements OnLoadListener<Site> {
    public final ZhSiteListActivity activity;

    public SiteListLoadListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadError(String msg) {
        DramelorSDK.Log("msg" + msg);
        ZhSiteListActivity.invokeFinishLoading(activity);
        activity.zhRecyclerView.showEmptyView();
        DramelorManager.Log("返回失败");
    }

    @Override
    public void onLoadSucceed(List<Site> data, int totalSize) {
        DramelorManager.Log("返回的长度：" + data.size());
        ZhSiteListActivity.invokeFinishLoading(activity);
        // pageIndex is set to the totalSize the SDK reports, not to a page count.
        activity.pageIndex = totalSize;
        if (data.size() > 0) {
            // Pages accumulate in activity.list, so the adapter always gets every site loaded so
            // far.
            activity.list.addAll(data);
            activity.zhRecyclerView.showListView();
            ZhSiteListActivity.getSiteAdapter(activity).setList(activity.list);
        } else if (activity.list.isEmpty()) {
            // An empty page shows the empty view only when no earlier pages filled the list.
            activity.zhRecyclerView.showEmptyView();
        }
    }
}
