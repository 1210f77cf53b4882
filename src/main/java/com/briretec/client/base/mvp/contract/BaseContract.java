package com.briretec.client.base.mvp.contract;

import android.content.Context;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 定义MVP的公共接口
 */
public interface BaseContract {

    /**
     * 网络错误ROOT View （NetworkErrorView）
     * Loading ROOT View （LoadingView）
     * 数据为空ROOT View （DataEmptyView）
     * 登陆ROOT View （在原View的基础上开启登陆层）
     */
    interface IView {
        /**
         * 对外暴露,当前View所属的Activiy或者Fragmment所处的Context
         */
        Context getContext();

        /**
         * 展示网络错误ROOT View(NetworkErrorView)
         */
        void showNetErrorView();

        /**
         * 数据为空ROOT View
         */
        void showEmptyView();

        /**
         * @param mtopResponse excption RootView
         */
        void showErrorView(MtopResponse mtopResponse);
        /**
         * 收起所有异常ROOT View（）
         */
        void hideAllExceptionView();

        /**
         * 显示正常内容（异常ROOT View都会被收起），是否收起Loading层，
         * @param dismissLoadingFirst
         */
        void showContent(boolean dismissLoadingFirst);

        /**
         * 开启加载中层 LoadingView
         */
        void showLoading();

        /**
         * 收起加载中层 LoadingView
         */
        void dismissLoading();

        /**
         * 开启登陆层
         */
        void showLoginPage();

        /**
         *
         * @param msg 展示Toast
         */
        void showToastHint(String msg);
    }


    /**
     * 抽象 M层接口
     * @param <T extends IDataListener> 数据监听层
     * @param <V extends ISessionListener> session监听对象
     */
    interface IModel<T extends IDataListener, V extends ISessionListener> {
        /**
         * 触发请求
         */
        void request();
        /**
         * BaseModel destroys its business object and drops both listeners here. Later callbacks
         * then reach no listener.
         */
        void onDestroy();

        /**
         * 数据监听对象
         */
        void setDataListener(T listener);
        /**
         * This may be null after onDestroy, so callers check it before notifying.
         */
        T getDataListener();

        /**
         * session监听对象
         */
        void setSessionListener(V listener);
        V getSessionListener();
    }

    /**
     * 抽象了P层的公共接口
     */
    interface IPresenter {
        /**
         * 触发M层请求
         */
        void requestData();
        /**
         * Stops further work. Expected once the owning page goes away.
         */
        void onDestroy();
    }

    /**
     * M层用于监听网络请求的数据变化
     */
    interface IDataListener {
        /**
         * Called after a main request succeeds with a non-null result, once that result has been
         * saved.
         */
        void notifyDataChanged();
        void notifyNetError();
        /**
         * Called when the main result, or the mock data in mock mode, is null. List models also
         * call it when the first page has no items.
         */
        void notifyDataEmpty();
        /**
         * 后台返回的错误
         */
        void notifyDataOnError(MtopResponse mtopResponse);
    }

    /**
     * 定义M层回调的session监听对象
     */
    interface ISessionListener{
        /**
         * Called instead of the data listener when the main request fails because the session is
         * invalid.
         */
        void notifySessionInvalid();
    }
}
