/*
 * Drives a list page: the constructor instantiates one view provider per class from
 * getProviderArray(), wraps them in an inner adapter and hands that adapter to the view, while the
 * model created by the base presenter owns the list data. The adapter reads counts, items and row
 * types straight from the model, so new data reaches the screen only when the model calls
 * notifyListDataChange, which refreshes the adapter and tells the view whether more pages exist.
 * requestData and loadMoreData forward to model.request and model.requestMoreData. Load-more
 * failures keep the existing rows visible and are reported only when the view has load-more
 * enabled.
 */
package com.briretec.client.base.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briretec.client.base.mvp.contract.BaseListContract;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.diandian.util.AHLog;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 列表Presenter的基类
 *
 * @param <T> 不同页面的view的基类接口定义
 * @param <V> 不同页面的Model的基类接口定义
 */
public abstract class BaseListPresenter<T extends BaseListContract.IListView, V extends BaseListContract.IListModel>
        extends BasePresenter<T, V>
        implements BaseListContract.IListPresenter, BaseListContract.IListDataListener {

    private BaseListAdapter listAdapter;

    public BaseListPresenter(T mView, Bundle arguments) {
        // super runs first and calls produceModel(), so the model exists before the adapter can
        // ask it for rows. The view must already accept setAdapter at this point; BaseActivityView
        // builds its content view before it calls producePresenter.
        super(mView, arguments);
        listAdapter = new BaseListAdapter(mView.getContext(), getProviderArray());
        getView().setAdapter(listAdapter);
    }

    public BaseListAdapter getDefaultAdapater() {
        return listAdapter;
    }

    /**
     * Each class needs an accessible no-argument constructor and the list needs at least one
     * entry, or the adapter constructor throws IllegalArgumentException; list order fixes the view
     * type numbers, starting at 0.
     */
    public abstract List<Class<? extends IViewProvider>> getProviderArray();

    @Override
    public void loadMoreData() {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "loadMoreData");
        getModel().requestMoreData();
    }

    @Override
    public void notifyDataEmpty() {
        // Runs the base empty-page handling, then ends the view's refreshing state so an empty
        // result does not leave it running.
        super.notifyDataEmpty();
        getView().stopRefreshing();
    }

    @Override
    public void notifyDataOnError(MtopResponse errorMsg) {
        // Same pattern as notifyDataEmpty: the full-page error from the base class, then
        // stopRefreshing.
        super.notifyDataOnError(errorMsg);
        getView().stopRefreshing();
    }

    @Override
    public void notifyListDataChange(boolean hasMore) {
        // This is the list counterpart of notifyDataChanged: it does not call requestDataArrived,
        // and the adapter refresh below is what puts the new rows on screen.
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "notifyListDataChange|hasMore:" + hasMore);

        // 隐藏旧数据页面的提示框进度等信息，显示新界面
        getView().showContent(true);
        getView().dismissLoading();
        getView().hideAllExceptionView();
        getView().stopRefreshing();

        // 通知列表刷新
        if (listAdapter != null) {
            // getCount and getView read the model on demand, so this call is what makes the
            // attached list re-read the model's current data.
            listAdapter.notifyDataSetChanged();
        }
        // Load-more state is reported only when the view enables it; hasMore tells it whether
        // another page can still be requested.
        if (getView().openLoadMore()) {
            if (hasMore) {
                getView().loadMoreSuccessWithMore();
            } else {
                getView().loadMoreSuccessFinish();
            }
        }
    }

    @Override
    public void notifyLoadMoreFailByError(MtopResponse errorMsg) {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "notifyLoadMoreFailByError");

        // A failed next-page load keeps the rows already loaded visible instead of replacing them
        // with the full-page error view that notifyDataOnError would show.
        getView().showContent(true);
        getView().dismissLoading();
        getView().hideAllExceptionView();

        if (getView().openLoadMore()) {
            getView().loadMoreFailByError(errorMsg);
        }
    }

    @Override
    public void notifyLoadMoreFailByNetError() {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "notifyLoadMoreFailByNetError");

        getView().showContent(true);
        getView().dismissLoading();
        getView().hideAllExceptionView();

        // As with an error response, a network failure while paging leaves the content shown and
        // reaches the view only if load-more is enabled.
        if (getView().openLoadMore()) {
            getView().loadMoreFailByNetError();
        }
    }

    @Override
    public void notifyNetError() {
        super.notifyNetError();

        getView().stopRefreshing();
    }

    @Override
    public void requestData() {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "requestData");

        // A full reload goes through model.request(), the same call BasePresenter.requestData
        // makes; only loadMoreData asks for the next page.
        getModel().request();

    }

    // List的Presenter不要重写这个方法
    @Override
    public final void requestDataArrived() {

    }

    /**
     * Adapter
     */
    public class BaseListAdapter extends BaseAdapter {

        /**
         * Providers are instantiated once here and reused for every row; a provider's index in
         * this list is the view type of its rows.
         */
        private List<IViewProvider> mProviders;

        private Context mContext;

        public BaseListAdapter(Context context, List<Class<? extends IViewProvider>> providers) {
            AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "BaseListAdapter Init | provider size:" + providers.size());
            mContext = context;
            mProviders = new ArrayList<IViewProvider>();
            // At least one provider is required; getView throws for any row whose provider class
            // is not in this list.
            if(providers.size() < 1) {
                throw new IllegalArgumentException("providers must not null or size < 1");
            }
            for (Class<? extends IViewProvider> p : providers) {
                IViewProvider provider = null;
                try {
                    // newInstance needs an accessible no-argument constructor. Any failure is
                    // printed and then turned into the IllegalArgumentException below, so one bad
                    // class stops adapter construction.
                    provider = p.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(provider == null) {
                    throw new IllegalArgumentException(p.getName() + "not add this provider");
                }
                mProviders.add(provider);
            }
        }

        @Override
        public int getCount() {
            // Count and items come from the model, so the adapter keeps no copy of the data and
            // shows changes only after notifyDataSetChanged.
            return getModel().getCount();
        }

        @Override
        public Object getItem(int position) {
            return getModel().getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay with an item when the data
            // changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // A null list or an out-of-range position falls back to type 0 instead of throwing.
            if(getModel().getListData() == null || position < 0 || position >= getModel().getListData().size()) {
                return 0;
            }
            // Every row item must implement IItemBean; otherwise this cast throws
            // ClassCastException.
            IItemBean bean = (IItemBean) getModel().getListData().get(position);
            if (bean.getViewProviderClass() == null) {
                throw new IllegalArgumentException("ItemBean implements method getViewProvider() return not null");
            } else {
                Class<? extends IViewProvider> clazz = bean.getViewProviderClass();
                if(mProviders != null) {
                    int size = mProviders.size();
                    // The first provider in list order that is an instance of the bean's class
                    // wins, so a subclass listed before its parent class also matches. Example:
                    // providers [A, B] and a bean naming B give type 1; a bean naming a class with
                    // no provider falls through to 0.
                    for (int i = 0; i < size; i++) {
                        if (clazz.isInstance(mProviders.get(i))) {
                            return i;
                        }
                    }
                }
            }
            return 0;
        }

        /**
         * 根据provider的类型获取已创建的provider实例
         * @param clazz
         * @return provider
         */
        public IViewProvider getProvider(Class<? extends IViewProvider> clazz) {
            // Linear search with the same isInstance rule as getItemViewType, so both agree on
            // which provider serves a bean.
            if(mProviders == null || mProviders.isEmpty()) {
                return null;
            }
            for (IViewProvider provider : mProviders) {
                if (clazz.isInstance(provider)) {
                    return provider;
                }
            }
            return null;
        }

        public List<IViewProvider> getProviders() {
            return mProviders;
        }

        @Override
        public View getView(int position, View con, ViewGroup arg2) {
            // Unlike getItemViewType, a missing provider here throws instead of falling back, so
            // every bean's provider class must be listed in getProviderArray().
            IItemBean bean = (IItemBean) getItem(position);
            if (bean.getViewProviderClass() == null) {
                throw new IllegalArgumentException(bean + " getViewProviderClass() return not null");
            }
            IViewProvider provider = getProvider(bean.getViewProviderClass());
            if(provider == null) {
                throw new IllegalArgumentException(bean.getViewProviderClass().getName() + " provider not exist");
            }
            // The recycled view con comes from the same view type, so the same provider class
            // built it.
            return provider.getItemView(mContext, con, LayoutInflater.from(mContext), bean, position);
        }

        @Override
        public int getViewTypeCount() {
            if(mProviders != null) {
                int size = mProviders.size();
                // Reports at least 1; the constructor already ensures size is 1 or more, so this
                // equals the provider count.
                return size > 0 ? size : 1;
            }
            return 0;
        }
    }
}
