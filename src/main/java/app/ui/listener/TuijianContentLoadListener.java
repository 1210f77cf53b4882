/*
 * Shows loaded ranking content in the fragment's recycler view. An error or an empty list switches
 * to the empty view, and a non-empty list switches to the list view and replaces the rank
 * adapter's list. It behaves the same as TuijianContentReloadListener.
 */
package app.ui.listener;

import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.fragment.ZhTuijianFragment;

import java.util.List;

public class TuijianContentLoadListener implements OnLoadListener<Content> {
    public final ZhTuijianFragment fragment;

    public TuijianContentLoadListener(ZhTuijianFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onLoadError(String msg) {
        ZhTuijianFragment.getRecyclerView(fragment).showEmptyView();
    }

    @Override
    public void onLoadSucceed(List<Content> list, int totalNum) {
        if (list.size() == 0) {
            ZhTuijianFragment.getRecyclerView(fragment).showEmptyView();
        } else {
            ZhTuijianFragment.getRecyclerView(fragment).showListView();
            fragment.rankAdapter.setList(list);
        }
    }
}
