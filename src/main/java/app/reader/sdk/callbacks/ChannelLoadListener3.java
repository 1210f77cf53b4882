/*
 * Receives the issues loaded for the chosen year on the journal page. A non-empty list switches
 * the activity's list to its content view, adds the issues through addChannelsFrom and refreshes
 * the year view.
 */
package app.reader.sdk.callbacks;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Channel;

import java.util.List;

/**
 * The issues of the chosen year arrived: keep them for that year and show them.
 */
public class ChannelLoadListener3 implements OnLoadListener<Channel> {
    public final ZhDetialSiteActivity activity;

    public ChannelLoadListener3(ZhDetialSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadSucceed(List<Channel> list, int totalNum) {
        // Zero issues and a failed load both end in the text-only empty view, and the year view is
        // left unchanged in both cases.
        if (list.size() > 0) {
            activity.zhRecyclerView.showListView();
            ZhDetialSiteActivity.addChannelsFrom(activity, list);
            ZhDetialSiteActivity.invokeUpdateYearView(activity);
        } else {
            activity.zhRecyclerView.showEmptyView_onlyText();
        }
    }

    @Override
    public void onLoadError(String msg) {
        activity.zhRecyclerView.showEmptyView_onlyText();
    }
}
