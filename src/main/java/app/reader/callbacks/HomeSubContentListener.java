/*
 * Hands the loaded sub content list unchanged to the home adapter's second tab; load errors are
 * ignored.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhHomeActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Content;

import java.util.List;

public class HomeSubContentListener implements OnLoadListener<Content> {
    public final ZhHomeActivity activity;
    public HomeSubContentListener(ZhHomeActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onLoadError(String s) {

    }

    @Override
    public void onLoadSucceed(List<Content> list, int i) {
        // Unlike the main content load, there is no empty check here, so an empty list is passed
        // through as is.
        ZhHomeActivity.getItemAdapter(activity).setSecondTabContents(list);
    }
}
