package app.ui.listener;

import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.sdk.view.swipetoloadlayout.OnRefreshListener;

public class RefreshListener implements OnRefreshListener {
    public final ZhSearchFragment f;

    public RefreshListener(ZhSearchFragment f){
        this.f = f;
    }

    @Override
    public void onRefresh() {
        // Pull to refresh runs the search again with the fragment's current query bean.
        f.getPresenter().refresh(ZhSearchFragment.getOdataBean(f));
    }
}
