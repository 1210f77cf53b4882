/*
 * On pull-to-refresh, asks the presenter to refresh with the fragment's current query bean, so the
 * reload uses the filters set now.
 */
package app.ui.listener;

import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.sdk.view.swipetoloadlayout.OnRefreshListener;

public class RefreshListener implements OnRefreshListener {
    public final ZhSearchFragment fragment;

    public RefreshListener(ZhSearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.getPresenter().refresh(ZhSearchFragment.getOdataBean(fragment));
    }
}
