/*
 * Base fragment for MVP pages that mirrors the activity version: onCreateView builds the shared
 * page layout once, inserts the subclass's content view into its main_container and creates the
 * presenter, then caches the whole view so later onCreateView calls return the same instance. Data
 * is requested at creation only when requireNetWorkAtLoaing() is true; otherwise the first request
 * must come from the subclass or the refresh button. The presenter drives the IView methods here,
 * which toggle content, loading and exception views and fall back to default texts when the custom
 * ones are empty.
 */
package com.briretec.client.base.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.briretec.client.base.AHBaseFragment;
import com.briretec.client.base.mvp.contract.BaseContract;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.ILoginProvider;
import com.briretec.client.designpattern.R;
import com.briretec.client.uitils.MessageUtils;
import com.taobao.diandian.util.AHLog;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 自定义View的Fragment基类
 */
public abstract class BaseFragmentView<V extends BaseContract.IPresenter> extends AHBaseFragment implements BaseContract.IView{

    private View mContentView;

    /**
     * Built once per fragment instance and reused when the view is recreated; showLoading also
     * uses it as its target.
     */
    private View mFragmentView;

    /**
     * Replaced on every onCreateView, so getInflater returns null until the first call.
     */
    private LayoutInflater mInflater;

    private V mPresenter;

    /**
     * 初始化基础View，根据子类提供的定制化视图和信息调用相关初始化方法
     */
    private void initBaseView() {
        FrameLayout container = (FrameLayout) mFragmentView.findViewById(R.id.main_container);
        setExcptionalViewContainer(container);

        mContentView = getContentView();
        container.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initCustomView();
    }

    @Override
    public Context getContext() {
        // getActivity returns null while the fragment is not attached, so callers get a null
        // context after detach.
        return getActivity();
    }

    /**
     * 异常页面文案向子类提供的获取定制异常文案的接口
     */
    public String getCustomEmptyText() {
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
        return mInflater;
    }

    public V getPresenter() {
        return mPresenter;
    }

    /**
     * 子类返回自己实现的定制化的页面塞到mContainer中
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


    /**
     * 子类返回页面是否需要登录，界面可见时调用
     * @return
     */
    public abstract boolean requireLogin();

    public boolean showMtopResponseErrorMsg() {
        return true;
    }

    /**
     * requireNetWorkAtLoaing 取值：
     *
     * true：创建视图时开启"正在加载"的动画或提示并请求数据
     *
     *
     * false：创建视图时不开启动画，也不请求数据
     * @return
     */
    public abstract boolean requireNetWorkAtLoaing();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AHLog.Logi("[MVP]|[Fragment]|" + this.getClass().getSimpleName(), "onCreateView");

        mInflater = inflater;

        if (mFragmentView == null) { // 初始化，或者被系统回收
            // Inflated without a parent; the framework attaches the returned view to its
            // container.
            mFragmentView = inflater.inflate(R.layout.ahbase_page_layout, null);

            initBaseView();

            // The presenter is created only on the first build, after the views exist, and is kept
            // for later onCreateView calls that reuse the cached view.
            mPresenter = producePresenter();

            // Unlike BaseActivityView, a false value skips the request as well as the loading
            // indicator.
            if (requireNetWorkAtLoaing()) {
                showLoading();
                if (mPresenter != null) {
                    mPresenter.requestData();
                }
            }

        } else {
            // A View can have only one parent, so the cached view is detached from its previous
            // container before it is returned; adding it again otherwise throws
            // IllegalStateException.
            ViewParent parent = mFragmentView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup)parent;
                viewGroup.removeView(mFragmentView);
            }
        }

        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released when the fragment is destroyed, not when its view is, matching
        // the cached view's lifetime.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    @Override
    public void onRefreshBtnClick() {
        AHLog.Logi("[MVP]|[Fragment]|" + this.getClass().getSimpleName(), "onRefreshBtnClick");

        if (getPresenter() != null) {
            // Refresh always shows loading and requests again, whatever requireNetWorkAtLoaing
            // returns.
            showLoading();
            getPresenter().requestData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the subclass's requireLogin hook each time the fragment becomes visible, as that
        // method's doc describes.
        requireLogin();
    }

    @Override
    public void showContent(boolean shouldShow) {
        if (mContentView != null) {
            mContentView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showEmptyView() {
        AHLog.Logi("[MVP]|[Fragment]|" + this.getClass().getSimpleName(), "showEmptyView");
        if (TextUtils.isEmpty(getCustomEmptyText())) {
            super.showEmptyView();
        } else {
            super.showEmptyView(getCustomEmptyText());
        }
    }

    @Override
    public void showErrorView(MtopResponse mtopResponse) {
        AHLog.Logi("[MVP]|[Fragment]|" + this.getClass().getSimpleName(), "showErrorView");
        if (TextUtils.isEmpty(getCustomErrorText())) {
            showErrorView();
        } else {
            showErrorView(getCustomErrorText());
        }

        if (showMtopResponseErrorMsg()) {
            // Uses the single-argument toast helper instead of showError; getRetMsg needs a
            // non-null response when this branch runs.
            MessageUtils.showToast(mtopResponse.getRetMsg());
        }
    }

    @Override
    public void showLoading() {
        // Passes the cached root so the loading indicator is placed in this fragment's own view.
        showLoading(mFragmentView);
    }

    @Override
    public void showLoginPage() {
        // A detached fragment skips the login hand-off; unlike the activity version, loading is
        // not dismissed here.
        if(!isAdded()){
            return;
        }
        AHProviderContainer.getInstance().get(ILoginProvider.class).login(null);
    }

    @Override
    public void showNetErrorView() {
        AHLog.Logi("[MVP]|[Fragment]|" + this.getClass().getSimpleName(), "showNetErrorView");
        if (TextUtils.isEmpty(getCustomNetErrorText())) {
            super.showNetErrorView();
        } else {
            super.showNetErrorView(getCustomNetErrorText());
        }
    }

    @Override
    public void showToastHint(String message) {
        MessageUtils.showToast(getActivity(), message);
    }

}
