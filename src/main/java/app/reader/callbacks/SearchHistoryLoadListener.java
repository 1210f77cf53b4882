/*
 * Receives saved search keywords, stores them on the search activity and refreshes its list. Load
 * errors are ignored, leaving the previous keywords in place, and the limit argument is not used.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhSearchActivity;
import com.dramelor.sdk.admin.OnLoadListener;

import java.util.List;

// 辅助类：搜索历史加载监听器
public class SearchHistoryLoadListener implements OnLoadListener<String> {
    public final ZhSearchActivity activity;

    public SearchHistoryLoadListener(ZhSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadError(String errorMessage) {
    }

    @Override
    public void onLoadSucceed(List<String> keywords, int limit) {
        activity.keywords = keywords;
        ZhSearchActivity.refreshList(activity);
    }
}
