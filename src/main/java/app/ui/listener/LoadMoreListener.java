/*
 * Forwards each load-more event from the swipe layout to the presenter's loadMore, keeping no
 * state of its own.
 */
package app.ui.listener;

import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.sdk.view.swipetoloadlayout.OnLoadMoreListener;

public class LoadMoreListener implements OnLoadMoreListener {
    public final ZhSearchFragment fragment;

    public LoadMoreListener(ZhSearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.getPresenter().loadMore();
    }
}
