/*
 * Base activity that connects a presenter to this activity as its view and turns on left-edge
 * swipe-back. The presenter is attached in onCreate and detached in onDestroy, so its lifetime
 * follows the activity's.
 */
package com.dramelor.sdk.mvp;

import app.mvp.BaseModel;
import app.mvp.BasePresenter;
import app.mvp.IView;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dramelor.sdk.view.swipebacklayout.lib.SwipeBackLayout;
import com.dramelor.sdk.view.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class MvpActivity<M extends BaseModel,
        V extends IView,
        P extends BasePresenter<V, M>> extends SwipeBackActivity implements IView{

    public P presenter;

    public P getPresenter() {
        return presenter;
    }

    /**
     * Unchecked cast: a subclass must itself implement V for the presenter to use it as its view.
     */
    public V getView(){
        return (V) this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches only when setPresenter was called before onCreate; a presenter set later is
        // never attached here.
        if (presenter!=null){
            presenter = getPresenter();
            presenter.attachView(getView());
        }
        // Swipe-back gestures are tracked from the left edge only.
        mSwipeBackLayout=getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public SwipeBackLayout mSwipeBackLayout;
}
