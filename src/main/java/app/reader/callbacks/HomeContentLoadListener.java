/*
 * Receives the home screen's main content load and turns its result into rows of the activity's
 * shared list. An error adds an error placeholder row; a non-empty result adds all items, re-sorts
 * the list and hands the same items to the adapter's first tab; an empty result adds an empty
 * placeholder row.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhHomeActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Content;

import java.util.List;

public class HomeContentLoadListener implements OnLoadListener<Content> {
    public final ZhHomeActivity activity;
    public HomeContentLoadListener(ZhHomeActivity activity) {
        this.activity = activity;

    }
    @Override
    public void onLoadError(String s) {
        activity.list.add(new HomeErrorItemType( this));
    }

    @Override
    public void onLoadSucceed(List<Content> list, int i) {
        // Only a non-empty list is sorted and given to the first tab; an empty one just gets the
        // placeholder.
        if (list.size() > 0){
            activity.list.addAll(list);
            ZhHomeActivity.invokeSortItems(activity);
            ZhHomeActivity.getItemAdapter(activity).setFirstTabContents(list);
        }else {
            activity.list.add(new HomeEmptyItemType( this));
        }
    }
}
