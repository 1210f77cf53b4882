/*
 * Receives the content list for a channel page and builds one column view per column name, adding
 * each to the activity's scroll view. The grouping state lives on the activity: map holds each
 * column's contents, and channelNames records the order in which names first appear, which fixes
 * the order of the views.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhDetialChannelActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.view.ColumuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 栏目内容加载回调
 *
 * 语义：OnLoadListener<Content>完成：
 *   - onLoadError 或 数据为空：activity.zhRecyclerView.showEmptyView()
 *   - onLoadSucceed(list, type)：隐藏zhRecyclerView；
 *     按content的column_cn分组存入activity.map，栏目名加入channelNames；
 *     对每个分组Collections.sort排序；最后每个分组构造ColumuView并addView(scrollView)
 */
public class ChannelLoadListener implements OnLoadListener<Content> {
    public final ZhDetialChannelActivity activity;

    public ChannelLoadListener(ZhDetialChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadError(String errorMessage) {
        activity.zhRecyclerView.showEmptyView();
    }

    @Override
    public void onLoadSucceed(List<Content> data, int type) {
        // A null list would throw here on size(). An empty list shows the empty view and adds no
        // columns.
        if (data.size() == 0) {
            activity.zhRecyclerView.showEmptyView();
            return;
        }
        activity.zhRecyclerView.setVisibility(View.GONE);
        // Example: items c1, c2, c3 in columns A, B, A give channelNames [A, B], with map A ->
        // [c1, c3] and B -> [c2]. Map entries already on the activity are reused, so items join
        // groups that exist there.
        for (Content content : data) {
            List<Content> list = activity.map.get(content.getColumn_cn());
            if (list == null) {
                list = new ArrayList<>();
                // 新栏目：记录栏目名并建立分组
                activity.channelNames.add(content.getColumn_cn());
                activity.map.put(content.getColumn_cn(), list);
            }
            list.add(content);
        }
        // 每个栏目集合中的文章按Content自身的顺序排序
        for (String channelName : activity.channelNames) {
            Collections.sort(activity.map.get(channelName));
        }

        // Views are built only after every group has been sorted. Each column view receives its
        // group list, its column name and the activity's pool.
        for (String s : activity.channelNames) {
            ColumuView columuView = new ColumuView(activity.mContext, activity.map.get(s), s, activity.pool);
            activity.scrollView.addView(columuView);
        }
    }
}
