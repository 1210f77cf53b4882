package app.ui.listener;

import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.sdk.view.swipetoloadlayout.OnLoadMoreListener;

public class LoadMoreListener implements OnLoadMoreListener {
    public final ZhSearchFragment f;

    public LoadMoreListener(ZhSearchFragment f){
        this.f = f;
    }

    @Override
    public void onLoadMore() {
        // Asks the presenter for the next page; no query bean is passed.
        f.getPresenter().loadMore();
    }
}
