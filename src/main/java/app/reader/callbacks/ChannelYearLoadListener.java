/*
 * Second step of the channel load: it takes the newest year from its own query and the year of the
 * first channel from the earlier load, builds a decade-to-years map on the activity, then shows
 * and fills the channel list.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChannelYearLoadListener implements OnLoadListener<Channel> {
    public final ChannelLoadListener2 owner;
    public final List yearChannels;

    public ChannelYearLoadListener(ChannelLoadListener2 owner, List yearChannels) {
        this.owner = owner;
        this.yearChannels = yearChannels;
    }

    @Override
    public void onLoadError(String msg) {
        owner.activity.zhRecyclerView.showEmptyView_onlyText();
    }

    // 第二次请求成功后
    @Override
    public void onLoadSucceed(List<Channel> data, int totalSize) {
        // If either list is empty, nothing on the screen changes.
        if (yearChannels.size() > 0) {
            if (data.size() > 0) {
                // The query is ordered issue_year desc, so row 0 holds the largest year; a
                // non-numeric year throws NumberFormatException.
                int maxYear = Integer.parseInt(data.get(0).getIssue_year());
                int minYear = Integer.parseInt(((Channel) yearChannels.get(0)).getIssue_year());
                ZhDetialSiteActivity.setSmallIndex(owner.activity, maxYear);
                ZhDetialSiteActivity.setBigIndex(owner.activity, minYear);
                // Rounds down to the decade, so maxYear 2023 gives start 2020 and minYear 2008
                // gives end 2000.
                int start = maxYear - maxYear % 10;
                int end = minYear - minYear % 10;
                owner.activity.selectedBigYear = start;
                owner.activity.selectedSmallYear = maxYear;

                // 按年代分组，每组内从大到小列出有效年份
                for (int i = start; i >= end; i -= 10) {
                    // In that example, decades 2020, 2010 and 2000 get year keys in falling order,
                    // clipped to the range: 2023 to 2020, 2019 to 2010, then 2009 and 2008.
                    Map<Integer, List<Channel>> dateMap = new LinkedHashMap<>();
                    for (int j = i + 9; j >= i; j--) {
                        if (j <= maxYear && j >= minYear) {
                            dateMap.put(j, new ArrayList<Channel>());
                        }
                    }
                    owner.activity.map.put(i, dateMap);
                }
                if (data.size() > 0) {
                    owner.activity.zhRecyclerView.showListView();
                    ZhDetialSiteActivity.addChannelsFrom(owner.activity, data);
                    ZhDetialSiteActivity.invokeUpdateYearView(owner.activity);
                } else {
                    owner.activity.zhRecyclerView.showEmptyView_onlyText();
                }
            }
        }
    }

}
