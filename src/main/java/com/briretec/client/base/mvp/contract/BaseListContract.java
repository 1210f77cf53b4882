package com.briretec.client.base.mvp.contract;

import com.taobao.alijk.adapter.provider.IItemBean;

import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 列表页面的MVP接口:
 * IListView
 * IListModel
 * IListApiOutData
 * IListApiInData
 */
public interface BaseListContract {
    /**
     * 抽象封装列表页面 mvp View层行为
     *
     * @param <T> 异类 Adapter
     */
    public interface IListView<T> extends BaseContract.IView {
        /**
         * 是否开启上啦加载更多功能
         */
        boolean openLoadMore();

        /**
         * 加载更多完成,还有更多数据
         */
        void loadMoreSuccessWithMore();

        /**
         * 全部加载完成
         */
        void loadMoreSuccessFinish();

        /**
         * 加载更多,失败 后台返回的错误
         */
        void loadMoreFailByError(MtopResponse mtopResponse);

        /**
         * Only used when a page after the first fails from a network error. First-page failures
         * use showNetErrorView.
         */
        void loadMoreFailByNetError();
        void stopRefreshing();

        void setAdapter(T adapter);
    }

    /**
     * 抽象 M层接口
     *
     * @param <Z extends IItemBean> 列表页面使用bean 需要继承IItemBean
     * @param <T extends IDataListener> 数据监听层
     * @param <V extends ISessionListener> session监听对象
     */
    interface IListModel<Z extends IItemBean, T extends BaseContract.IDataListener, V extends BaseContract.ISessionListener> extends BaseContract.IModel<T, V> {
        /**
         * 加载更多数据
         */
        void requestMoreData();
        /**
         * Returns 0 when no list exists yet.
         */
        int getCount();
        /**
         * Throws IndexOutOfBoundsException for an index outside 0..getCount()-1.
         */
        Z getItem(int pos);
        List<Z> getListData();
    }

    /**
     * ListModel M层用于监听网络请求的数据变化
     */
    interface IListDataListener extends BaseContract.IDataListener {
        /**
         * moreDataUpdate is true when another page can still be requested. It is false after an
         * empty later page.
         */
        void notifyListDataChange(boolean moreDataUpdate);
        /**
         * Sent only for pages after the first, so items already loaded stay visible.
         */
        void notifyLoadMoreFailByError(MtopResponse response);
        void notifyLoadMoreFailByNetError();
    }

    /**
     * 列表整体
     */
    interface IListPresenter extends BaseContract.IPresenter {
        /**
         * 加载更多数据
         */
        void loadMoreData();
    }

    /**
     * 列表页面 网络OutData通用接口
     *
     * @param <Z>
     */
    interface IListApiBaseOutData<Z> {
        /**
         * BaseListModel only reads results that implement IListApiOutData. A result with only this
         * interface produces no list callback.
         */
        List<Z> getListData();
    }

    /**
     * 如果后台底层不支持总的count数 继承{@link IListApiBaseOutData}
     *
     * @param <Z>
     */
    interface IListApiOutData<Z> extends IListApiBaseOutData<Z> {
        /**
         * @return 后台接口总count
         */
        int getTotalCount();
    }

    /**
     * 列表页面 网络InData通用定义
     */
    interface IListApiInData {
        /**
         * Compared with the model's initial page number to tell a first load from a load-more.
         */
        int getPageNum();

        void setPageNum(int pageNum);

        int getPageSize();

        void setPageSize(int pageSize);
    }
}
