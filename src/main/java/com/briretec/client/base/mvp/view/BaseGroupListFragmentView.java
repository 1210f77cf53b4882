/*
 * Provides the base view for a fragment that shows a pull-to-refresh expandable list under an MVP
 * presenter. A subclass supplies the widget through getListView, and the view keeps it in
 * mListView. Presenter results arrive through stopRefreshing, setAdapter and the load-more
 * callbacks, which update the widget. User gestures arrive through onRefresh, onLoadMore and
 * onRefreshBtnClick, which forward to the presenter's requestData or loadMoreData. Unlike the
 * plain list views, this class does not register itself as the widget's refresh or load-more
 * listener, so a subclass has to do that wiring if it wants these callbacks.
 */
package com.briretec.client.base.mvp.view;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;

import com.briretec.client.base.mvp.contract.BaseListContract;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshExpandableListView;
import com.taobao.diandian.util.AHLog;
import com.tmall.wireless.ui.widget.TMExpandableListView;

import mtopsdk.mtop.domain.MtopResponse;

public abstract class BaseGroupListFragmentView<V extends BaseListContract.IListPresenter, X extends
    TMPullToRefreshExpandableListView> extends BaseFragmentView<V> implements
    BaseListContract.IListView<BaseAdapter>, TMExpandableListView.loadMoreListener,
    PullToRefreshBase.OnRefreshListener {

    /**
     * Set from getListView in both initCustomView and onCreate, so whichever runs first binds it.
     * It stays null before then, which is why every widget call below checks it first.
     */
    private X mListView;

    @Override
    public void initCustomView() {
        mListView = getListView();
    }

    /**
     * Implemented by the subclass to return its list widget. A null result is tolerated here
     * because every widget call checks mListView for null.
     */
    public abstract X getListView();

    @Override
    public void stopRefreshing() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }

    /**
     * An adapter that also implements ExpandableListAdapter goes through the group-aware
     * setAdapter overload. Any other adapter goes through the plain ListAdapter overload. Nothing
     * is bound while the widget or its inner list is missing.
     */
    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (mListView != null && mListView.getRefreshableView() != null) {
            if (adapter instanceof ExpandableListAdapter) {
                mListView.getRefreshableView().setAdapter((ExpandableListAdapter) adapter);
            } else {
                mListView.getRefreshableView().setAdapter(adapter);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mListView = getListView();
    }

    /**
     * This failure and the error failure below both reset the footer the same way with
     * loadMoreOnFail, and the response argument is not read. The two differ only in their log
     * text.
     */
    @Override
    public void loadMoreFailByNetError() {
        AHLog.Logi("[MVP]|[Fragment]|" + getClass().getSimpleName(), "loadMoreFailByNetError");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnFail();
        }
    }

    @Override
    public void loadMoreFailByError(MtopResponse response) {
        AHLog.Logi("[MVP]|[Fragment]|" + getClass().getSimpleName(), "loadMoreFailByError");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnFail();
        }
    }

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
     * The order matters here: any pull-refresh indicator is cleared first, then the loading state
     * is shown, and only then is a fresh first-page request made. If there is no presenter, none
     * of this happens, not even stopRefreshing.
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
