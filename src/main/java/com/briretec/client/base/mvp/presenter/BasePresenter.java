/*
 * Base presenter that owns one view and one model: the constructor gets the model from
 * produceModel() and registers itself as the model's data listener and session listener, and the
 * notify callbacks turn model results into view states. Every data outcome first dismisses loading
 * and clears the exception views, then shows the content, the empty view, an error view or the
 * network error view. A successful load ends in the requestDataArrived hook that subclasses
 * implement.
 */
package com.briretec.client.base.mvp.presenter;

import android.os.Bundle;

import com.briretec.client.base.mvp.contract.BaseContract;
import com.taobao.diandian.util.AHLog;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Presenter基类
 * 目前功能：
 * 1、session失效的处理
 * 2、Model数据返回的默认处理
 *
 * Attention:子类需要override方法requestDataArrived();否则View层不会处理数据
 * @param <T>
 * @param <M>
 */
public abstract class BasePresenter<T extends BaseContract.IView, M extends BaseContract.IModel>
        implements BaseContract.IPresenter
        , BaseContract.IDataListener
        , BaseContract.ISessionListener {

    private T mView;
    private M mModel;

    private Bundle mArguments;

    public BasePresenter(T view, Bundle arguments) {
        mView = view;
        mArguments = arguments;
        // Called from the constructor, so subclass fields are not yet initialized while
        // produceModel runs; it must return a non-null model because the listener calls follow at
        // once.
        mModel = produceModel();
        mModel.setDataListener(this);
        mModel.setSessionListener(this);
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public M getModel() {
        return mModel;
    }

    public T getView() {
        return mView;
    }

    @Override
    public void notifyDataChanged() {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "notifyDataChanged");

        // 隐藏旧数据页面的提示框进度等信息，显示新界面
        mView.dismissLoading();
        mView.hideAllExceptionView();
        mView.showContent(true);

        // Subclasses read the model's data in this hook; with an empty implementation the content
        // is shown but nothing fills it.
        requestDataArrived();
    }

    @Override
    public void notifyDataEmpty() {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "notifyDataEmpty");

        // 隐藏旧数据页面的提示框进度等信息，显示新界面
        mView.dismissLoading();
        mView.hideAllExceptionView();
        mView.showEmptyView();
    }

    @Override
    public void notifyDataOnError(MtopResponse errorMsg) {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "notifyDataOnError");

        // 隐藏旧数据页面的提示框进度等信息，显示新界面
        mView.dismissLoading();
        mView.hideAllExceptionView();
        mView.showErrorView(errorMsg);
    }

    @Override
    public void notifyNetError() {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "notifyNetError");

        // 隐藏旧数据页面的提示框进度等信息，显示新界面
        mView.dismissLoading();
        mView.hideAllExceptionView();
        mView.showNetErrorView();
    }

    @Override
    public void notifySessionInvalid() {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "notifySessionInvalid");

        // Exception views are left as they are; the view is only asked to dismiss loading and hand
        // off to login.
        mView.dismissLoading();

        mView.showLoginPage();
    }

    @Override
    public void onDestroy() {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "onDestroy");

        // The model is destroyed through the presenter, which both view base classes call from
        // their own onDestroy.
        mModel.onDestroy();
    }

    @Override
    public void requestData() {
        AHLog.Logi("[MVP]|[Presenter]|" + this.getClass().getSimpleName(), "requestData");
        mModel.request();
    }

    public abstract M produceModel();

    public abstract void requestDataArrived();

    public void setArguments(Bundle arguments) {
        mArguments = arguments;
    }

}
