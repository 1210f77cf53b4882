/*
 * Provides the base view for a fragment that shows a pull-to-refresh list bound to an MVP
 * presenter. The subclass hands over its widget through getListView. initCustomView stores it in
 * mListView and, by default, makes this object both the widget's load-more listener and its
 * top-pull refresh listener. Scroll and pull gestures then become loadMoreData and requestData
 * calls on the presenter. The presenter's results flow back through setAdapter, stopRefreshing and
 * the four loadMore* methods, which drive the list footer.
 */
package com.briretec.client.base.mvp.view;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.briretec.client.base.mvp.contract.BaseListContract;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.diandian.util.AHLog;
import com.tmall.wireless.ui.widget.TMListView;

import mtopsdk.mtop.domain.MtopResponse;

public abstract class BaseListFragmentView<V extends BaseListContract.IListPresenter, X extends
    TMPullToRefreshListView> extends BaseFragmentView<V> implements
    BaseListContract.IListView<BaseAdapter>, TMListView.loadMoreListener,
    PullToRefreshBase.OnRefreshListener {

    private X mListView;

    /**
     * getListView must return a non-null widget here, because its inner list is used without a
     * check. The mode is restricted to PULL_FROM_START, so only a pull from the top starts a
     * refresh.
     */
    @Override
    public void initCustomView() {
        mListView = getListView();
        if (openLoadMore()) {
            mListView.getRefreshableView().enableAutoLoadMore(getContext(), this);
        }
        if (openRefresh()) {
            this.mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            this.mListView.setOnRefreshListener(this);
        }
    }

    /**
     * Supplied by the subclass. initCustomView calls it once to fill mListView. onCreate does not
     * rebind it here.
     */
    public abstract X getListView();

    @Override
    public void stopRefreshing() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }

    /**
     * Binds nothing when called before initCustomView has set mListView, and the adapter is then
     * silently dropped.
     */
    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returning false from this override, or from openRefresh, turns that gesture off before
     * initCustomView registers it.
     */
    @Override
    public boolean openLoadMore() {
        return true;
    }

    public boolean openRefresh() {
        return true;
    }

    @Override
    public void loadMoreFailByNetError() {
        AHLog.Logi("[MVP]|[Fragment]|" + getClass().getSimpleName(), "loadMoreFailByNetError");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnFail();
        }
    }

    /**
     * The response is not inspected. Server errors and network errors produce the same footer
     * failure state.
     */
    @Override
    public void loadMoreFailByError(MtopResponse response) {
        AHLog.Logi("[MVP]|[Fragment]|" + getClass().getSimpleName(), "loadMoreFailByError");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnFail();
        }
    }

    /**
     * This tells the footer that another page exists, so a later scroll to the end can call
     * onLoadMore again. loadMoreSuccessFinish marks the last page instead.
     */
    @Override
    public void loadMoreSuccessWithMore() {
        AHLog.Logi("[MVP]|[Fragment]|" + getClass().getSimpleName(),
            "loadMoreSuccessWithMore");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnSuccessWithMore();
        }
    }

    @Override
    public void loadMoreSuccessFinish() {
        AHLog.Logi("[MVP]|[Fragment]|" + getClass().getSimpleName(),
            "loadMoreSuccessFinish");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnFinish();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        AHLog.Logi("[MVP]|[Fragment]|" + getClass().getSimpleName(), "onRefresh");
        if (getPresenter() != null) {
            getPresenter().requestData();
        }
    }

    @Override
    public void onLoadMore() {
        AHLog.Logi("[MVP]|[Fragment]|" + getClass().getSimpleName(), "onLoadMore");
        if (getPresenter() != null) {
            getPresenter().loadMoreData();
        }
    }

    /**
     * The pull spinner is cleared, the loading state is shown, and page one is requested, in that
     * order. This happens only when a presenter exists.
     */
    @Override
    public void onRefreshBtnClick() {
        AHLog.Logi("[MVP]|[Fragment]|" + getClass().getSimpleName(), "onRefreshBtnClick");
        if (getPresenter() != null) {
            stopRefreshing();
            showLoading();
            getPresenter().requestData();
        }
    }
}
