/*
 * Adds a recommendation block to the home screen's shared list when recommendations load; load
 * errors are ignored.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhHomeActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Recommend;

import java.util.List;

public class HomeRecommendListener implements OnLoadListener<Recommend> {
    public final ZhHomeActivity activity;
    public HomeRecommendListener(ZhHomeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onLoadError(String s) {

    }

    @Override
    public void onLoadSucceed(List<Recommend> list, int i) {
        // With null or fewer than three items nothing is added. With three or more, a header row
        // is added and then only the first three items, for example 3 of 5, before the list is
        // re-sorted.
        if (list != null && list.size() >= 3) {
            activity.list.add(new HomeRecommendHeaderItemType(this));
            activity.list.addAll(list.subList(0, 3));
            ZhHomeActivity.invokeSortItems(activity);
        }
    }
}
