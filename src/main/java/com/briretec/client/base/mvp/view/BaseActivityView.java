/*
 * Base activity for MVP pages: onCreate installs a shared page layout, puts the subclass's content
 * view full-size into its main_container, which is also registered as the host for exception
 * views, then creates the presenter and starts the first request. The presenter calls back through
 * the IView methods here, which switch between content, loading and the empty, error and network
 * error views, using subclass text when the matching custom getter returns a non-empty string. A
 * null presenter turns off every automatic request; onNewIntent and the refresh button repeat the
 * request when a presenter exists.
 */
package com.briretec.client.base.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briretec.client.base.AHBaseActivity;
import com.briretec.client.base.mvp.contract.BaseContract;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.ILoginProvider;
import com.briretec.client.designpattern.R;
import com.briretec.client.uitils.MessageUtils;
import com.taobao.diandian.util.AHLog;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 自定义View的Activity基类
 *
 * Attention: 子类需要在oncreate调用super.oncreate，否则无法初始化基类视图
 */
public abstract class BaseActivityView<V extends BaseContract.IPresenter> extends AHBaseActivity implements BaseContract.IView {

    private View mContentView;
    private FrameLayout mContainer;
    /**
     * Public, and assigned only in onCreate after the base view is built; it stays null for pages
     * without a presenter.
     */
    public V mPresenter;

    /**
     * 初始化基础View，根据子类提供的定制化视图和信息调用相关初始化方法
     */
    private void initBaseView() {
        mContainer = (FrameLayout) findViewById(R.id.main_container);
        setExcptionalViewContainer(mContainer);

        // getContentView is called once, and initCustomView runs only after the content is
        // attached, so subclasses can look up child views there.
        mContentView = getContentView();
        mContainer.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initCustomView();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 异常页面文案向子类提供的获取定制异常文案的接口
     */
    public String getCustomEmptyText() {
        // A null or empty return keeps the default text, because the show methods below test it
        // with TextUtils.isEmpty.
        return null;
    }

    public String getCustomErrorText() {
        return null;
    }

    public String getCustomNetErrorText() {
        return null;
    }

    /**
     * 返回子类可用的inflator
     *
     * @return
     */
    public LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    public V getPresenter() {
        return mPresenter;
    }

    /**
     * 子类返回actionbar显示的标题
     *
     * @return
     */
    public abstract String getActionBarTitle();

    /**
     * 子类返回自己实现的定制化的页面塞到mContainer中
     *
     * @return
     */
    public abstract View getContentView();

    /**
     * 在初始化的时候完成部分参数的初始化，子类根据需求决定做不做
     */
    public abstract void initCustomView();

    /**
     * 子类返回实际的Presenter，返回null时不请求数据
     * @return
     */
    public abstract V producePresenter();

    public abstract boolean requireLogin();

    @Override
    public boolean isNotLoginViewEnabled() {
        return requireLogin();
    }

    /**
     * When true, showErrorView also shows the response's retMsg in addition to the error page.
     */
    public boolean showMtopResponseErrorMsg() {
        return true;
    }

    /**
     * requireNetWorkAtLoading 取值：
     *
     * true：请求数据时开启"正在加载"的动画或提示
     *
     *
     * false：请求数据时不开启动画
     * @return
     */
    public abstract boolean requireNetWorkAtLoading();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AHLog.Logi("[MVP]|[Activity]|" + this.getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);

        showActionBar(getActionBarTitle());
        // The page layout must be set before initBaseView, which looks up R.id.main_container in
        // it.
        setContentView(R.layout.ahbase_page_layout);

        initBaseView();

        // The presenter is created only after the views exist, since presenter constructors may
        // call back into the view, as BaseListPresenter does with setAdapter.
        mPresenter = producePresenter();
        if (mPresenter != null) { // null的时候说明可能这个页面没有presenter,自己有逻辑处理数据，此时不执行数据查询
            if (requireNetWorkAtLoading()) { // 需要在activity完成时，开启动画
                showLoading();
            }

            mPresenter.requestData();
        }
    }

    @Override
    public void onDestroy() {
        AHLog.Logi("[MVP]|[Activity]|" + this.getClass().getSimpleName(), "onDestroy");

        // super.onDestroy runs before the presenter is destroyed, and the presenter in turn
        // destroys its model.
        super.onDestroy();

        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        AHLog.Logi("[MVP]|[Activity]|" + this.getClass().getSimpleName(), "onNewIntent");

        // A new intent reloads the data with the same loading rule as onCreate; the content view
        // and presenter are not recreated.
        super.onNewIntent(intent);
        if (mPresenter != null) { // null的时候说明可能这个页面没有presenter,自己有逻辑处理数据，此时不执行数据查询
            if (requireNetWorkAtLoading()) { // 需要在activity完成时，开启动画
                showLoading();
            }

            mPresenter.requestData();
        }

    }

    @Override
    public void onRefreshBtnClicked(View v) {
        AHLog.Logi("[MVP]|[Activity]|" + this.getClass().getSimpleName(), "onRefreshBtnClicked");

        // Without a presenter (producePresenter returned null) there is no data to request.
        if (getPresenter() != null) {
            // Here the loading indicator is shown whatever requireNetWorkAtLoading returns.
            showLoading();
            getPresenter().requestData();
        }
    }

    @Override
    public void showContent(boolean shouldShow) {
        if (mContentView != null) {
            // GONE removes the content from layout while an exception view takes its place.
            mContentView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showEmptyView() {
        AHLog.Logi("[MVP]|[Activity]|" + this.getClass().getSimpleName(), "showEmptyView");

        if (TextUtils.isEmpty(getCustomEmptyText())) {
            super.showEmptyView();
        } else {
            super.showEmptyView(getCustomEmptyText());
        }
    }

    @Override
    public void showErrorView(MtopResponse mtopResponse) {
        AHLog.Logi("[MVP]|[Activity]|" + this.getClass().getSimpleName(), "showErrorView");

        if (TextUtils.isEmpty(getCustomErrorText())) {
            showErrorView();
        } else {
            showErrorView(getCustomErrorText());
        }

        if (showMtopResponseErrorMsg()) {
            // getRetMsg is called on the response, so a null MtopResponse throws here when
            // showMtopResponseErrorMsg is true.
            showError(mtopResponse.getRetMsg());
        }
    }

    @Override
    public void showLoginPage() {
        AHLog.Logi("[MVP]|[Activity]|" + this.getClass().getSimpleName(), "showLoginPage");

        // Loading is dismissed before handing off to the login provider registered in
        // AHProviderContainer.
        dismissLoading();

        AHProviderContainer.getInstance().get(ILoginProvider.class).login(null);
    }

    @Override
    public void showNetErrorView() {
        AHLog.Logi("[MVP]|[Activity]|" + this.getClass().getSimpleName(), "showNetErrorView");
        if (TextUtils.isEmpty(getCustomNetErrorText())) {
            super.showNetErrorView();
        } else {
            super.showNetErrorView(getCustomNetErrorText());
        }
    }

    @Override
    public void showToastHint(String message) {
        MessageUtils.showToast(this, message);
    }
}
